/*
 * Checked exception that can carry a numeric error code; the constructors taking only a message or
 * only a cause leave that code at 0.
 */
package com.dalvomex.social.thirdparty.internal;

public class PoetException extends Exception {
    private int errorCode;

    public PoetException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public PoetException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public PoetException(Throwable cause) {
        super(cause);
    }

    public PoetException(String message) {
        super(message);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
