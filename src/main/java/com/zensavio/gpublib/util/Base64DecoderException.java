package com.zensavio.gpublib.util;

/**
 * Thrown by Base64.decode for input that is not Base64.
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
