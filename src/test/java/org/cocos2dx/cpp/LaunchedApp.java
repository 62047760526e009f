/*
 * Subclasses read activity and call idle or idleFor to run work the app posted to the main looper
 * before checking results.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import nativeside.HostRunner;
import nativeside.NativeSide;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its manifest before each test, with a fresh native side. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
    protected AppActivity activity;

    @Before
    public void launchApp() throws Exception {
        // This comes first because NativeSide's static state would otherwise carry over from the
        // previous test.
        NativeSide.reset();
        // Fails with ClassCastException unless the manifest's launcher is an AppActivity.
        activity = (AppActivity) HostRunner.launch();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
