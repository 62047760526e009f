/*
 * Reports soft-keyboard changes by listening to every global layout pass of the activity's root
 * view and measuring how far the visible frame stops short of that view's bottom. Only a change in
 * this covered height reaches the listener, which gets the root height first and the covered
 * height second.
 */
package com.zensavio.gpublib;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's layout for the soft keyboard. On each change it reports the root view's
 * height and how much of it the keyboard covers; more than a quarter covered counts as shown.
 */
public class KeyboardStateObserver {

    public interface KeyboardStateListener {
        void onKeyboardShown(int w, int h);

        void onKeyboardHidden(int w, int h);
    }

    private final View mRootView;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    /**
     * This is the covered height from the previous layout pass. Because it starts at 0, a first
     * pass with no keyboard is not reported.
     */
    private int mLastCovered = 0;

    public KeyboardStateObserver(Activity activity) {
        mRootView = activity.getWindow().getDecorView().getRootView();
    }

    public void addKeyboardStateListener(final KeyboardStateListener listener) {
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                mRootView.getWindowVisibleDisplayFrame(visible);
                int height = mRootView.getHeight();
                // Example: a height of 2000 and a visible bottom of 1200 give 800 covered, which
                // is above 2000/4 = 500, so the keyboard counts as shown.
                int covered = Math.max(0, height - visible.bottom);
                if (covered == mLastCovered) {
                    return;
                }
                mLastCovered = covered;
                if (covered > height / 4) {
                    listener.onKeyboardShown(height, covered);
                } else {
                    listener.onKeyboardHidden(height, covered);
                }
            }
        };
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void removeKeyboardStateListener() {
        // Only the listener from the most recent add is removed, because mLayoutListener holds
        // just that one.
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mLayoutListener = null;
    }
}
