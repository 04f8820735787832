package com.elvevan.usbterps.uicomponents.fragments;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.data.repository.MeasurementReadingRepository;

/**
 * View model to manage user interaction with view
 */
public class CalibrationSetPointViewModel extends AndroidViewModel {

    /**
     * Both streams are fetched once, at construction.
     */
    private final LiveData<MeasurementReadingDTO> liveData;

    private final LiveData<String> errorLiveData;

    public CalibrationSetPointViewModel(Application application,
                                        MeasurementReadingRepository measureRepository) {
        super(application);
        liveData = measureRepository.getCurrentReading();
        errorLiveData = measureRepository.getPressureReadingError();
    }

    /**
     * Method to get watchable current sensor pressure reading
     *
     * @return Watchable MeasurementReading object
     */
    LiveData<MeasurementReadingDTO> getCurrentReading() {
        return liveData;
    }

    /**
     * Method to get error if getting pressure reading
     *
     * @return Watchable string that represents the error code
     */
    LiveData<String> getPressureReadingError() {
        return errorLiveData;
    }


}
