/*
 * Holds a single process-wide bounded queue of sensor strings that every caller of
 * getSensorDataQueue shares.
 */
package com.elvevan.usbterps.service;

import com.elvevan.usbterps.exception.TERPSAppException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class QueueManager {


    /**
     * Capacity 10: when the queue is full, put blocks and offer returns false.
     */
    private static final BlockingQueue<String> sensorDataQueue = new ArrayBlockingQueue<>(10);


    /**
     * Throws even when reached through reflection, so no instance can be created.
     */
    private QueueManager() {
        throw new TERPSAppException(new Error("Forbidden to create object of this class !"));
    }

    public static BlockingQueue<String> getSensorDataQueue() {
        return sensorDataQueue;
    }
}
