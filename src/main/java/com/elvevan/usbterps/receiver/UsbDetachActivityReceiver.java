/*
 * Broadcast receiver for USB detach intents. On a detach it shows a short "Sensor Disconnected"
 * toast, writes a disconnect entry to the configuration log, then hands control to the listener
 * given at construction. Intents with any other action are ignored.
 */
package com.elvevan.usbterps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.utils.ConfigurationLogModel;
import com.elvevan.usbterps.utils.LogUtil;

import java.util.Date;

public class UsbDetachActivityReceiver extends BroadcastReceiver {

    private final static String TAG = UsbDetachActivityReceiver.class.getName();
    private final UsbDetachActivityListener usbDetachActivityListener;

    public UsbDetachActivityReceiver(UsbDetachActivityListener usbDetachActivityListener) {
        this.usbDetachActivityListener = usbDetachActivityListener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Only USB_DEVICE_DETACHED is acted on, and the check looks at the action alone, not at
        // which device was removed.
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            Toast.makeText(context, "Sensor Disconnected", Toast.LENGTH_SHORT).show();
            DLog.v(TAG, "Disconnect event occurred");
            //Log the disconnect event
            logConfigurationModel(context, LogUtil.EVENT_DISCONNECTED, "UsbDetachActivityReceiver --> onReceive()");
            // Runs after the log entry is written, so the event is recorded even if the disconnect
            // sequence throws.
            usbDetachActivityListener.executeSensorDisconnectSequence();
        }
    }

    private void logConfigurationModel(Context context, String event, String eventDetails) {
        ConfigurationLogModel configurationLogModel = new ConfigurationLogModel();
        configurationLogModel.setLogDate(new Date());
        configurationLogModel.setEvent(event);
        configurationLogModel.setEventDetails(eventDetails);
        LogUtil.logDetails(context, configurationLogModel);
    }
}
