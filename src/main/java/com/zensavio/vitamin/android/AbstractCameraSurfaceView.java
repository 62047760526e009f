package com.zensavio.vitamin.android;

import android.content.Context;
import android.view.SurfaceView;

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
}
