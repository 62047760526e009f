/*
 * Shows the back camera's preview through camera2 on a SurfaceView that sits behind the game
 * surface, and saves still captures as numbered JPEGs in the files dir. Surface callbacks drive
 * the life cycle: surfaceCreated opens the camera, surfaceChanged picks the sizes and builds the
 * ImageReader, and startPreview starts the session once both have happened, in either order.
 * Camera, session and image callbacks all run on the main looper through mHandler, and each event
 * for the game is posted to the GL thread.
 */
package com.zensavio.vitamin.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.zensavio.gpublib.EventDispatcherUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Preview surface on the camera2 API, the counterpart of CameraSurfaceView with the same events. It
 * opens the back camera when the surface is created, picks the preview and JPEG sizes and starts
 * the preview when the surface changes, and closes the camera and deletes the saved photos when the
 * surface is destroyed.
 */
public class Camera2SurfaceView extends AbstractCameraSurfaceView implements SurfaceHolder.Callback {
    /**
     * Both size choosers skip sizes wider than this, except for the picture chooser's fallback.
     */
    private static final int MAX_WIDTH = 1920;
    private final CameraManager mCameraManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mCameraId;
    private CameraDevice mCamera;
    private CameraCaptureSession mSession;
    private CaptureRequest mPreviewRequest;
    private ImageReader mImageReader;
    private Size mPreviewSize;
    /**
     * Number in the saved file name photo<mCnt>.jpg. surfaceDestroyed deletes photo1.jpg through
     * photo<mCnt>.jpg.
     */
    private int mCnt = 0;

    /**
     * Registering as the holder's callback is what starts the camera life cycle.
     * setZOrderOnTop(false) keeps the preview behind the window, so the game surface can draw over
     * it.
     */
    Camera2SurfaceView(Activity activity) {
        super(activity);
        mCameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        getHolder().addCallback(this);
        setZOrderOnTop(false);
    }

    @Override
    public void setPhotoCnt(int photo_cnt) {
        mCnt = photo_cnt;
    }

    @Override
    public void takePhoto(int photo_cnt) {
        setPhotoCnt(photo_cnt);
        // A capture needs an open camera, a configured session and the reader. Before the preview
        // has started, one of these is null, and the resulting exception is only printed. The
        // request targets the reader's surface, which the session was created with.
        try {
            CaptureRequest.Builder request = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            request.addTarget(mImageReader.getSurface());
            mSession.capture(request.build(), null, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the captured JPEG bytes to photo<mCnt>.jpg in the files dir, then fires TOOK_PHOTO on
     * the GL thread.
     */
    private final ImageReader.OnImageAvailableListener mImageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // The reader holds at most one image, so closing it through try-with-resources frees
            // the slot for the next capture. For JPEG, the first plane holds the whole compressed
            // file.
            try (Image image = reader.acquireLatestImage()) {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                // mCnt is read when the image arrives, so the file takes the number from the
                // latest setPhotoCnt.
                FileOutputStream fos = new FileOutputStream(new File(getContext().getFilesDir(), "photo" + mCnt + ".jpg"));
                fos.write(data);
                fos.close();
                ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        EventDispatcherUtil.dispatchEvent("TOOK_PHOTO");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The first back-facing camera, else the first camera.
            String[] ids = mCameraManager.getCameraIdList();
            // With no camera at all, ids[0] throws and the catch only prints it, leaving mCameraId
            // null, so surfaceChanged then fails and prints in the same way.
            mCameraId = ids[0];
            for (String id : ids) {
                Integer facing = mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    mCameraId = id;
                    break;
                }
            }
            mCameraManager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // startPreview returns at once if surfaceChanged has not yet built the reader;
                    // surfaceChanged calls it again later.
                    mCamera = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // Clearing mCamera makes later startPreview calls return early and makes
                    // takePhoto throw into its catch.
                    camera.close();
                    mCamera = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    mCamera = null;
                }
            }, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // setFixedSize below changes the surface again; the sizes are picked once.
        if (mPreviewSize != null) {
            return;
        }
        try {
            StreamConfigurationMap map = mCameraManager.getCameraCharacteristics(mCameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Preview sizes come from the sizes a SurfaceHolder can take; the picture size comes
            // from the JPEG sizes and is matched to the preview's ratio.
            mPreviewSize = choosePreviewSize(map.getOutputSizes(SurfaceHolder.class), width, height);
            Size pict = choosePictureSize(map.getOutputSizes(ImageFormat.JPEG), mPreviewSize);
            holder.setFixedSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            // With maxImages set to 1, only one capture is held until onImageAvailable closes it.
            mImageReader = ImageReader.newInstance(pict.getWidth(), pict.getHeight(), ImageFormat.JPEG, 1);
            mImageReader.setOnImageAvailableListener(mImageListener, mHandler);
            startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CameraSurfaceView's preview rule: the widest size no wider than MAX_WIDTH whose ratio is at
     * least the surface's, else the widest no wider than MAX_WIDTH. Of equal widths the first wins.
     */
    static Size choosePreviewSize(Size[] sizes, int width, int height) {
        // Example: a 1920x1080 surface gives a ratio of 1.78. Of 2560x1440, 1920x1080 and
        // 1280x960, the first is too wide, the second qualifies and 1280x960 (1.33) falls short,
        // so the result is 1920x1080. A 2340x1080 surface (ratio 2.17) matches none of them and
        // gets the widest, 1920x1080.
        float display_ratio = (float) width / height;
        Size adoption = null;
        Size widest = null;
        for (Size size : sizes) {
            if (size.getWidth() > MAX_WIDTH) continue;
            if (widest == null || widest.getWidth() < size.getWidth()) {
                widest = size;
            }
            if ((float) size.getWidth() / size.getHeight() >= display_ratio
                    && (adoption == null || adoption.getWidth() < size.getWidth())) {
                adoption = size;
            }
        }
        // The result is null only when the array is empty or every size is wider than MAX_WIDTH.
        return adoption != null ? adoption : widest;
    }

    /**
     * The widest JPEG size no wider than MAX_WIDTH with the preview's ratio, else the first size.
     */
    private static Size choosePictureSize(Size[] sizes, Size preview) {
        Size adoption = null;
        for (Size size : sizes) {
            // Ratios are compared by cross-multiplying, which avoids float rounding. For a
            // 1920x1080 preview, 1280x720 matches because 1920*720 and 1280*1080 are both 1382400,
            // but 1920x1080 is wider and wins.
            if (size.getWidth() <= MAX_WIDTH
                    && preview.getWidth() * size.getHeight() == size.getWidth() * preview.getHeight()
                    && (adoption == null || adoption.getWidth() < size.getWidth())) {
                adoption = size;
            }
        }
        // The fallback ignores MAX_WIDTH, and it throws on an empty array; surfaceChanged's catch
        // prints that exception.
        return adoption != null ? adoption : sizes[0];
    }

    /**
     * Runs once both the camera is open and the sizes are picked, whichever comes last.
     */
    private void startPreview() {
        // Both onOpened and surfaceChanged call this; the first of them to run finds the other
        // half missing and returns.
        if (mCamera == null || mImageReader == null) {
            return;
        }
        final Surface surface = getHolder().getSurface();
        try {
            // The session is configured with both the preview surface and the reader's surface,
            // because takePhoto may only target surfaces the session was created with. The
            // repeating preview request targets the preview surface alone.
            mCamera.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mSession = session;
                    try {
                        CaptureRequest.Builder request = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        request.addTarget(surface);
                        mPreviewRequest = request.build();
                        mSession.setRepeatingRequest(mPreviewRequest, null, mHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the preview request fails, cameraPreviewStart is not sent.
                        return;
                    }
                    ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            EventDispatcherUtil.dispatchEvent("cameraPreviewStart");
                        }
                    });
                }

                // A failed configuration sends no event and leaves mSession null.
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Closing the camera also closes its session.
        if (mCamera != null) {
            mCamera.close();
        }
        if (mImageReader != null) {
            mImageReader.close();
        }
        mCamera = null;
        mSession = null;
        mImageReader = null;
        // Clearing mPreviewSize lets the next surfaceChanged pick sizes and build a new reader.
        // mCnt is kept, so releaseSurface deletes files up to the last photo number that was set.
        mPreviewSize = null;
        releaseSurface(mCnt);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hidden stops the preview; visible again restarts it.
        try {
            // Restarting reuses the preview request kept from onConfigured.
            if (mSession != null && visibility == View.VISIBLE) {
                mSession.setRepeatingRequest(mPreviewRequest, null, mHandler);
            } else if (mSession != null) {
                mSession.stopRepeating();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
