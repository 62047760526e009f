/*
 * Shows the back camera's preview and saves stills through the older android.hardware.Camera API.
 * The surface callbacks drive the camera: surfaceCreated opens it and binds the surface,
 * surfaceChanged picks sizes and starts the preview, and surfaceDestroyed releases it. takePhoto
 * stores the photo number in _cnt, which the picture callback reads to name the JPEG it writes.
 * The preview start and each saved photo are reported to the game as events on its GL thread.
 */
package com.zensavio.vitamin.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import com.zensavio.gpublib.EventDispatcherUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class CameraSurfaceView extends AbstractCameraSurfaceView implements SurfaceHolder.Callback {
    /**
     * Width cap for the preview and for most picture-size steps; wider picture sizes are used only
     * in the later fallback steps.
     */
    private static int MAX_WIDTH = 1920;
    private Camera _camera;
    /**
     * Number in the next file name, photo<_cnt>.jpg, read when the picture callback fires rather
     * than when the shot is requested.
     */
    private int _cnt = 0;
    /**
     * Registering itself ties the camera to its own surface; staying below lets the GL view, which
     * CameraUtilInterface puts on top, draw over the preview.
     */
    CameraSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
        setZOrderOnTop(false);
    }

    public void restartPreview(){
        // The old camera API stops the preview after takePicture, so it must be restarted for a
        // live view or another shot.
        _camera.startPreview();
    }

    @Override
    public void setPhotoCnt(int photo_cnt) {
        _cnt = photo_cnt;
    }

    @Override
    public void takePhoto(int photo_cnt) {
        setPhotoCnt(photo_cnt);
        _camera.takePicture(null,null,mPictureCallback);
    }

    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback(){
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (data == null) {
                return;
            }
            try {
                // Overwrites any earlier file with the same number, e.g. _cnt 3 gives photo3.jpg
                // in the app's files directory.
                File file   = new File(((Activity) AppActivity.getActivity()).getFilesDir(),"photo"+_cnt+".jpg");
                final FileOutputStream fos = new FileOutputStream(file);

                // The JPEG bytes are decoded and re-encoded at quality 100, not written as
                // received.
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                ((Cocos2dxActivity) AppActivity.getActivity()).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sent only after the file is closed, so a listener reads a complete
                        // photo.
                        EventDispatcherUtil.dispatchEvent("TOOK_PHOTO");
                    }
                });

            }catch (Exception e){
                // Any failure, including a null bitmap from undecodable data, is only printed and
                // sends no TOOK_PHOTO.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //プレビュー設定
        if(_camera == null){
            // Takes the first back-facing camera; with none, the id stays 0.
            int camera_nums = Camera.getNumberOfCameras();
            Camera.CameraInfo camera_facing_info = new Camera.CameraInfo();
            int camera_back_id = 0;
            for(int camera_index = 0; camera_index<camera_nums; camera_index++){
                Camera.getCameraInfo(camera_index,camera_facing_info);
                if(camera_facing_info.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
                    camera_back_id = camera_index;
                    break;
                }
            }

            // The preview is not started here; surfaceChanged, called after creation, sets the
            // sizes first and then starts it.
            _camera = Camera.open(camera_back_id);
            try{
                _camera.setPreviewDisplay(holder);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            if(camera_facing_info.canDisableShutterSound) {
                _camera.enableShutterSound(false);
            }
        }else{
            // A camera still held keeps its settings and only resumes its preview.
            _camera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //プレビュー開始
        Camera.Parameters camera_params = _camera.getParameters();
        //プレビューのサイズリストを取得
        List<Camera.Size> preview_size_list = new ArrayList<Camera.Size>();
        List<Camera.Size> pict_size_list = new ArrayList<Camera.Size>();
        List<Camera.Size> preview_size_list_origin= camera_params.getSupportedPreviewSizes();
        List<Camera.Size> pict_size_list_origin= camera_params.getSupportedPictureSizes();

        // Pairs every preview and picture size of equal aspect ratio, compared by
        // cross-multiplying: 1920x1080 and 1280x720 match because 1920*720 = 1280*1080 = 1382400.
        // A preview size is added once per matching picture, so both lists may hold duplicates.
        for(Camera.Size preview : preview_size_list_origin) {
            for(Camera.Size pict : pict_size_list_origin) {
                //比率の一致する解像度のみリストアップ
                if(preview.width * pict.height == pict.width * preview.height) {
                    preview_size_list.add(preview);
                    pict_size_list.add(pict);
                }
            }
        }
        Camera.Size adoption_preview = null;
        Camera.Size adoption_pict = null;
        /**
         * プレビュー解像度の決定
         * 　幅がMAX_WIDTH以下で画面の比率以上の比率を持つ解像度のうち最大幅のもの
         * 　無ければ幅がMAX_WIDTH以下の解像度のうち最大幅のもの
         */
        float display_ratio = (float)width/height;
        // Keeps the widest size within MAX_WIDTH whose width/height is at least the surface's: for
        // a 1920x1080 surface (1.78), 1920x1080 qualifies and 1440x1080 (1.33) does not.
        for(Camera.Size preview : preview_size_list){
            if( preview.width <= MAX_WIDTH && adoption_preview == null && (float)preview.width/preview.height >= display_ratio){
                adoption_preview = preview;
            } else if(preview.width <= MAX_WIDTH && adoption_preview != null &&
                    adoption_preview.width < preview.width && (float)preview.width/preview.height >= display_ratio){
                adoption_preview = preview;
            }
        }
        // With no such size, the ratio test is dropped.
        if(adoption_preview == null){
            for(Camera.Size preview : preview_size_list){
                if( preview.width <= MAX_WIDTH && adoption_preview == null){
                    adoption_preview = preview;
                }else if(preview.width <= MAX_WIDTH && adoption_preview != null && adoption_preview.width < preview.width){
                    adoption_preview = preview;
                }
            }
        }

        /**
         * 写真サイズの決定
         * 　プレビューの解像度と等しいサイズ
         * 　同比率でMAX_WIDTH以下の最大幅のサイズ
         * 　同比率でMAX_WIDTHを越える最小幅のサイズ
         * 　ほぼ同比率でMAX_WIDTH以下の最小幅のサイズ
         * 　対応サイズ全体からほぼ同比率のサイズ
         * 　MAX_WIDTH以下の最小幅のサイズ
         */
        for(Camera.Size pict : pict_size_list){
            if(pict.width == adoption_preview.width && pict.height == adoption_preview.height){
                adoption_pict = pict;
                break;
            }
        }

        if(adoption_pict == null){
            for(Camera.Size pict : pict_size_list){
                if(pict.width <= MAX_WIDTH  && adoption_pict==null && adoption_preview.width * pict.height == pict.width * adoption_preview.height) {
                    adoption_pict = pict;
                }else if(pict.width <= MAX_WIDTH && adoption_pict != null && adoption_pict.width < pict.width
                        && adoption_preview.width * pict.height == pict.width * adoption_preview.height){
                    adoption_pict = pict;
                }
            }
        }
        //MAX_WIDTHを越える最小幅の写真
        if(adoption_pict == null) {
            // Narrowest same-ratio size above MAX_WIDTH: for a 1280x720 preview, 3840x2160 beats
            // 4000x2250, as both meet 1280*h == w*720.
            int open_limit = Integer.MAX_VALUE;
            for (Camera.Size pict : pict_size_list) {
                if (pict.width > MAX_WIDTH) {
                    if (adoption_preview.width * pict.height == pict.width * adoption_preview.height) {
                        if(open_limit > pict.width ){
                            adoption_pict = pict;
                            open_limit = pict.width;
                        }
                    }
                }
            }
        }

        if(adoption_pict == null){
            // Ratios within 0.01 of the preview's count as equal here, and the narrowest within
            // MAX_WIDTH wins.
            float preview_float = (float)adoption_preview.width/adoption_preview.height;
            int def_size = Integer.MAX_VALUE;
            for(Camera.Size pict : pict_size_list){
                float pict_float = (float)pict.width/pict.height;
                if(pict.width <= MAX_WIDTH && pict_float <= preview_float + 0.01 && pict_float >= preview_float - 0.01
                        && def_size > pict.width){
                    def_size = pict.width;
                    adoption_pict = pict;
                }
            }
        }

        if(adoption_pict == null){
            float preview_float = (float)adoption_preview.width/adoption_preview.height;
            // These last two steps read the full supported list; here the last size within 0.01 of
            // the preview ratio wins, at any width.
            for(Camera.Size pict : camera_params.getSupportedPictureSizes()){
                float pict_float = (float)pict.width/pict.height;
                if(pict_float <= preview_float + 0.01 && pict_float >= preview_float - 0.01){
                    adoption_pict = pict;
                }
            }
        }
        if(adoption_pict == null){
            // Ratio is ignored; the narrowest size within MAX_WIDTH is taken.
            int def_size = Integer.MAX_VALUE;
            for(Camera.Size pict : camera_params.getSupportedPictureSizes()){
                if(pict.width <= MAX_WIDTH && pict.width < def_size ){
                    def_size = pict.width;
                    adoption_pict = pict;
                }
            }
        }

        camera_params.setPreviewSize(adoption_preview.width,adoption_preview.height);
        camera_params.setPictureSize(adoption_pict.width,adoption_pict.height);
        _camera.setParameters(camera_params);
        _camera.startPreview();
        ((Cocos2dxActivity)AppActivity.getActivity()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Reported on the GL thread once the chosen sizes are set and the preview runs.
                EventDispatcherUtil.dispatchEvent("cameraPreviewStart");
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        _camera.setPreviewCallback(null);
        _camera.stopPreview();
        _camera.release();
        // Nulling the field after release makes the next surfaceCreated open a fresh camera.
        _camera = null;
        releaseSurface(_cnt);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any visibility but VISIBLE stops the preview.
        if (visibility == View.VISIBLE) {
            // The camera is null before the surface is created and after it is destroyed.
            if (_camera!=null) _camera.startPreview();
        } else {
            if (_camera!=null) _camera.stopPreview();
        }
    }

}
