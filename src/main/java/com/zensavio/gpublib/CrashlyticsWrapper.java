/*
 * Static pass-throughs to the Firebase Crashlytics singleton: log lines, a user id and typed
 * custom keys that go with later crash reports, plus a method that throws on purpose.
 */
package com.zensavio.gpublib;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsWrapper {

  public static void writeCrashLog(String message) {
    FirebaseCrashlytics.getInstance().log(message);
  }

  public static void setUserId(String id) {
    FirebaseCrashlytics.getInstance().setUserId(id);
  }

  public static void setIntValue(String key, int val) {
    FirebaseCrashlytics.getInstance().setCustomKey(key, val);
  }

  public static void setFloatValue(String key, float val) {
    FirebaseCrashlytics.getInstance().setCustomKey(key, val);
  }

  public static void setBoolValue(String key, boolean val) {
    FirebaseCrashlytics.getInstance().setCustomKey(key, val);
  }

  public static void crash() {
    // Unchecked and not caught here, so it unwinds the caller's thread.
    throw new RuntimeException("Test Crash");
  }

}
