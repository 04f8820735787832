/*
 * Forwards sensor text that arrives on a Handler to a listener. Each message's obj is taken as a
 * String and passed on only when it is non-empty and tagged with the shared service message code.
 * Any other message is just logged.
 */
package com.elvevan.usbterps.service;

import static com.elvevan.usbterps.service.jobs.MessageConstants.SERVICE_MESSAGE_CONSTANT;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elvevan.usbterps.logger.DLog;

class ServiceMessageHandler extends Handler {

    private static final String TAG = ServiceMessageHandler.class.getSimpleName();

    private final ReadDataFromServiceListener readDataFromServiceListener;

    ServiceMessageHandler(ReadDataFromServiceListener readDataFromServiceListener){
        this.readDataFromServiceListener = readDataFromServiceListener;
    }

    @Override
    public void handleMessage(Message msg) {
        // The cast needs obj to be a String, or a ClassCastException is thrown before the checks
        // run. A null obj counts as empty and goes to the log branch.
        String response = (String) msg.obj;
        if (!TextUtils.isEmpty(response) && msg.what == SERVICE_MESSAGE_CONSTANT) {
            readDataFromServiceListener.readData(response);
        } else {
            DLog.i(TAG, "handleMessage: response is empty or its message type is different.");
        }
    }

}
