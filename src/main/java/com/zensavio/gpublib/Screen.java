/*
 * Screen-wake and orientation controls that can be called from any thread. keepScreen and
 * setRequestedOrientation post their work to the main looper and look up the current activity when
 * it runs. The keep-on getter and setter instead act on the GL surface view of the activity passed
 * to setActivity, which must be called first. The window flag and the view's keep-on property are
 * set separately, so getKeepScreenOn does not reflect keepScreen.
 */
package com.zensavio.gpublib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import org.cocos2dx.cpp.AppActivity;

public class Screen {
  private static AppActivity s_Activity = null;

  public static void setActivity(final AppActivity activity) {
    s_Activity = activity;
  }
  
  public static void keepScreen(boolean onOff) {
    Handler handler = new Handler(Looper.getMainLooper());
    if (onOff) {
      Log.d("Screen::keepScreen", "ON");
      handler.post(new Runnable() {
        public void run() {
          Activity activity = (Activity) AppActivity.getActivity();
          activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      });      
    } else {
      Log.d("Screen::keepScreen", "OFF");
      handler.post(new Runnable() {
        public void run() {
          Activity activity = (Activity) AppActivity.getActivity();
          activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      });
    }
  }
  
  /**
   * 0 unlocks the orientation, 1 locks portrait and 2 locks landscape. Any other value does
   * nothing, not even log.
   */
  public static void setRequestedOrientation(int request_orientetion) {
    Handler handler = new Handler(Looper.getMainLooper());
    if (request_orientetion == 0) {
      Log.d("Screen", "setRequestedOrientation(ALL)");
      handler.post(new Runnable() {
        public void run() {
          Activity activity = (Activity) AppActivity.getActivity();
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
      });
    }
    if (request_orientetion == 1) {
      Log.d("Screen", "setRequestedOrientation(PORTRAIT)");
      handler.post(new Runnable() {
        public void run() {
          Activity activity = (Activity) AppActivity.getActivity();
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
      });
    }
    if (request_orientetion == 2) {
      Log.d("Screen", "setRequestedOrientation(LANDSCAPE)");
      handler.post(new Runnable() {
        public void run() {
          Activity activity = (Activity) AppActivity.getActivity();
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
      });
    }
  }

  /**
   * Reads the view on the calling thread, so just after setKeepScreenOn it can still return the
   * old value until the posted change runs.
   */
  public static boolean getKeepScreenOn() {
    return s_Activity.getGLSurfaceView().getKeepScreenOn();
  }

  public static void setKeepScreenOn(final boolean IS_KEEP_ON) {
    s_Activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        s_Activity.getGLSurfaceView().setKeepScreenOn(IS_KEEP_ON);
      }
    });
  }
}
