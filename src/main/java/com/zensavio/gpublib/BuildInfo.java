/*
 * Static device and app queries that return plain strings, ints or flags. Build fields are read
 * directly. Package, Wi-Fi, sensor, settings and camera queries go through the activity captured
 * in a static field when the class first loads, so the first use must come after
 * AppActivity.getActivity() has an activity. Several queries turn a failure into a fallback value:
 * -1, an empty string, false or an empty array.
 */
package com.zensavio.gpublib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;

public class BuildInfo {
  /**
   * Set once when the class is initialised and never reassigned here.
   */
  private static Activity act = (Activity) AppActivity.getActivity();

  private static SensorManager m_SensorManager =
      (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);

  public static String getOSVersion() {
    return Build.VERSION.RELEASE;
  }

  public static String getModelName() {
    return Build.MODEL;
  }

  public static String getDeviceString() {
    return Build.DEVICE;
  }

  public static String getBoardString() {
    return Build.BOARD;
  }

  public static String getBrandString() {
    return Build.BRAND;
  }

  /**
   * Camera.open gives null when there is no back-facing camera, and that yields false. True needs
   * a non-null flash mode other than the "ERR" sentinel. The camera is released right after its
   * parameters are read.
   */
  public static boolean getCameraInfo() {
    String mode = "ERR";
    Camera camera = Camera.open();
    if (camera != null) {
      mode = camera.getParameters().getFlashMode();
      camera.release();
    }

    return (mode != null && mode.compareTo("ERR") != 0);
  }

  /**
   * Returns the bare names of regular files directly under path whose names end with ext, compared
   * case-sensitively; matching subdirectories are skipped. For example, ext ".png" over a.png,
   * b.PNG and a directory x.png gives {"a.png"}.
   */
  public static String[] getFileList(String path, final String ext) {
    String[] array = null;

    File files = (new File(path));
    FilenameFilter filter =
        new FilenameFilter() {
          public boolean accept(File dir, String filename) {
            // dir is the listed directory, so check the entry itself
            return (new File(dir, filename).isFile() && filename.endsWith(ext));
          }
        };

    File[] filearray = files.listFiles(filter);
    // listFiles gives null for a path that is missing or not a directory: no names.
    if (filearray == null) {
      filearray = new File[0];
    }
    array = new String[filearray.length];
    for (int i = 0; i < filearray.length; i++) {
      array[i] = filearray[i].getName();
    }

    return array;
  }

  /**
   * Returns -1 when the package manager cannot find this app's own package.
   */
  public static int getVersionCode() {
    int code = -1;
    try {
      code = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return code;
  }

  public static String getVersionName() {
    PackageInfo pInfo = null;

    try {
      pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("getVersionName", "", e);
    }

    return pInfo.versionName;
  }

  public static String getMacAddress() {
    String result = "";
    try {
      WifiManager wifiMan = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiMan.getConnectionInfo();
      String macAddr = wifiInfo.getMacAddress();
      if (macAddr != null) {
        result = macAddr;
      }
    }catch(Exception e){
      Log.e("getMacAddress", "", e);
    }
    return result;
  }

  public static int getSensorCount() {
    return m_SensorManager.getSensors();
  }

  /**
   * True when at least one accelerometer exists and the first one's name is not the "ERR"
   * sentinel. An empty list keeps the sentinel and gives false.
   */
  public static boolean getSensorInfo() {
    int sensor_type = Sensor.TYPE_ACCELEROMETER;
    String name = "ERR";

    List<Sensor> sensors = m_SensorManager.getSensorList(sensor_type);
    if (sensors.size() > 0) {
      Sensor sensor = sensors.get(0);
      name = sensor.getName();
    }

    return (name.compareTo("ERR") != 0);
  }

  /**
   * Joins every sensor name with no separator, so sensors "A" and "B" give "AB"; no sensors give
   * an empty string.
   */
  public static String getSensor() {
    SensorManager mSM = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
    List<Sensor> sensors = mSM.getSensorList(Sensor.TYPE_ALL);
    String tmp = "";
    for (Sensor sensor :sensors) {
      tmp += sensor.getName();
    }
    return tmp;
  }

  public static String getUnknownString() {
    return "unknown";
  }

  public static String getFingerprint() {
    return Build.FINGERPRINT;
  }

  /**
   * Returns the Settings.Secure value stored under "android_id", or an empty string if reading it
   * throws.
   */
  public static String getUseragent() {
    String userAgent = "";
    try {
      userAgent = Settings.Secure.getString(act.getContentResolver(), "android_id");
    }catch(Exception e) {
      Log.e("error", e.toString());
    }
    return userAgent;
  }

  /**
   * Returns ApplicationInfo.sourceDir, the installed package file path, or an empty string when
   * the lookup fails.
   */
  public static String getAppBinaryPath() {
    try {
      Context context = act.getApplicationContext();
      PackageManager pm = context.getPackageManager();
      String appName = context.getPackageName();
      ApplicationInfo ai = pm.getApplicationInfo(appName, 0);
      return ai.sourceDir;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }
}
