package com.dalvomex.social;

import com.dalvomex.social.exception.MLException;

/**
 * Error reported by services, managers and providers. The code is the server's errorCode when the
 * error comes from the back end.
 */
public class HermsException extends MLException {

    public HermsException(int code, String message) {
        super(code, message);
    }

    public HermsException(String message) {
        super(message);
    }

    public HermsException(Throwable cause) {
        super(cause);
    }
}
