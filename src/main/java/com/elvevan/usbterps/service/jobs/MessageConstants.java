/*
 * Holds the what-code shared by the sender and the handler of sensor data messages.
 */
package com.elvevan.usbterps.service.jobs;

public class MessageConstants {
    public static final int SERVICE_MESSAGE_CONSTANT = 0;

    private MessageConstants() {
    }

}
