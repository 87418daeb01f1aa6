package com.dalvomex.social.exception;

/**
 * The SDK's base error. It carries an error code beside the message; the code stays 0 unless a
 * constructor or a subclass sets it.
 */
public class MLException extends Exception {

    protected int code;

    public MLException(String message) {
        super(message);
    }

    public MLException(Throwable cause) {
        super(cause);
    }

    public MLException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
