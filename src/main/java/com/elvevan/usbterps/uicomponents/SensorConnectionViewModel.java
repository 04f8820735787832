/*
 * Saves a connected sensor's details and checks whether it is already stored, both through the
 * sensor repository.
 */
package com.elvevan.usbterps.uicomponents;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.usbterps.data.repository.TerpSensorRepository;

public class SensorConnectionViewModel extends AndroidViewModel {

    private final TerpSensorRepository terpsRepo;


    public SensorConnectionViewModel(Application application, TerpSensorRepository terpSensorRepository) {
        super(application);
        terpsRepo = terpSensorRepository;
    }

    public void saveSensorInfo(ITERPSensor terpSensor) {
        terpsRepo.saveSensorInfo(terpSensor);
    }

    /**
     * Matches by serial number only: any stored record with that serial counts as registered, and
     * a missing one gives null and so false.
     */
    public boolean isSensorAlreadyRegistered(ITERPSensor terpSensor) {
        return terpsRepo.getSensorInfoBySerialNumber(terpSensor.getSerialNumber()) != null;
    }
}
