/*
 * Each run moves at most one item from the shared sensor data queue to a Handler. The item is
 * wrapped in a message tagged with the service message code, which ServiceMessageHandler accepts.
 */
package com.elvevan.usbterps.service.jobs;

import android.os.Handler;
import android.os.Message;

import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.service.QueueManager;

public class SendDataToApplication implements Runnable {
    private final String lTag = SendDataToApplication.class.getName();

    private final Handler mHandler;

    public SendDataToApplication(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public void run() {
        // poll does not wait: an empty queue gives null and the run ends without sending anything.
        final Object data = QueueManager.getSensorDataQueue().poll();
        if (data != null) {
            DLog.v(lTag, "In the Thread UpdateUI data : " + data.toString() + "--Terps--");
            Message message = mHandler.obtainMessage(MessageConstants.SERVICE_MESSAGE_CONSTANT, data);
            mHandler.sendMessage(message);
        }
    }
}
