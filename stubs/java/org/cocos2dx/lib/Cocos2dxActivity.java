/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity), which the
 * game's engine library provides on a device. It keeps only what this project calls: the static
 * context, a FrameLayout (mFrameLayout) holding the GL view, getGLSurfaceView and runOnGLThread.
 * There is no GL thread here, so runOnGLThread posts to the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    protected FrameLayout mFrameLayout;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public static Context getContext() {
        return sContext;
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
