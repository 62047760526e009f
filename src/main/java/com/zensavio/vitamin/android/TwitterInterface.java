/*
 * Starts TwitterActivity to share text and an image with the app in appId when LineInterface
 * reports it installed. If it is not installed, or the launch throws, it opens that app's store
 * web page instead. The image is first saved by ImageUtilInterface, and the returned path travels
 * as the "exPath" extra.
 */
package com.zensavio.vitamin.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import org.cocos2dx.cpp.AppActivity;

public class TwitterInterface {
    private static String appId = "com.twitter.android";

    public static void openTweetDialog(String text , String imagePath) {
        boolean install = LineInterface.appInstalled((Activity) AppActivity.getActivity(), TwitterInterface.appId);

        if(!install) {
            install = false;
        } else {
            Intent intent = new Intent(((Activity) AppActivity.getActivity()).getApplicationContext(), TwitterActivity.class);
            // TwitterActivity reads this package back with getPackage() to target its ACTION_SEND
            // and to choose the request code.
            intent.setPackage(TwitterInterface.appId);
            intent.putExtra(Intent.EXTRA_TEXT, text); // ツイートしたいテキスト
            intent.setType("image/jpeg");
            intent.putExtra("exPath" , ImageUtilInterface.saveToExternalStorage( imagePath ));

            // Android 7.0からのバージョンに対応
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            try {
                ((Activity) AppActivity.getActivity()).startActivity(intent);
                install = true;
            } catch (Exception e) {
                e.printStackTrace();
                install = false;
            }
        }
        // Reached when the app is not installed or startActivity threw.
        if(!install){
            // ストアへの遷移
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + TwitterInterface.appId ));
            try{
                ((Activity) AppActivity.getActivity()).startActivity(i);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
