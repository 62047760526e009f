/*
 * Checks the camera bridge in both of its forms: the camera2 view that CameraUtilInterface adds
 * beside the game's GL surface, and the older Camera-based CameraSurfaceView. Cameras are
 * registered through Robolectric shadows, and surface callbacks are fired by hand. Results are
 * read from view fields, the GL surface's requested pixel format, files in getFilesDir and
 * NativeSide.calls. A last test calls choosePreviewSize directly with fixed size lists.
 */
package com.zensavio.vitamin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;

import nativeside.NativeSide;

import org.cocos2dx.cpp.LaunchedApp;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

public class CameraTest extends LaunchedApp {

    /**
     * Registers a camera id with the given lens facing. It offers 1280x720 and 640x480 in the
     * default format, and 4000x3000 and 1920x1080 in format 0x21.
     */
    private void addCamera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 720)).addOutputSize(new Size(640, 480))
                .addOutputSize(0x21, new Size(4000, 3000)).addOutputSize(0x21, new Size(1920, 1080)).build());
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    @Test
    public void cameraPreviewsTakesPhotosAndCleansUp() throws Exception {
        // Id "0" faces front and "1" faces back; the view is expected to take the back one.
        addCamera("0", CameraCharacteristics.LENS_FACING_FRONT);
        addCamera("1", CameraCharacteristics.LENS_FACING_BACK);
        NativeSide.calls.clear();
        CameraUtilInterface.startCameraOnBackground();
        // startCameraOnBackground adds the Camera2SurfaceView as the last child of the GL view's
        // parent, which is how the view is found here.
        ViewGroup frame = (ViewGroup) activity.getGLSurfaceView().getParent();
        Camera2SurfaceView view = (Camera2SurfaceView) frame.getChildAt(frame.getChildCount() - 1);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Surface creation and a 1080x1920 change are delivered by hand. After idle() the GL
        // surface asks for a translucent format and camera "1" is chosen. cameraPreviewStart is
        // sent once, and the image reader takes the 1920-wide size rather than the 4000-wide one.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        idle();
        assertEquals(PixelFormat.TRANSLUCENT, shadowOf(activity.getGLSurfaceView()).getFakeSurfaceHolder().getRequestedFormat());
        assertEquals("1", ReflectionHelpers.getField(view, "mCameraId"));
        assertEquals(Arrays.asList("nativeDispatchEvent(cameraPreviewStart)"), NativeSide.calls);
        ImageReader reader = ReflectionHelpers.getField(view, "mImageReader");
        assertEquals(1920, reader.getWidth());

        // takePicture names the photo from the view's mCnt counter, as photo<mCnt>.jpg in
        // getFilesDir, and getPhotoPath returns that path.
        CameraUtilInterface.takePicture();
        String path = CameraUtilInterface.getPhotoPath();
        assertEquals(new File(activity.getFilesDir(), "photo" + ReflectionHelpers.getField(view, "mCnt") + ".jpg").getPath(), path);

        // No camera delivers the still here: the file stands in for it.
        new File(path).createNewFile();
        // Destroying the surface deletes the photo file, returns the GL surface to RGBA_8888 and
        // sends waitingForSurfaceDestroyed.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        idle();
        assertFalse(new File(path).exists());
        assertEquals(PixelFormat.RGBA_8888, shadowOf(activity.getGLSurfaceView()).getFakeSurfaceHolder().getRequestedFormat());
        assertTrue(NativeSide.calls.contains("nativeDispatchEvent(waitingForSurfaceDestroyed)"));

        // restartPreview puts a new view in the last child slot and detaches the old one;
        // stopCamera then detaches the replacement.
        CameraUtilInterface.restartPreview();
        Camera2SurfaceView restarted = (Camera2SurfaceView) frame.getChildAt(frame.getChildCount() - 1);
        assertNotSame(view, restarted);
        assertNull(view.getParent());
        CameraUtilInterface.stopCamera();
        assertNull(restarted.getParent());
    }

    @Test
    public void legacyCameraPreviewsOnTheBackCameraAndCleansUp() throws Exception {
        // Camera index 0 gets front facing and index 1 gets back facing. The view opens index 1,
        // the back camera.
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 1 : 0, info);
        }
        NativeSide.calls.clear();
        CameraSurfaceView view = new CameraSurfaceView(activity);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Arrays.asList("nativeDispatchEvent(cameraPreviewStart)"), NativeSide.calls);

        // setPhotoCnt(2) points the view at photo2.jpg, so destroying the surface removes that
        // file. The destroy event is the second call, after cameraPreviewStart.
        File photo = new File(activity.getFilesDir(), "photo2.jpg");
        photo.createNewFile();
        view.setPhotoCnt(2);
        view.surfaceDestroyed(holder);
        idle();
        assertFalse(photo.exists());
        assertEquals("nativeDispatchEvent(waitingForSurfaceDestroyed)", NativeSide.calls.get(1));
    }

    @Test
    public void previewSizeFollowsTheSurfaceRatioWithinMaxWidth() {
        // For a 16:9 surface the 1280x720 size is chosen over the larger 2560x1440 and the smaller
        // 960x540. For 2400x1080, and for the portrait 1080x1920, 1440x1080 is chosen. For a
        // square 1x1 surface with two sizes of equal width, 1280x720 is chosen.
        Size[] sizes = {new Size(1440, 1080), new Size(1280, 720), new Size(2560, 1440), new Size(960, 540), new Size(1280, 960)};
        assertEquals(new Size(1280, 720), Camera2SurfaceView.choosePreviewSize(sizes, 1920, 1080));
        assertEquals(new Size(1440, 1080), Camera2SurfaceView.choosePreviewSize(sizes, 2400, 1080));
        assertEquals(new Size(1440, 1080), Camera2SurfaceView.choosePreviewSize(sizes, 1080, 1920));
        assertEquals(new Size(1280, 720), Camera2SurfaceView.choosePreviewSize(new Size[] {new Size(1280, 720), new Size(1280, 960)}, 1, 1));
    }
}
