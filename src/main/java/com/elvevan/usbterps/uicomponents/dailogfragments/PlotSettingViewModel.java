/*
 * Exposes the sensor list from the repository that its constructor receives; the plot settings
 * dialog hands this view model to its sensor-list fetch.
 */
package com.elvevan.usbterps.uicomponents.dailogfragments;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.elvevan.usbterps.data.dto.TerpSensorDTO;
import com.elvevan.usbterps.data.repository.TerpSensorRepository;

import java.util.List;

public class PlotSettingViewModel extends AndroidViewModel {
    private final TerpSensorRepository terpSensorRepository;

    public PlotSettingViewModel(Application application, TerpSensorRepository terpSensorRepository) {
        super(application);
        this.terpSensorRepository = terpSensorRepository;
    }

    /**
     * Returns the repository's result directly, with no caching, so each call goes to the
     * repository.
     */
    public List<TerpSensorDTO> getListOfTerpSensors() {
        return terpSensorRepository.getListOfSensors();
    }
}
