/*
 * Unchecked exception that carries an Error, an error code and that Error's message, which the two
 * getters read back.
 */
package com.elvevan.usbterps.exception;

public class TERPSAppException extends RuntimeException {

    private final Error error;
    private final String errorCode;
    private final String exceptionCause;

    public TERPSAppException(Error error, String errorCode) {
        this.error = error;
        this.errorCode = errorCode;
        exceptionCause = error.getMessage();
    }

    /**
     * Uses "!500" as the code when none is given, the same fallback string ReadingParser uses for
     * error replies.
     */
    public TERPSAppException(Error errorThrown) {
        errorCode = "!500";
        error = errorThrown;
        exceptionCause = error.getMessage();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getExceptionCause() {
        return exceptionCause;
    }
}
