/*
 * Passes the main screen's reading actions to the measurement repository: observing the current
 * reading, saving a reading, reporting a reading error code and changing the logging interval. It
 * keeps no state of its own beyond the repository, which a ViewModel factory must supply.
 */
package com.elvevan.usbterps.uicomponents;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.data.repository.MeasurementReadingRepository;
import com.elvevan.usbterps.exception.TERPSAppException;

public class MainViewModel extends AndroidViewModel {

    private final MeasurementReadingRepository measurementRepo;

    public MainViewModel(Application application, MeasurementReadingRepository measurementRepo) {
        super(application);
        this.measurementRepo = measurementRepo;
    }

    public LiveData<MeasurementReadingDTO> getCurrentReading() {
        return measurementRepo.getCurrentReading();
    }

    /**
     * Any TERPSAppException from the repository reaches the caller unchanged.
     */
    public void savePressureReading(MeasurementReadingDTO measurementReading) throws TERPSAppException {
        measurementRepo.saveMeasurementReading(measurementReading);
    }

    /**
     * The error code string is handed to the repository as is.
     */
    public void setPressureReadingError(String errorCode) {
        measurementRepo.setPressureReadingError(errorCode);
    }

    /**
     * The chosen interval goes straight to the repository.
     */
    public void changeLoggingFrequency(ApplicationConstants.StoragePropertyConstants.LoggingInterval loggingInterval) {
        measurementRepo.setLoggingInterval(loggingInterval);
    }
}
