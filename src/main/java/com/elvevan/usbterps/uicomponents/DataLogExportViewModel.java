/*
 * Gives the export screen the readings stored between two dates: their total count and chunks of
 * string data from a given offset. Both calls go straight to the measurement repository passed
 * into the constructor, so a ViewModel factory must supply it.
 */
package com.elvevan.usbterps.uicomponents;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.elvevan.usbterps.data.repository.MeasurementReadingRepository;

import java.util.Date;

public class DataLogExportViewModel extends AndroidViewModel {

    private final MeasurementReadingRepository measurementRepo;

    public DataLogExportViewModel(Application application, MeasurementReadingRepository measurementRepo) {
        super(application);
        this.measurementRepo = measurementRepo;
    }

    public String[] readDataChunks(Date fromDate, Date toDate, int offset) {
        return measurementRepo.readDataChunks(fromDate, toDate, offset);
    }

    /**
     * The repository's count comes back to the caller as a plain int.
     */
    public int getTotalNumberOfReadings(Date fromDate, Date toDate) {
        return measurementRepo.getTotalNumberOfReadingsAsync(fromDate, toDate);
    }
}
