/*
 * Serves the plots screen with the current reading as LiveData. It also gives access to stored
 * readings for one sensor between two dates, either as a total count or as chunks from an offset.
 * Every call delegates to the measurement repository.
 */
package com.elvevan.usbterps.uicomponents;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.data.repository.MeasurementReadingRepository;

import java.util.Date;
import java.util.List;

public class PlotsViewModel extends AndroidViewModel {

    private final MeasurementReadingRepository readingRepository;

    public PlotsViewModel(Application application, MeasurementReadingRepository readingRepository) {
        super(application);
        this.readingRepository = readingRepository;
    }

    /**
     * Counts the same range and serial number that the chunk method reads, so callers can tell how
     * much data there is to fetch.
     */
    public int getTotalNumberOfReadingsBetweenTwoDates(Date fromDate, Date toDate, String sensorSerialNumber) {
        return readingRepository.getTotalNumberOfReadingsBetweenTwoDates(fromDate, toDate, sensorSerialNumber);
    }

    /**
     * The offset is passed to the repository unchanged.
     */
    public List<MeasurementReadingDTO> getMeasurementReadingsBetweenTwoDates(Date fromDate, Date toDate, String sensorSerialNumber, int offset) {
        return readingRepository.readDataInChunksBetweenTwoDates(fromDate, toDate, sensorSerialNumber, offset);
    }

    public LiveData<MeasurementReadingDTO> getCurrentReading() {
        return readingRepository.getCurrentReading();
    }
}
