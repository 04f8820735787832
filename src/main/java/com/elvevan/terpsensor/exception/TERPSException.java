/*
 * Unchecked exception for sensor failures, pairing an Error that describes the problem with a
 * sensor error code such as "!004". The one-argument constructor uses GENERIC_ERROR when no code
 * was read from the reply.
 */
package com.elvevan.terpsensor.exception;

public class TERPSException extends RuntimeException {

    public static final String GENERIC_ERROR = "!500";

    private final Error error;

    private final String errorCode;

    public TERPSException(Error error, String errorCode) {
        this.error = error;
        this.errorCode = errorCode;
    }

    public TERPSException(Error error) {
        this.error = error;
        this.errorCode = GENERIC_ERROR;
    }

    public Error getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

}
