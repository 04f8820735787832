/*
 * Exposes the repository's current measurement reading as LiveData for the display screen to
 * observe. The repository is a constructor argument, so a ViewModel factory has to provide it.
 */
package com.elvevan.usbterps.uicomponents;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.data.repository.MeasurementReadingRepository;

public class DisplayParamViewModel extends AndroidViewModel {

    private MeasurementReadingRepository readingRepository;

    public DisplayParamViewModel(Application application, MeasurementReadingRepository readingRepository) {
        super(application);
        this.readingRepository = readingRepository;
    }

    /**
     * Returns the repository's LiveData as is; this view model keeps no copy.
     */
    public LiveData<MeasurementReadingDTO> getCurrentReading() {
        return readingRepository.getCurrentReading();
    }

}
