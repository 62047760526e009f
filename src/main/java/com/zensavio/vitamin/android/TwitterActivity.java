/*
 * Short-lived activity that forwards a share intent, with text and the image URI from the "exPath"
 * extra, to the package named in its own intent. It waits for the result, reports it to the game
 * as an event, and finishes. The request code comes from requestCodeUtil and is kept in a static
 * field so onActivityResult can match it.
 */
package com.zensavio.vitamin.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.zensavio.gpublib.EventDispatcherUtil;

public class TwitterActivity extends Activity {
    static final String TAG = "TwitterActivity";

    private static int mRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 引数からテキストとイメージURLを取り出す．
        Intent itt = this.getIntent();
        String message = itt.getStringExtra(Intent.EXTRA_TEXT);
        String targetPackage = itt.getPackage();
        String exPath = itt.getStringExtra("exPath");

        // ツイートダイアログをIntentで指定してアクティビティを起動する．
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(targetPackage);
        intent.putExtra(Intent.EXTRA_TEXT, message); // ツイートするテキスト
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(exPath)); // 外部ストレージ上のイメージのパスを指定．

        // Android 7.0からのバージョンに対応
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try{
            // An unknown package gives 0; a null package makes the switch throw, so the catch
            // reports ERROR_TWITTER_SHARE and closes.
            mRequestCode = requestCodeUtil.getRequestCode(targetPackage);
            startActivityForResult(intent, mRequestCode);
        } catch (Exception e){
            e.printStackTrace();
            EventDispatcherUtil.dispatchEvent("ERROR_TWITTER_SHARE");
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 動的にセットしたどのRequestCodeからの呼び出しか判定
        if(requestCode != mRequestCode) return;

        // A cancel sends CANCEL_TWITTER_SHARE and then finishes in the next check; any other
        // non-OK code finishes without an event.
        if (resultCode == RESULT_CANCELED) {
            // キャンセルされました
            EventDispatcherUtil.dispatchEvent("CANCEL_TWITTER_SHARE");
        }

        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        //OK
        EventDispatcherUtil.dispatchEvent("COMP_TWITTER_SHARE");

        finish();
    }
}
