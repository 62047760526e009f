/*
 * Application subclass built on MultiDexApplication so the app can load code from more than one
 * dex file; onCreate only logs start-up.
 */
package com.zensavio.vitamin.android;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

public class VitaminApplication extends MultiDexApplication {
    private static final String VITAMIN_PROD_APP_PACKAGE_NAME = "com.zensavio.yume100prince.android";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("VitaminApplication", "VitaminApplication initialize");
    }
}
