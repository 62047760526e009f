/*
 * Starts the cocos2d-x activity, keeps it in a static for code that has no reference to it, and
 * connects the screen, ad, analytics, camera and billing bridges to it in onCreate. Dialog
 * requests are static calls that post a message to a MailHandler, and the dialog appears only when
 * that handler processes the message.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import com.zensavio.gpublib.AdMobWrapper;
import com.zensavio.gpublib.AnalyticsWrapper;
import com.zensavio.gpublib.AppBillingManager;
import com.zensavio.gpublib.MailHandler;
import com.zensavio.gpublib.MailNativeListener;
import com.zensavio.gpublib.Screen;
import com.zensavio.vitamin.android.CameraUtilInterface;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity. It joins the bridges that need the running activity, and shows the
 * dialogs the native side asks for through its MailHandler.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * This is null until onCreate runs. getActivity returns it typed as Object, and callers cast
     * it to Activity or Cocos2dxActivity.
     */
    private static AppActivity sActivity;
    private static MailHandler sMailHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        sMailHandler = new MailHandler(this);
        Screen.setActivity(this);
        AdMobWrapper.setActivity(this);
        AnalyticsWrapper.Initialize(this);
        // CameraUtilInterface gets the layout held by Cocos2dxActivity, after super.onCreate has
        // run.
        CameraUtilInterface.init(mFrameLayout);
        AppBillingManager.getInstance().initialize(this);
    }

    public static Object getActivity() {
        return sActivity;
    }

    public static void showDialog(String title, String message) {
        sMailHandler.obtainMessage(MailHandler.HANDLER_SHOW_DIALOG,
                new MailHandler.DialogMessage(title, message)).sendToTarget();
    }

    public static void showEditBoxDialog(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
        sendEditBoxMessage(MailHandler.HANDLER_SHOW_EDITBOX_DIALOG, title, content, inputMode, inputFlag, returnType, maxLength);
    }

    public static void showEditBoxDialogForSendMail(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
        sendEditBoxMessage(MailHandler.HANDLER_SHOW_EDITBOX_DIALOG_FOR_SEND_MAIL, title, content, inputMode, inputFlag, returnType, maxLength);
    }

    /**
     * The two edit-box entry points differ only in the message code, and each request carries a
     * new MailNativeListener.
     */
    private static void sendEditBoxMessage(int what, String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
        sMailHandler.obtainMessage(what, new MailHandler.EditBoxMessage(title, content, inputMode, inputFlag,
                returnType, maxLength, new MailNativeListener())).sendToTarget();
    }
}
