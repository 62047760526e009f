package com.zensavio.gpublib;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.cocos2dx.cpp.AppActivity;

public class AdIdUtil {
	private static String adId = "";
	
	public static String getAdId() {
		if (adId == null) return "";
		return adId;
	}
	
	public static boolean initAdId() {
		// An empty id means not fetched yet. Any other value, including the failure marker and the
		// null id of a user who opted out, is reused and native is notified at once, so a failed
		// fetch is never retried.
		if (!"".equals(adId)) {
			notifyAdIdUpdated();
			return true;
		}
		
		((Activity) AppActivity.getActivity()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// インタネットが必要な処理はUIスレッドでやってはいけない
				new AsyncTask<Void, Void, String>(){

					@Override
					protected String doInBackground(Void... params) {
						try{
							adId = AdvertisingIdClient.getAdvertisingIdInfo(((Activity)AppActivity.getActivity()).getApplicationContext()).getId();
						} catch (Exception e){
							// Counts as initialized, so later calls skip the fetch.
							adId="ExceptionOccurred";
							//Prevent adId from being null
						}
						return adId;
					}

					@Override
					protected void onPostExecute(String result) {
						Log.d("", "広告IDの初期化が完了しました");
						notifyAdIdUpdated();
					}
				}.execute((Void)null, (Void)null, (Void)null);
			}
		});
		return true;
	}

	public static void notifyAdIdUpdated() {
		nativeNotifyAdIdUpdated();
	}
	
	public static native void nativeNotifyAdIdUpdated();
}
