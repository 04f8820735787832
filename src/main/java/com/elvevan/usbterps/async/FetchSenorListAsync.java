/*
 * Fetches the list of known TERPS sensors through the plot settings view model on a background
 * thread, then hands it to the listener on the main thread once the task completes.
 */
package com.elvevan.usbterps.async;

import android.os.AsyncTask;

import com.elvevan.usbterps.data.dto.TerpSensorDTO;
import com.elvevan.usbterps.uicomponents.dailogfragments.PlotSettingViewModel;

import java.util.List;

public class FetchSenorListAsync extends AsyncTask<Void, Void, List<TerpSensorDTO>> {

    private final PlotSettingViewModel plotSettingViewModel;
    private final OnSensorListLoadListener loadListener;

    public FetchSenorListAsync(PlotSettingViewModel plotSettingViewModel, OnSensorListLoadListener loadListener) {
        this.plotSettingViewModel = plotSettingViewModel;
        this.loadListener = loadListener;
    }

    @Override
    protected List<TerpSensorDTO> doInBackground(Void... voids) {
        // The view model call is made here, off the main thread; the listener only sees the result
        // later, in onPostExecute.
        return plotSettingViewModel.getListOfTerpSensors();
    }

    @Override
    protected void onPostExecute(List<TerpSensorDTO> terpSensorDTOS) {
        super.onPostExecute(terpSensorDTOS);
        loadListener.onSensorListLoaded(terpSensorDTOS);
    }

    public interface OnSensorListLoadListener {
        void onSensorListLoaded(List<TerpSensorDTO> terpSensorDTOS);
    }
}
