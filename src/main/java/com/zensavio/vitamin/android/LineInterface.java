package com.zensavio.vitamin.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.cocos2dx.cpp.AppActivity;

public class LineInterface {
    static final String TAG = "LineInterface";
    private static LineInterface instance = new LineInterface();

    public static boolean appInstalled(Context context,String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only the lookup's success matters; an unknown package throws NameNotFoundException
            // and yields false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    public static void postMsg(String msg) throws URISyntaxException {
        String message = "";
        Log.e("", "postMsg");

        boolean isOpenedLine = false;
        if (appInstalled((Activity) AppActivity.getActivity(), "jp.naver.line.android")) {
            //application installed
            try {
                // URLEncoder turns spaces into '+', which LINE would show as is, so they become
                // %20. On failure the message stays empty.
                message = URLEncoder.encode(msg, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String lineUri = "line://msg/text/" + message;
            isOpenedLine = true;

            // A URISyntaxException from parseUri leaves postMsg before the store fallback and
            // reaches the caller.
            Intent intent = Intent.parseUri(lineUri, Intent.URI_INTENT_SCHEME);
            try{
                ((Activity) AppActivity.getActivity()).startActivity(intent);
            }catch(Exception e){
                e.printStackTrace();
                // If the activity fails to start, the store page is opened instead.
                isOpenedLine = false;
            }
        }

        if (!isOpenedLine) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=jp.naver.line.android"));
            try{
                ((Activity) AppActivity.getActivity()).startActivity(intent);
            }catch(Exception e){
                // A failure here, such as no app able to view the link, is only printed.
                e.printStackTrace();
            }
        }
    }
}
