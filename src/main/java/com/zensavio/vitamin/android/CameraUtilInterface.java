/*
 * Static bridge the game calls to show, shoot with and remove a camera view placed behind the
 * Cocos2d-x GL view. View changes are posted to the UI thread, and cnt is kept here so takePicture
 * and getPhotoPath agree on the photo number. init must supply the layout first.
 */
package com.zensavio.vitamin.android;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CameraUtilInterface {
    static final String TAG = "CameraUtilInterface";
    static String _msg;
    private static FrameLayout _cameraLayout;
    public static boolean isRunningCamera = false;
    private static AbstractCameraSurfaceView _cameraView;
    private static int cnt = 0;

    public static void init(FrameLayout layout) {
        _cameraLayout = layout;
    }

    public static void startCameraOnBackground() {
        ((Cocos2dxActivity)AppActivity.getActivity()).runOnUiThread( new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();
                glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                // From API 23 a Camera2-based view is used and told the next photo number up
                // front; older devices get CameraSurfaceView, which gets it only in takePhoto.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    _cameraView = new Camera2SurfaceView((Activity) AppActivity.getActivity());
                    _cameraView.setPhotoCnt(cnt+1);
                }
                else{
                    _cameraView = new CameraSurfaceView((Activity) AppActivity.getActivity());
                }
                _cameraLayout.addView(_cameraView);
                glSurfaceView.setZOrderOnTop(true);

                // Hiding and showing the GL view makes it rebuild its surface, so the translucent
                // format and new z-order apply and game graphics draw over the preview.
                glSurfaceView.setVisibility(View.INVISIBLE);
                glSurfaceView.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void stopCamera() {
        if (_cameraView == null) return;

        ((Cocos2dxActivity)AppActivity.getActivity()).runOnUiThread( new Runnable() {
            @Override
            public void run() {
                _cameraLayout.removeView(_cameraView);
                _cameraView = null;
                Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();
                glSurfaceView.setZOrderOnTop(false);
            }
        });
    }

    public static void takePicture(){
        // Raised before the shot, so getPhotoPath names the file CameraSurfaceView writes, e.g.
        // photo1.jpg for the first shot.
        cnt++;
        _cameraView.takePhoto(cnt);
    }

    public static void restartPreview(){
        // Removes the showing camera view, which releases its camera, then builds and adds a whole
        // new one.
        stopCamera();
        // Both steps are posted to the UI thread in this order, so the old view is removed before
        // the new one is added.
        startCameraOnBackground();
    }

    public static String getPhotoPath(){
        return ((Activity) AppActivity.getActivity()).getFilesDir()+"/photo"+cnt+".jpg";
    }
}
