/*
 * Static bridge that native cocos2d-x code calls to start a purchase and to read the persisted
 * purchase queue by index: its count, product id, decoded payload, raw JSON with signature, and
 * removal once handled. Values the Java side needs, such as viewer id, product ids and payment
 * statuses, come from native methods. Results go back through nativeStoreCallback.
 */
package com.zensavio.gpublib;

import android.util.Log;

import com.zensavio.gpublib.util.Base64;
import com.zensavio.gpublib.util.Base64DecoderException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBillingUtil {
	
	static final String TAG = "AppBillingUtil";

	/**
	 * Stores the keys first so the query chain that follows can reach purchaseFlow with them.
	 */
	public static void purchaseItem(String itemId, String e_cmnToken) {
		AppBillingManager.setPurchaseKeys(itemId,e_cmnToken);
		AppBillingManager.queryInventoryAsync();
	}
	
	/**
	 * A failed load is passed to native as an error message, and the count returned is 0.
	 */
	public static int getNotificationCount() {
		int ret = 0;
		try {
			ret = AppBillingManager.getRequestCount();
		} catch (IOException | ClassNotFoundException e) {
            AppBillingUtil.notifyNativeError(e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Returns the product id embedded in the decoded payload when it differs from productId;
	 * otherwise it returns productId. For payload "Zgem100Z42" and productId "gem100",
	 * substring(1, 7) equals "gem100", so productId is returned. A payload that fails to decode
	 * stays empty and also yields productId. Bad JSON returns "" after notifying native, and a
	 * missing entry throws.
	 */
	public static String getNotification(int index) {
		AppRequestedData data = AppBillingManager.getRequestData(index);
		String jsonString = data.getData().getStringExtra("INAPP_PURCHASE_DATA");
		Log.d(TAG, "jsonString="+jsonString);
		String payload = "";
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
            AppBillingUtil.notifyNativeError("AppBillingUtil.getNotification : JSONException");
		}
		if (json == null) {
			return "";
		}
		try {
			payload = new String(Base64.decode(json.optString("developerPayload")));
		} catch (Base64DecoderException e1) {
		}
		Log.d(TAG, "payload="+payload);
		Log.d(TAG, "productId="+json.optString("productId"));
		if ((payload.length() >= (json.optString("productId").length()+1))
				&& !payload.substring(1, json.optString("productId").length()+1).equals(json.optString("productId"))) {
			return payload.substring(1,json.optString("productId").length()+1);
		} else {
			return json.optString("productId");
		}
	}
	
	/**
	 * Same decode as getNotification, with no logging or native error. Any failure yields an empty
	 * string.
	 */
	public static String getPayload(int index) {
		AppRequestedData data = AppBillingManager.getRequestData(index);
		String jsonString = data.getData().getStringExtra("INAPP_PURCHASE_DATA");
		String payload = "";
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
		}
		if (json == null) {
			return "";
		}
		try {
			payload = new String(Base64.decode(json.optString("developerPayload")));
		} catch (Base64DecoderException e1) {
		}
		return payload;
	}
	
	/**
	 * Purchase JSON and signature joined by one comma. A missing extra shows up as the text
	 * "null".
	 */
	public static String getTransactionNotification(int index) {
		AppRequestedData data = AppBillingManager.getRequestData(index);
		return data.getData().getStringExtra("INAPP_PURCHASE_DATA")+","+data.getData().getStringExtra("INAPP_DATA_SIGNATURE");
	}
	
	public static void removeNotification(int index) {
		AppBillingManager.removeRequestData(index);
	}
	
	/**
	 * Falls back to "" only on UnsupportedEncodingException, which Java does not throw for UTF-8.
	 */
	public static String urlEncode(String encodeString) {
		String ret = "";
		try {
			ret = URLEncoder.encode(encodeString, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		return ret;
	}
	
	public static String urlDecode(String decodeString) {
		String ret = "";
		try {
			ret = URLDecoder.decode(decodeString, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		return ret;
	}

	public static String getProductId() {
		return AppBillingManager.getSkuId();
	}

	public static String getPurchaseToken() {
		return AppBillingManager.getPurchaseToken();
	}

	public static void myStoreCallback(int result){
        nativeStoreCallback(result);
	}

	public static String getViewerId(){
		return getNativeUserId();
	}

	public static String getAdvertising(){
		return getNativeAdvertising();
	}

	/**
	 * Rebuilds the billing client exactly like IabReset. The reconnect then queries products and
	 * can start a purchase.
	 */
	public static void queryInventoryAsync() {
		AppBillingManager.getInstance().reinitialize();
	}

	public static void setDelayPurchaseEnableScene(boolean delayPurchaseEnableScene) {
		AppBillingManager.getInstance().setDelayPurchaseEnableScene(delayPurchaseEnableScene);
	}

	/**
	 * 再初期化
	 */
	public static void IabReset(){
		AppBillingManager.getInstance().reinitialize();
	}

	/**
	 * ネイティブ(cocos2d-x)側で実装されるメソッド
	 */
	public static native String getNativeUserId();
	public static native String getNativeAdvertising();
	public static native int nativeStoreCallback(int result);
	public static native String[] getNativeSkuIdList();
	public static native Map<String, Integer> getNativePaymentStatusList();
	public static native int[] getNativeErrorStatusList();

	public static String[] getSkuIdList() { return getNativeSkuIdList(); }

	public static Map<String, Integer> getPaymentStatusList() { return getNativePaymentStatusList(); }

	public static int[] getErrorStatusList() { return getNativeErrorStatusList(); }

	/**
	 * エラー通知
	 */
	public static native void notifyNativeError(String errorMessage);
}
