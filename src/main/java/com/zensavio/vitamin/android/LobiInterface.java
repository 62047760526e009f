/*
 * Opens the given url with whichever app handles ACTION_VIEW for it, started from the current
 * activity; any failure, such as no app able to handle it, is only printed.
 */
package com.zensavio.vitamin.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.cocos2dx.cpp.AppActivity;

public class LobiInterface {
    static final String TAG = "LobiInterface";
    private static LobiInterface instance = new LobiInterface();

    public static void showOfficialChat(String url) {
        Log.e("", "showOfficialChat");
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ((Activity) AppActivity.getActivity()).startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
