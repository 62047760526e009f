/*
 * Forwards analytics calls to Firebase Analytics through one shared static instance, which
 * Initialize must create before any other method is called.
 */
package com.zensavio.gpublib;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class AnalyticsWrapper {
    private static FirebaseAnalytics s_Analytics;

    public static void Initialize(Context context){
        s_Analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void setAnalyticsCollectionEnabled(boolean enabled){
        s_Analytics.setAnalyticsCollectionEnabled(enabled);
    }

    public static void setUserProperty(String key, String value){
        s_Analytics.setUserProperty(key, value);
    }

    public static void logEvent(String eventName, Map<String, String> params){
        Bundle bundle = null;
        // An empty map logs the event with a null bundle rather than an empty one, while a null
        // map throws at params.size(). Each entry is added as a string parameter.
        if (params.size() > 0) {
            bundle = new Bundle();
            for (String key : params.keySet()) {
                String value = params.get(key);
                bundle.putString(key, value);
            }
        }
        s_Analytics.logEvent(eventName, bundle);
    }
}
