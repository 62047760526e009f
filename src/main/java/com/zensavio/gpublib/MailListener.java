package com.zensavio.gpublib;

/**
 * Receives the result of an EditBoxDialog.
 */
public interface MailListener {
    void onMailSend(String text);

    void onMailCancel();
}
