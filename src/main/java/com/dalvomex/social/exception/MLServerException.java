package com.dalvomex.social.exception;

/**
 *  Generic server error.
 */
public class MLServerException extends MLException {
	/**
	 * Stays 0 unless a constructor taking an HTTP status or setHttpStatusCode sets it.
	 */
	protected int httpStatusCode;
    /**
     * Constructs a new MLServerException with the given cause.
     *
     * @param cause
     *            For library use.
     * @param httpStatus
     *            For library use.
     */
    public MLServerException (Throwable cause, int httpStatus) {
        super(cause);
        // The cause-only super constructor takes no error code, so the default 100 is assigned
        // afterwards.
        code = 100;
        httpStatusCode = httpStatus;
    }

    /**
     * Constructs a new MLServerException with the given cause.
     *
     * @param cause
     *            For library use.
     */
    public MLServerException (Throwable cause) {
        super(cause);
        code = 100;
    }

    public MLServerException (String detailMessage, int httpStatusCode) {
        super(100, detailMessage);
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * Constructs a new MLServerException with the given detail message.
     */
    public MLServerException (String detailMessage) {
        super(100, detailMessage);
    }
    
    /**
     * Lets callers replace the default code 100 while still recording an HTTP status.
     */
    public MLServerException (int code, String detailMessage, int httpStatusCode) {
        super(code, detailMessage);
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * Constructs a new MLServerException with the given detail message and error code.
     *
     * @param code
     *            The error code.
     */
    public MLServerException (int code, String detailMessage) {
        super(code, detailMessage);
    }

    /**
     * Constructs a new MLException for a generic connection failure.
     */
    public MLServerException () {
        this("connection failed");
    }

    public void setHttpStatusCode(int httpStatusCode){
    	this.httpStatusCode=httpStatusCode;
    }
    public int getHttpStatusCode(){
    	return httpStatusCode;
    }
}
