/*
 * Shows dialogs on the looper of the thread that built this handler, driven by Message codes. what
 * selects a plain alert or an EditBoxDialog, and obj must carry the matching DialogMessage or
 * EditBoxMessage. The activity is held through a WeakReference so that queued messages do not keep
 * it alive. The send-mail variant also keeps its dialog in a field, replaced on each request.
 */
package com.zensavio.gpublib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MailHandler extends Handler {

  /**
   * Payload for HANDLER_SHOW_DIALOG: the alert's title and body.
   */
  public static class DialogMessage {
    public DialogMessage(final String t, final String m) {
      titile = t;
      message = m;
    }

    public String titile;
    public String message;
  }

  /**
   * Payload for both edit-box codes. The ints use EditBoxDialog's mode, flag and return-type
   * codes, and listener receives the result.
   */
  public static class EditBoxMessage {
    public EditBoxMessage(final String title, final String c, final int m, final int i, final int r, final int max, final  MailListener l) {
      content = c;
      this.title = title;
      inputMode = m;
      inputFlag = i;
      returnType = r;
      maxLength = max;
      listener = l;
    }
    public String title;
    public String content;
    public int inputMode;
    public int inputFlag;
    public int returnType;
    public int maxLength;
    public MailListener listener;
  }
  public static final int HANDLER_SHOW_DIALOG = 1;
  public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
    public static final int HANDLER_SHOW_EDITBOX_DIALOG_FOR_SEND_MAIL = 3;

  private WeakReference<Cocos2dxActivity> mActivity;

  public MailHandler(Cocos2dxActivity activity) {
    mActivity = new WeakReference<Cocos2dxActivity>(activity);
  }

  EditBoxDialog dialog;
  @Override
  public void handleMessage(Message msg) {
    // Unknown what values are ignored.
    switch (msg.what) {
      case HANDLER_SHOW_EDITBOX_DIALOG:
        showEditBoxDialog(msg);
      break;
          case HANDLER_SHOW_EDITBOX_DIALOG_FOR_SEND_MAIL:
              showEditBoxDialogForSendMail(msg);
          break;
      case HANDLER_SHOW_DIALOG :
        showDialog(msg);
      break;
    }
  }

  private void showDialog(Message msg) {
    Cocos2dxActivity theActivity = mActivity.get();
    DialogMessage message = (DialogMessage)msg.obj;
    // The Ok button's empty listener still closes the alert, because AlertDialog buttons dismiss
    // it by default.
    AlertDialog dialog = new AlertDialog
      .Builder(theActivity)
      .setTitle(message.titile)
      .setMessage(message.message)
      .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      })
      .create();
    dialog.show();
  }

  private void showEditBoxDialog(Message msg) {
    EditBoxMessage message = (EditBoxMessage)msg.obj;
    Cocos2dxActivity theActivity = mActivity.get();

    // 入力エリアを作成
    EditBoxDialog dialog = new EditBoxDialog(theActivity, message.title, message.content
            , message.inputMode, message.inputFlag, message.returnType, message.maxLength, message.listener); // インスタンス生成

    dialog.show(); // ダイアログを表示
  }

  private void showEditBoxDialogForSendMail(Message msg) {
    EditBoxMessage message = (EditBoxMessage)msg.obj;
    Cocos2dxActivity theActivity = mActivity.get();

    // 入力エリアを作成
    this.dialog = new EditBoxDialog(theActivity, message.title, message.content
            , message.inputMode, message.inputFlag, message.returnType, message.maxLength, message.listener); // インスタンス生成

      dialog.show(); // ダイアログを表示
  }
}
