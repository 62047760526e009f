/*
 * Checks the game activity's static bridges after launch: the application and activity wiring, the
 * alert dialog, the edit-box dialogs with their native callbacks, and copying through the
 * ClipBoard activity. Each dialog call is followed by idle(), so work queued on the main looper
 * has run before the dialog is read from the Robolectric shadows.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.zensavio.gpublib.EditBoxDialog;
import com.zensavio.vitamin.android.VitaminApplication;

import java.util.Arrays;

import nativeside.NativeSide;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AppActivityTest extends LaunchedApp {

    @Test
    public void startJoinsTheBridgesAndReportsTheStoreConnection() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VitaminApplication);
        // getActivity returns the launched activity itself.
        assertSame(activity, AppActivity.getActivity());
        // No Play Store answers here, so billing's connection ends as NON_PURCHASE (11).
        assertEquals(Arrays.asList("nativeStoreCallback(11)"), NativeSide.calls);
    }

    @Test
    public void showDialogShowsTitleAndMessage() {
        AppActivity.showDialog("Notice", "Maintenance at noon");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        assertEquals("Maintenance at noon", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void editBoxSendsTextAfterItsDelayAndIgnoresAnEmptyField() {
        AppActivity.showEditBoxDialog("Name", "", 0, 1, 1, 10);
        idle();
        EditBoxDialog dialog = (EditBoxDialog) ShadowDialog.getLatestDialog();
        NativeSide.calls.clear();
        // Button id 1 sends. With an empty field a click leaves the dialog open and sends nothing,
        // even after 200 ms.
        Button send = dialog.findViewById(1);
        send.performClick();
        idleFor(200);
        assertTrue(dialog.isShowing());
        assertTrue(NativeSide.calls.isEmpty());

        // With text in the field, a click closes the dialog at once but pressedSend comes later:
        // nothing at 50 ms, and the call is there by 110 ms.
        dialog.getInputEditText().setText("hello");
        send.performClick();
        idleFor(50);
        assertFalse(dialog.isShowing());
        assertTrue(NativeSide.calls.isEmpty());
        idleFor(60);
        assertEquals(Arrays.asList("pressedSend(hello)"), NativeSide.calls);
    }

    @Test
    public void mailEditBoxCancelReachesNative() {
        AppActivity.showEditBoxDialogForSendMail("Mail", "body", 0, 1, 1, 0);
        idle();
        EditBoxDialog dialog = (EditBoxDialog) ShadowDialog.getLatestDialog();
        NativeSide.calls.clear();
        // In the mail variant, button id 0 cancels: it closes the dialog and sends pressedCancel
        // with no argument.
        dialog.findViewById(0).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("pressedCancel()"), NativeSide.calls);
    }

    @Test
    public void clipBoardCopyPutsTheTextOnTheClipboard() {
        // ClipBoard.copy starts the ClipBoard activity. Building that activity from the started
        // intent sets the clip, and the activity then finishes itself.
        ClipBoard.copy("abc");
        Intent started = shadowOf(activity).getNextStartedActivity();
        ClipBoard clipBoard = Robolectric.buildActivity(ClipBoard.class, started).setup().get();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(clipBoard.isFinishing());
    }
}
