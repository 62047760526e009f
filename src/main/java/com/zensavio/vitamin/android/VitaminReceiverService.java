/*
 * Keeps the latest Firebase Cloud Messaging token in a static field. The field is updated when
 * onNewToken fires or setToken is called, and read through getToken.
 */
package com.zensavio.vitamin.android;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

//  Firebase Cloud Messaging TOKEN更新を受け取るClass
public class VitaminReceiverService extends FirebaseMessagingService {
    private static final String TAG = "VitaminReceiverService";
    /**
     * Empty until a token arrives.
     */
    private static String s_PushNotificationToken = "";

    @Override
    public void onNewToken(String Token) {
        Log.d(TAG, "Refreshed token: " + Token);

        //  トークンの更新手が入ったらそのトークンを取得する
        s_PushNotificationToken = Token;
    }

    public static void setToken(String _token) {
        s_PushNotificationToken = _token;
    }
    public static String getToken() {
        return s_PushNotificationToken;
    }
}
