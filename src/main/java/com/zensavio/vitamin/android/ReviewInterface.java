/*
 * Static helpers the game calls to leave the app or use the clipboard: open this package's store
 * listing, open a URL, percent-encode a string, and copy text. Each uses AppActivity.getActivity()
 * as context, and the clipboard write is posted to the UI thread through the static _msg.
 */
package com.zensavio.vitamin.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.cocos2dx.cpp.AppActivity;

public class ReviewInterface {
    static final String TAG = "ReviewInterface";
    private static ReviewInterface instance = new ReviewInterface();
    /**
     * The posted Runnable reads this when it runs, not when posted, so a later call before then
     * changes what is copied.
     */
    static String _msg;
    public static void openReviewPage(){
        Log.e("","openReviewPage");
        try {
            Uri uri = Uri.parse("market://details?id=" + ((Activity) AppActivity.getActivity()).getPackageName());
            Intent i = new Intent(Intent.ACTION_VIEW,uri);
            ((Activity) AppActivity.getActivity()).startActivity(i);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void openWebView(String url){
        Log.e("","openReviewPage");
        try {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW,uri);
            ((Activity) AppActivity.getActivity()).startActivity(i);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static String stringByAddingPercentEscapesUsingEncoding(String input,String enc)
            throws UnsupportedEncodingException
    {
        // Works byte by byte in the given charset, so one character can become several escapes; an
        // unknown charset name throws.
        byte[] bytes = input.getBytes(enc);
        StringBuilder builder = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i];

            // 負の値を正の値に変換
            if (c < 0) {
                // Java bytes are signed; UTF-8 'é' is 0xC3 0xA9, read as -61 and -87, which become
                // 195 and 169.
                c += 256;
            }

            if (c > 32 && c < 127 &&
                    c != '"' && c != '%' && c != '<' && c != '>' && c != ' ' &&
                    c != '[' && c != '\\' && c != ']' && c != '^' && c != '`' &&
                    c != '{' && c != '|' && c != '}') {
                builder.append((char)c);
            } else {
                // Everything else becomes uppercase %XX, e.g. "a b" gives "a%20b" and 'é' gives
                // "%C3%A9".
                builder.append(String.format("%%%02X", c));
            }
        }

        return builder.toString();
    }
    public static void copyToClipBorad(String msg){
        _msg = msg;
        Log.e("","copyToClipBorad");
        try {
            ((Activity) AppActivity.getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard=
                            (ClipboardManager)((Activity) AppActivity.getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip=ClipData.newPlainText("CopiedText",_msg);
                    clipboard.setPrimaryClip(clip);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
