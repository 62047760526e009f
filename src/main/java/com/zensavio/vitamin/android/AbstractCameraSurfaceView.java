package com.zensavio.vitamin.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceView;

import com.zensavio.gpublib.EventDispatcherUtil;

import java.io.File;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The camera preview surface CameraUtilInterface shows: CameraSurfaceView on the legacy Camera API,
 * Camera2SurfaceView on camera2.
 */
public abstract class AbstractCameraSurfaceView extends SurfaceView {
    AbstractCameraSurfaceView(Context context) {
        super(context);
    }

    public abstract void setPhotoCnt(int photo_cnt);

    public abstract void takePhoto(int photo_cnt);

    /**
     * The end of surfaceDestroyed, once the camera is released: deletes photo1.jpg through
     * photo<photo_cnt>.jpg and gives the screen back to the GL surface.
     */
    void releaseSurface(int photo_cnt) {
        // With photo_cnt 0 nothing is deleted.
        for(int cnt=1; cnt<=photo_cnt; cnt++){
            String inner_name ="photo"+cnt+".jpg";
            File inner_file   = new File(((Activity) AppActivity.getActivity()).getFilesDir(),inner_name);
            if(inner_file.exists()) {
                inner_file.delete();
            }
        }

        // Returns the GL surface to opaque RGBA_8888. CameraUtilInterface set it to TRANSLUCENT to
        // show the camera.
        Cocos2dxGLSurfaceView.getInstance().getHolder().setFormat(PixelFormat.RGBA_8888);
        ((Cocos2dxActivity)AppActivity.getActivity()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                EventDispatcherUtil.dispatchEvent("waitingForSurfaceDestroyed");
            }
        });
    }
}
