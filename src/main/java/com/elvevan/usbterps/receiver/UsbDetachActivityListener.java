/*
 * Callback that UsbDetachActivityReceiver invokes after a USB device is detached.
 */
package com.elvevan.usbterps.receiver;

public interface UsbDetachActivityListener {

    void executeSensorDisconnectSequence();
}
