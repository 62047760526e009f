package com.zensavio.gpublib.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from its receipt JSON, for checking the developer payload.
 */
public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mSku = json.optString("productId");
        mDeveloperPayload = json.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
