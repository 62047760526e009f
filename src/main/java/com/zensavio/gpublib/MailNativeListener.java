/*
 * Implements MailListener by passing the typed text, or the cancel event, straight to native
 * methods bound to this instance.
 */
package com.zensavio.gpublib;

/**
 * Forwards dialog results to native code.
 */
public class MailNativeListener implements MailListener{
    private static final String TAG = "MailNativeListener";
    
    public void onMailSend(String text){
    pressedSend(text);
    }

    public void onMailCancel(){
        pressedCancel();
    }
    
    private native void pressedCancel();

    private native void pressedSend(String text);
}
