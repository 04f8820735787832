/*
 * Local binder that gives bound clients in the same process a direct reference to the
 * SensorDataService that created it.
 */
package com.elvevan.usbterps.service;

import android.os.Binder;

public class SensorDataServiceBinder extends Binder {

    private final SensorDataService sensorDataService;

    SensorDataServiceBinder(SensorDataService sensorDataService) {
        this.sensorDataService = sensorDataService;
    }

    public SensorDataService getSensorDataService() {
        return sensorDataService;
    }

}
