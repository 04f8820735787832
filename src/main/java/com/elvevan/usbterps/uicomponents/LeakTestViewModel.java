/*
 * Lets the leak test screen observe the current measurement reading. It passes straight through to
 * the repository handed in by a ViewModel factory.
 */
package com.elvevan.usbterps.uicomponents;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.data.repository.MeasurementReadingRepository;

public class LeakTestViewModel extends AndroidViewModel {

    private final MeasurementReadingRepository measurementRepo;

    public LeakTestViewModel(Application application, MeasurementReadingRepository measurementRepo) {
        super(application);
        this.measurementRepo = measurementRepo;
    }

    /**
     * The LiveData comes from the repository unchanged.
     */
    public LiveData<MeasurementReadingDTO> getCurrentReading() {
        return measurementRepo.getCurrentReading();
    }
}
