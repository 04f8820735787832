/*
 * Room entity for a sensor that has been connected, one object per row. Room maps the private
 * fields to columns through the getters and setters and converts the calibration date with
 * DateConverter. The serial number is the only key, and measurement_reading rows point back to it
 * through their own serial_number column.
 */
package com.elvevan.usbterps.data.dto;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.elvevan.usbterps.data.converter.DateConverter;

import java.util.Date;

/**
 * One row of the terpsensor table: the details of a sensor that has been connected, keyed by its
 * serial number. Saving a sensor with a serial number already stored replaces that row.
 */
@Entity(tableName = "terpsensor")
@TypeConverters(DateConverter.class)
public class TerpSensorDTO {

    /**
     * Primary key and NOT NULL; every reading's serial_number must match one of these values.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "serial_number")
    private String serialNumber;

    /**
     * Free text, nullable, stored as given without parsing.
     */
    private String firmwareVersion;

    /**
     * Stored as epoch milliseconds through DateConverter; null stays NULL.
     */
    private Date calibrationDate;

    /**
     * Min and max pressure are primitives, so the columns are NOT NULL and an unset value is 0.0.
     */
    private double minPressure;

    /**
     * No check ties this to minPressure, so a sensor saved without a range stores 0.0 for both,
     * and a max below the min is not rejected.
     */
    private double maxPressure;

    /**
     * Unit name of the pressure range, e.g. the sensor's IParameterUnit.getUnitName().
     */
    private String rangeUnit;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public Date getCalibrationDate() {
        return calibrationDate;
    }

    public void setCalibrationDate(Date calibrationDate) {
        this.calibrationDate = calibrationDate;
    }

    public double getMinPressure() {
        return minPressure;
    }

    public void setMinPressure(double minPressure) {
        this.minPressure = minPressure;
    }

    public double getMaxPressure() {
        return maxPressure;
    }

    public void setMaxPressure(double maxPressure) {
        this.maxPressure = maxPressure;
    }

    public String getRangeUnit() {
        return rangeUnit;
    }

    public void setRangeUnit(String rangeUnit) {
        this.rangeUnit = rangeUnit;
    }

    /**
     * Returns the serial number alone. The plot settings spinner shows sensors through an
     * ArrayAdapter, which displays toString(), and the selected item's toString() is passed on as
     * the serial number of the history query.
     */
    @NonNull
    @Override
    public String toString() {
        // String.valueOf turns a null serial number into the text "null" instead of throwing, so
        // toString always returns a non-null value, as its annotation promises.
        return String.valueOf(serialNumber);
    }
}
