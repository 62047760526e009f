/*
 * Copies text to the system clipboard by launching itself as a Cocos2dxActivity. copy puts the
 * text in an intent extra, and onCreate stores the ClipboardManager in a static field and
 * initializes billing. start then writes a plain-text clip and finishes the activity.
 */
package org.cocos2dx.cpp;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zensavio.gpublib.AppBillingManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ClipBoard extends Cocos2dxActivity {
    private static ClipboardManager cm;
    private static AppBillingManager mAppBillingManager = AppBillingManager.getInstance();

    public static void copy(String text) {
        Log.d("clipBoard", "copy");
        Log.d("text", text);
        Context context = Cocos2dxActivity.getContext();
        Intent intent = new Intent();
        intent.setClass(context, ClipBoard.class);
        intent.putExtra("text", text);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("clipBoard", "onCreate");
        super.onCreate(savedInstanceState);
        cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        try {
            // An IllegalStateException here is only printed, so the copy still goes ahead.
            mAppBillingManager.initialize(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        Log.d("text", getIntent().getStringExtra("text"));
        this.start(getIntent().getStringExtra("text"));
    }

    private void start(String text) {
        String dummyText = "test";
        Log.d("clipBoard", dummyText);
        Log.d("clipBoard", text);

        ClipData.Item item = new ClipData.Item(text);
        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        // One item with the plain-text MIME type, labelled "text_data".
        ClipData clipData = new ClipData(new ClipDescription("text_data", clipDescription), item);
        // cm is the static field set in onCreate, so start depends on onCreate having run first.
        cm.setPrimaryClip(clipData);
        this.finish();
    }
}
