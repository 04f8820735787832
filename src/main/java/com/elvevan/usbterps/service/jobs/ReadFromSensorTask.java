/*
 * Each run reads one value from the sensor's channel adapter and puts it on the shared sensor data
 * queue, where a consumer such as SendDataToApplication polls it. Reading is switched on or off by
 * a Boolean event on the default EventBus. The constructor registers the task on the bus, so
 * unregisterEventBus must be called when the task is dropped, or the bus keeps a reference to it.
 */
package com.elvevan.usbterps.service.jobs;

import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.service.QueueManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadFromSensorTask implements Runnable {
    private final String lTag = ReadFromSensorTask.class.getName();
    private final ITERPSensor terpsSensor;
    /**
     * Volatile because the flag is written on an EventBus background thread and read on whichever
     * thread runs the task.
     */
    private volatile Boolean shouldIReadFromSensor = true;

    public ReadFromSensorTask(ITERPSensor terpSensor) {
        terpsSensor = terpSensor;
        registerEventBus();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void run() {
        try {
            if (Boolean.TRUE.equals(isShouldIReadFromSensor())) {
                String sensorData = terpsSensor.getChannelAdapter().readData();
                DLog.v(lTag, "In the Thread UpdateUI ReadDataTask SensorDate : " + sensorData);
                // put may wait for space. An interrupt there lands in the catch, which restores
                // the thread's interrupt flag so the executor can still see it.
                QueueManager.getSensorDataQueue().put(sensorData);
                DLog.v(lTag, "In the Thread UpdateUI ReadDataTask : " + QueueManager.getSensorDataQueue().size());
            }
        } catch (InterruptedException e) {
            DLog.e(lTag, "EXCEPTION : Couldn't save to Sensor Data Queue");
            Thread.currentThread().interrupt();
        }
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    private Boolean isShouldIReadFromSensor() {
        return shouldIReadFromSensor;
    }

    /**
     * Any Boolean posted to the default bus reaches this method, so false pauses reading and true
     * resumes it.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onStopReadFromSensorEvent(Boolean shouldIReadFromSensor) {
        this.shouldIReadFromSensor = shouldIReadFromSensor;
    }
}
