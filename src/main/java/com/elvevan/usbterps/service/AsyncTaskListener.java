/*
 * Completion callback for background sensor tasks: a result message on success or a
 * TERPSAppException on failure.
 */
package com.elvevan.usbterps.service;

import com.elvevan.usbterps.exception.TERPSAppException;

public interface AsyncTaskListener {

    void onFinished(String resultMessage);

    void onException(TERPSAppException exceptionMessage);
}
