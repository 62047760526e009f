package com.zensavio.gpublib;

/**
 * Hands named events (web view, camera, share) to the native side, which dispatches them to the
 * game's listeners.
 */
public class EventDispatcherUtil {
    public static void dispatchEvent(String eventName) {
        nativeDispatchEvent(eventName);
    }

    public static native void nativeDispatchEvent(String eventName);
}
