/*
 * Room entity for one stored pressure reading, one object per row. Room fills and reads the
 * private fields through the getters and setters and turns the Date into a column value through
 * DateConverter. The foreign key means a reading can only be inserted once a TerpSensorDTO row
 * with the same serial number exists. The two indices let queries that filter or sort by sensor or
 * by time use an index instead of scanning the table. equals and hashCode cover every column, so
 * two objects holding the same row compare equal.
 */
package com.elvevan.usbterps.data.dto;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.elvevan.usbterps.data.converter.DateConverter;

import java.util.Date;
import java.util.Objects;

/**
 * One row of the measurement_reading table: a pressure reading, the aviation parameters derived
 * from it, where and when it was taken, and the serial number of the sensor that took it.
 * Pressures are in hPa and heights in metres. Derived values that could not be computed are null,
 * or -1 for QNH and QFF (see MeasuredDetailsView.calculateAviationParameters).
 */
@Entity(tableName = "measurement_reading",
        foreignKeys = @ForeignKey(entity = TerpSensorDTO.class,
                parentColumns = "serial_number",
                childColumns = "serial_number"),
        indices = {@Index("serial_number"), @Index("timestamp")})
@TypeConverters(DateConverter.class)
public class MeasurementReadingDTO {

    /**
     * Null until the row is saved; SQLite then assigns it (AUTOINCREMENT).
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;

    /**
     * The raw reading in hPa. A primitive, so the column is NOT NULL.
     */
    private double pressure;

    /**
     * Pressure altitude in metres.
     */
    @ColumnInfo(name = "msl_height")
    private Double msl_height;

    // QFE value; nullable, so a reading saved before the aviation parameters are known simply
    // leaves this column NULL.
    @ColumnInfo(name = "qfe_hPa")
    private Double qfe_hPa;

    /**
     * Datum elevation in metres.
     */
    @ColumnInfo(name = "Hd_m")
    private Double hd_m;

    /**
     * Airfield temperature in degrees Celsius.
     */
    @ColumnInfo(name = "Tqfe_c")
    private Double tqfe_c;

    // QNH value; a failed calculation can leave -1 here instead of null, so code that averages,
    // filters or plots this column must skip -1 as well as null.
    @ColumnInfo(name = "qnh_hPa")
    private Double qnh_hPa;

    /**
     * Airfield elevation in metres.
     */
    @ColumnInfo(name = "Hs_m")
    private Double hs_m;

    // QFF value; the same -1 marker as QNH applies, so -1 must be read as no value, not as a
    // pressure.
    @ColumnInfo(name = "qff_hPa")
    private Double qff_hPa;

    /**
     * Airfield average temperature in degrees Celsius.
     */
    @ColumnInfo(name = "Tqff_c")
    private Double tqff_c;

    /**
     * Stored as epoch milliseconds through DateConverter. The column is NOT NULL, so a reading must
     * have its timestamp set before it is saved.
     */
    @NonNull
    @ColumnInfo(name = "timestamp")
    private Date timestamp;

    // Nullable, so a reading can be saved without any position.
    @ColumnInfo(name = "location_longitude")
    private Double location_longitude;

    // Set together with longitude when a position is known; nothing in this class enforces that
    // both are set or both are null.
    @ColumnInfo(name = "location_latitude")
    private Double location_latitude;

    // The column name is exactly gpsAltitute_m, so raw queries must use that spelling.
    @ColumnInfo(name = "gpsAltitute_m")
    private Double gpsAltitute_m;

    // No @ColumnInfo, so Room names the column after the field, cityName.
    private String cityName;

    /**
     * References terpsensor.serial_number, so the sensor row must exist before a reading of it is
     * saved. NOT NULL.
     */
    @NonNull
    @ColumnInfo(name = "serial_number")
    private String serialNumber;

    // Also part of equals, so the value here decides whether a saved row and an unsaved copy
    // compare equal.
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public Double getMsl_height() {
        return msl_height;
    }

    public void setMsl_height(Double msl_height) {
        this.msl_height = msl_height;
    }

    public Double getQfe_hPa() {
        return qfe_hPa;
    }

    public void setQfe_hPa(Double qfe_hPa) {
        this.qfe_hPa = qfe_hPa;
    }

    public Double getHd_m() {
        return hd_m;
    }

    public void setHd_m(Double hd_m) {
        this.hd_m = hd_m;
    }

    public Double getTqfe_c() {
        return tqfe_c;
    }

    public void setTqfe_c(Double tqfe_c) {
        this.tqfe_c = tqfe_c;
    }

    public Double getQnh_hPa() {
        return qnh_hPa;
    }

    public void setQnh_hPa(Double qnh_hPa) {
        this.qnh_hPa = qnh_hPa;
    }

    public Double getHs_m() {
        return hs_m;
    }

    public void setHs_m(Double hs_m) {
        this.hs_m = hs_m;
    }

    public Double getQff_hPa() {
        return qff_hPa;
    }

    public void setQff_hPa(Double qff_hPa) {
        this.qff_hPa = qff_hPa;
    }

    public Double getTqff_c() {
        return tqff_c;
    }

    public void setTqff_c(Double tqff_c) {
        this.tqff_c = tqff_c;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Double getLocation_longitude() {
        return location_longitude;
    }

    public void setLocation_longitude(Double location_longitude) {
        this.location_longitude = location_longitude;
    }

    public Double getLocation_latitude() {
        return location_latitude;
    }

    public void setLocation_latitude(Double location_latitude) {
        this.location_latitude = location_latitude;
    }

    public Double getGpsAltitute_m() {
        return gpsAltitute_m;
    }

    public void setGpsAltitute_m(Double gpsAltitute_m) {
        this.gpsAltitute_m = gpsAltitute_m;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Two readings are equal when every stored column is equal, the timestamp included.
     * MeasurementReadingRepository uses this to skip saving a reading equal to the one it saved
     * last, so the same reading is not written twice while no new one arrives; a new reading taken
     * later has a later timestamp and is saved even if its pressure has not changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // MeasurementReadingDTO, and the test stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MeasurementReadingDTO that = (MeasurementReadingDTO) o;
        // Double.compare makes NaN equal NaN and 0.0 differ from -0.0, the same rules
        // Objects.equals applies to the boxed Double fields through Double.equals. Because id is
        // compared too, a row read back with id 5 does not equal the unsaved object it was built
        // from, whose id is null. Likewise two readings that differ only in cityName are not
        // equal.
        return Double.compare(that.pressure, pressure) == 0
                && Objects.equals(id, that.id)
                && Objects.equals(msl_height, that.msl_height)
                && Objects.equals(qfe_hPa, that.qfe_hPa)
                && Objects.equals(hd_m, that.hd_m)
                && Objects.equals(tqfe_c, that.tqfe_c)
                && Objects.equals(qnh_hPa, that.qnh_hPa)
                && Objects.equals(hs_m, that.hs_m)
                && Objects.equals(qff_hPa, that.qff_hPa)
                && Objects.equals(tqff_c, that.tqff_c)
                && Objects.equals(timestamp, that.timestamp)
                && Objects.equals(location_longitude, that.location_longitude)
                && Objects.equals(location_latitude, that.location_latitude)
                && Objects.equals(gpsAltitute_m, that.gpsAltitute_m)
                && Objects.equals(cityName, that.cityName)
                && Objects.equals(serialNumber, that.serialNumber);
    }

    /**
     * Built from the same fields as equals.
     */
    @Override
    public int hashCode() {
        // Objects.hash boxes pressure into a Double, whose hashCode agrees with the Double.compare
        // test in equals, so objects that are equal always get the same hash and work correctly as
        // keys in sets and maps.
        return Objects.hash(id, pressure, msl_height, qfe_hPa, hd_m, tqfe_c, qnh_hPa, hs_m,
                qff_hPa, tqff_c, timestamp, location_longitude, location_latitude, gpsAltitute_m,
                cityName, serialNumber);
    }
}
