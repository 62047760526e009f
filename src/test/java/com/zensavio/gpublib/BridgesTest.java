/*
 * Robolectric tests for the bridges the native side calls: advertising id, rewarded ads, analytics
 * and crash reports, device info, screen settings, custom-tab browsing and edit-box dialogs. Each
 * test drives static bridge methods against the launched activity, runs the main looper with
 * idle() where work is posted, and checks either NativeSide.calls or the state left on platform
 * and library objects.
 */
package com.zensavio.gpublib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Pair;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nativeside.NativeSide;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.LaunchedApp;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

public class BridgesTest extends LaunchedApp {

    @Test
    public void advertisingIdIsFetchedOnceAndNotified() throws Exception {
        // The notification comes asynchronously, so the test polls up to 50 times at 100 ms,
        // idling each time, until it arrives.
        NativeSide.calls.clear();
        assertTrue(AdIdUtil.initAdId());
        for (int i = 0; i < 50 && NativeSide.calls.isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(Arrays.asList("nativeNotifyAdIdUpdated()"), NativeSide.calls);
        String id = AdIdUtil.getAdId();
        assertNotEquals("", id);
        // A second call notifies again at once, without polling, and keeps the same id.
        AdIdUtil.initAdId();
        assertEquals(2, NativeSide.calls.size());
        assertEquals(id, AdIdUtil.getAdId());

        // A user who opted out of ad tracking has no id.
        ReflectionHelpers.setStaticField(AdIdUtil.class, "adId", null);
        assertTrue(AdIdUtil.initAdId());
        assertEquals(3, NativeSide.calls.size());
        assertEquals("", AdIdUtil.getAdId());
        // The id is put back so that later tests see a fetched value.
        ReflectionHelpers.setStaticField(AdIdUtil.class, "adId", id);
    }

    @Test
    public void rewardedAdLoadsShowsRewardsAndClears() {
        NativeSide.calls.clear();
        assertTrue(AdMobWrapper.isAdEnabled());
        // Showing an ad before any is loaded records nothing, and an empty unit id fails to load.
        AdMobWrapper.showRewardAd();
        AdMobWrapper.loadRewardAd("");
        idle();
        assertEquals(Arrays.asList("rewardAdLoadFailed()"), NativeSide.calls);
        assertFalse(AdMobWrapper.isRewardAdLoaded());

        AdMobWrapper.loadRewardAd("unit-1");
        idle();
        assertTrue(AdMobWrapper.isRewardAdLoaded());
        AdMobWrapper.showRewardAd();
        idle();
        // A successful show runs the whole sequence, including the reward of 10 coins, after which
        // no ad remains loaded.
        assertEquals(Arrays.asList("rewardAdLoadFailed()", "rewardAdLoaded()", "rewardAdShowed()",
                "earnReward(coins, 10)", "rewardAdClosed()"), NativeSide.calls);
        assertFalse(AdMobWrapper.isRewardAdLoaded());
    }

    @Test
    public void analyticsAndCrashReportsReachTheirServices() {
        AnalyticsWrapper.setAnalyticsCollectionEnabled(false);
        AnalyticsWrapper.setUserProperty("rank", "gold");
        AnalyticsWrapper.logEvent("stage_clear", Map.of("stage", "3"));
        AnalyticsWrapper.logEvent("open", Collections.emptyMap());
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // These fields on the library instances record what the wrappers passed in.
        assertFalse(analytics.collectionEnabled);
        assertEquals("gold", analytics.userProperties.get("rank"));
        List<Pair<String, Bundle>> events = analytics.events;
        Pair<String, Bundle> stage = events.get(events.size() - 2);
        assertEquals("stage_clear", stage.first);
        assertEquals("3", stage.second.getString("stage"));
        assertEquals("open", events.get(events.size() - 1).first);
        // An empty parameter map is logged with a null Bundle rather than an empty one.
        assertNull(events.get(events.size() - 1).second);

        CrashlyticsWrapper.writeCrashLog("boot");
        CrashlyticsWrapper.setUserId("42");
        CrashlyticsWrapper.setIntValue("level", 7);
        CrashlyticsWrapper.setFloatValue("hp", 0.5f);
        CrashlyticsWrapper.setBoolValue("vip", true);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        assertTrue(crashlytics.logs.contains("boot"));
        assertEquals("42", crashlytics.userId);
        // Each typed setter keeps its value's type in the custom keys.
        assertEquals(Map.of("level", 7, "hp", 0.5f, "vip", true), crashlytics.customKeys);
        // crash throws a RuntimeException in the calling thread.
        assertThrows(RuntimeException.class, CrashlyticsWrapper::crash);
    }

    @Test
    public void buildInfoReadsFilesPackageAndDevice() throws Exception {
        File dir = new File(activity.getFilesDir(), "list");
        // mkdirs makes b.png a directory, so only the regular file a.png is listed, and c.txt
        // fails the suffix.
        new File(dir, "b.png").mkdirs();
        new File(dir, "a.png").createNewFile();
        new File(dir, "c.txt").createNewFile();
        assertArrayEquals(new String[] {"a.png"}, BuildInfo.getFileList(dir.getPath(), ".png"));
        // A missing directory yields an empty array, not null.
        assertEquals(0, BuildInfo.getFileList(new File(dir, "missing").getPath(), ".png").length);
        assertTrue(BuildInfo.getCameraInfo());
        // A back camera without a flash reports no flash mode.
        Camera camera = Camera.open();
        camera.getParameters().remove("flash-mode");
        camera.release();
        assertFalse(BuildInfo.getCameraInfo());
        assertEquals("1.0", BuildInfo.getVersionName());
        assertEquals(1, BuildInfo.getVersionCode());

        // With no sensors registered, getSensorInfo is false. The test takes the SensorManager
        // that BuildInfo keeps in a static field and adds an accelerometer and a gyroscope, after
        // which it is true.
        assertFalse(BuildInfo.getSensorInfo());
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setName("Accel");
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(gyroscope).setName("Gyro");
        SensorManager sensors = ReflectionHelpers.getStaticField(BuildInfo.class, "m_SensorManager");
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(gyroscope);
        assertTrue(BuildInfo.getSensorInfo());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // getUseragent returns the ANDROID_ID setting, and getMacAddress is expected to return the
        // fixed value shown.
        assertEquals("a1b2", BuildInfo.getUseragent());
        assertEquals("02:00:00:00:00:00", BuildInfo.getMacAddress());
    }

    @Test
    public void screenOrientationAndKeepOn() {
        Screen.setRequestedOrientation(2);
        // Orientation changes are posted, so each one is checked after idle(): code 2 gives
        // landscape, 7 leaves the previous value, 0 gives unspecified and 1 gives portrait.
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Screen.setRequestedOrientation(7);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Screen.setRequestedOrientation(0);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        Screen.setRequestedOrientation(1);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        Screen.keepScreen(true);
        // keepScreen sets and clears FLAG_KEEP_SCREEN_ON on the window once the looper idles.
        // setKeepScreenOn is read back at once through getKeepScreenOn, without idle().
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Screen.keepScreen(false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Screen.setKeepScreenOn(true);
        assertTrue(Screen.getKeepScreenOn());
        Screen.setKeepScreenOn(false);
        assertFalse(Screen.getKeepScreenOn());
    }

    @Test
    public void customTabOpensInABrowserThatSupportsIt() {
        NativeSide.calls.clear();
        OAuthWebview.openWebview("https://login.example/auth");
        // With no browser installed, nothing is started and NOTFOUND_WEBVIEW_MODULE is dispatched
        // to the native side.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("nativeDispatchEvent(NOTFOUND_WEBVIEW_MODULE)"), NativeSide.calls);

        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        ComponentName tabs = new ComponentName("org.browser", "org.browser.Tabs");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("http");
        view.addDataScheme("https");
        // This registers a package that handles http and https VIEW intents and also offers a
        // CustomTabsService. The launch is then pinned to that package and carries the URL.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, view);
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(tabs,
                new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        OAuthWebview.openWebview("https://login.example/auth");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.browser", started.getPackage());
        assertEquals("https://login.example/auth", started.getDataString());
    }

    @Test
    public void editBoxTypesFollowTheirCodes() {
        // inputMode 2, inputFlag 1, returnType 2 and maxLength 5 give a signed number field
        // without suggestions, a Send action, and input cut to 5 characters.
        AppActivity.showEditBoxDialog("Id", "", 2, 1, 2, 5);
        idle();
        EditText number = ((EditBoxDialog) ShadowDialog.getLatestDialog()).getInputEditText();
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, number.getInputType());
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND, number.getImeOptions());
        number.setText("1234567");
        assertEquals("12345", number.getText().toString());

        // The codes 6, 0, 9 and 0 give a password field with no IME action and no length limit, so
        // all seven characters stay.
        AppActivity.showEditBoxDialog("Pass", "", 6, 0, 9, 0);
        idle();
        EditText password = ((EditBoxDialog) ShadowDialog.getLatestDialog()).getInputEditText();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE, password.getImeOptions());
        password.setText("1234567");
        assertEquals("1234567", password.getText().toString());
    }
}
