/*
 * A dialog that collects text and reports the result to a MailListener. The constructor only
 * stores settings. onCreate builds the layout, turns the mode, flag and return-type codes into
 * InputType bits and IME options on the edit field, and applies the length limit. The two buttons
 * are told apart by the view ids set in onCreate. Cancel hides the keyboard, dismisses the dialog
 * and calls onMailCancel. Send does the same with onMailSend, but only for non-empty text, which
 * it delivers after a short delay.
 */
package com.zensavio.gpublib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-screen translucent text entry with Cancel and Send buttons. Mode, flag and return type are
 * int codes matching the k constants below. Results go to the listener.
 */
public class EditBoxDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Edit field that consumes every key-down event. Back is swallowed without being handled, and
     * other keys are handled by EditText but still reported as consumed, so none reaches the
     * dialog's own key handling.
     */
    public class EditTextEx extends EditText {

        public EditTextEx(final Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            } else {
                super.onKeyDown(keyCode, event);
                return true;
            }
        }
    }

    private Context mContext;

    private Button mCancelButton;

    private Button mSendButton;

    private EditTextEx mInputEditText;

    private final String mTitle;

    private final String mMessage;

    private final int mInputMode;

    private final int mInputFlag;

    private final int mReturnType;

    private final int mMaxLength;

    private MailListener listener;

    private static String message;

    private int mInputModeContraints;

    private int mInputFlagConstraints;

    private boolean mIsMultiline;

    private static native void pressedCancel();

    private static native void pressedSend(String text);

    private TextView mTextViewTitle;

    /**
     * Input-mode codes 0-6 passed by the caller. They are compile-time constants, which is what
     * lets them serve as case labels in onCreate.
     */
    private final int kEditBoxInputModeAny = 0;

    private final int kEditBoxInputModeEmailAddr = 1;

    private final int kEditBoxInputModeNumeric = 2;

    private final int kEditBoxInputModePhoneNumber = 3;

    private final int kEditBoxInputModeUrl = 4;

    private final int kEditBoxInputModeDecimal = 5;

    private final int kEditBoxInputModeSingleLine = 6;

    /**
     * Input-flag codes. Code 0 selects a password field, so a caller passing 0 gets masked text.
     */
    private final int kEditBoxInputFlagPassword = 0;

    private final int kEditBoxInputFlagSensitive = 1;

    private final int kEditBoxInputFlagInitialCapsWord = 2;

    private final int kEditBoxInputFlagInitialCapsSentence = 3;

    private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;

    /**
     * Return-key codes. Both 0 and any unknown value give IME_ACTION_NONE.
     */
    private final int kKeyboardReturnTypeDefault = 0;

    private final int kKeyboardReturnTypeDone = 1;

    private final int kKeyboardReturnTypeSend = 2;

    private final int kKeyboardReturnTypeSearch = 3;

    private final int kKeyboardReturnTypeGo = 4;

    /**
     * View ids given to the two buttons in onCreate and matched in onClick.
     */
    private final int kButtonIdCancel = 0;

    private final int kButtonIdSend = 1;

    /**
     * context must be an Activity, because onClick casts it to one to reach the UI thread. A
     * maxLength of zero or less means no length limit.
     */
    public EditBoxDialog(Context context, String title, String message, int inputMode, int inputFlag, int returnType, int maxLength, MailListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        this.mContext = context;
        this.mTitle = title;
        this.mMessage = message;
        this.mInputMode = inputMode;
        this.mInputFlag = inputFlag;
        this.mReturnType = returnType;
        this.mMaxLength = maxLength;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 背景を半透明にする
        getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));

        // コンテンツを垂直に並べるLayoutを設定
        LinearLayout baseLayout = new LinearLayout(getContext());
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams baseLayoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.FILL_PARENT);

        // ボタンの横並びを設定
        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Cancelボタンの設定
        mCancelButton = new Button(getContext());
        LinearLayout.LayoutParams btcp;
        btcp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Side margins are 10 dp, converted to pixels for this display.
        btcp.setMargins(convertDipsToPixels(10), 0, convertDipsToPixels(10), 0);
        mCancelButton.setText("キャンセル");
        mCancelButton.setOnClickListener(this);
        mCancelButton.setId(kButtonIdCancel);
        buttonLayout.addView(mCancelButton, btcp);
        // Sendボタンの設定
        mSendButton = new Button(getContext());
        LinearLayout.LayoutParams bscp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bscp.setMargins(convertDipsToPixels(10), 0, convertDipsToPixels(10), 0);
        mSendButton.setText("送信");
        mSendButton.setOnClickListener(this);
        mSendButton.setId(kButtonIdSend);
        buttonLayout.addView(mSendButton, bscp);
        baseLayout.addView(buttonLayout);

        // 中央のメイン部．
        mInputEditText = new EditTextEx(getContext());
        LinearLayout.LayoutParams editlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        editlp.setMargins(convertDipsToPixels(10), 0, convertDipsToPixels(10), 0);
        // Text starts at the top-left of the field, which fills the space below the button row.
        mInputEditText.setGravity(Gravity.LEFT | Gravity.TOP);
        baseLayout.addView(mInputEditText, editlp);

        setContentView(baseLayout, baseLayoutParams);

        // 全画面表示にする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from replacing the dialog with its full-screen
        // editor in landscape.
        int imeOptions = mInputEditText.getImeOptions();
        mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The value is re-read so that every return-type branch below adds its action to a value
        // that already carries the no-extract flag.
        imeOptions = mInputEditText.getImeOptions();

        // キーボードタイプの設定
        switch (mInputMode) {
            case kEditBoxInputModeEmailAddr:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            break;
            case kEditBoxInputModeNumeric:
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            break;
            case kEditBoxInputModePhoneNumber:
                mInputModeContraints = InputType.TYPE_CLASS_PHONE;
            break;
            case kEditBoxInputModeUrl:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case kEditBoxInputModeDecimal:
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case kEditBoxInputModeAny:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;
            case kEditBoxInputModeSingleLine:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT;
                break;
            // An unknown mode leaves mInputModeContraints unchanged, which is 0 on a fresh dialog.
            default:
                break;
        }

        if(mIsMultiline){
            mInputModeContraints = mInputModeContraints | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        // On first creation mInputFlagConstraints is still 0 here, so this applies only the mode
        // bits until the call after the flag switch.
        mInputEditText.setInputType(mInputModeContraints|mInputFlagConstraints);



        // 入力フラグタイプの設定
        switch (mInputFlag) {
            case kEditBoxInputFlagInitialCapsAllCharacters:
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            break;
            case kEditBoxInputFlagInitialCapsSentence:
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            break;
            case kEditBoxInputFlagInitialCapsWord:
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            break;
            case kEditBoxInputFlagPassword:
                // The password variation carries TYPE_CLASS_TEXT itself, so it combines with the
                // mode bits. For example, mode 0 with flag 0 gives TYPE_CLASS_TEXT |
                // TYPE_TEXT_FLAG_MULTI_LINE | TYPE_TEXT_VARIATION_PASSWORD.
                mInputFlagConstraints = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
            break;
            case kEditBoxInputFlagSensitive:
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            break;
            default:
                break;
        }
        // The final input type is the OR of both parts. For example, mode 1 (email) with flag 2
        // gives TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS | TYPE_TEXT_FLAG_CAP_WORDS.
        mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);

        // リターンキーのタイプ設定
        switch (mReturnType) {
            case kKeyboardReturnTypeDefault:
                mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_NONE);
            break;
            case kKeyboardReturnTypeDone:
                mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_DONE);
            break;
            case kKeyboardReturnTypeSend:
                mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEND);
            break;
            case kKeyboardReturnTypeSearch:
                mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEARCH);
            break;
            case kKeyboardReturnTypeGo:
                mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_GO);
            break;
            default:
                mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_NONE);
                break;
        }

        // LengthFilter caps both typed and pasted text at mMaxLength characters; 0 or a negative
        // value leaves input unlimited.
        if(0 < mMaxLength){
            mInputEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(mMaxLength)});
            }
    }



    /**
     * Null until onCreate has run, because the field is created there.
     */
    public EditTextEx getInputEditText() {
        return mInputEditText;
    }

    @Override
    public void onClick(View v) {

        // Cancel work is posted to the activity's UI thread, which is why mContext must be an
        // Activity.
        if (v.getId() == kButtonIdCancel) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeKeyboard();
                    dismiss();
                    listener.onMailCancel();
                }
            });
        } else if (v.getId() == kButtonIdSend) {
            // バリデーション処理.
            if ((mInputEditText.getText().toString()).length() > 0) {
                closeKeyboard();
                dismiss();
                // The Handler binds to this thread's looper, the UI thread for a click. onMailSend
                // therefore runs there about 100 ms after dismissal, reading the text from the
                // field at that moment; the field still holds it after the dialog has closed.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMailSend(mInputEditText.getText().toString());
                    }
                }, 100);
            }
        }
    }

    /**
     * Multiplies dips by the screen density and rounds. For example, 10 dp at density 2.75 is
     * 27.5, which rounds to 28 px.
     */
    private int convertDipsToPixels(float dips) {
        float scale = this.getContext().getResources().getDisplayMetrics().density;
        return Math.round(dips * scale);
    }

    private void openKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mInputEditText, 0);
    }

    /**
     * Uses the edit field's window token, which is why both click paths call this before
     * dismiss().
     */
    protected void closeKeyboard() {
        InputMethodManager inputMethodManager =
            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }
}
