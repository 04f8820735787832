/*
 * Declares the Room queries for stored measurement readings. They insert one reading, trim the
 * table by row count, and count readings in a timestamp range with or without a serial number.
 * Matching readings are read in pages of 20000 rows, either as preformatted text lines or as full
 * DTOs. Date parameters reach SQL as epoch milliseconds through DateConverter, and every range
 * uses BETWEEN, which includes both ends.
 */
package com.elvevan.usbterps.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;

import java.util.Date;
import java.util.List;

@Dao
public interface MeasurementReadingDAO {
	
	/**
	 * ABORT makes a conflicting insert fail with an exception instead of overwriting the existing
	 * row; the returned Long is the id of the new row.
	 */
	@Insert(onConflict = OnConflictStrategy.ABORT)
	public Long saveMeasurementReading(MeasurementReadingDTO measurementReadingDTO);


	/**
	 * rowCount caps how many ids the subquery selects, and the returned int is how many rows were
	 * actually deleted.
	 */
	@Query("DELETE FROM measurement_reading WHERE ID IN ( SELECT ID FROM measurement_reading LIMIT :rowCount)")
	public int deleteOldData(int rowCount);

	@Query("SELECT COUNT(*) from measurement_reading WHERE timestamp BETWEEN :startDate  AND :endDate")
	public int getTotalNumberOfReadings( Date startDate,Date endDate);

	@Query("SELECT COUNT(*) from measurement_reading WHERE timestamp BETWEEN :startDate  AND :endDate AND serial_number = :serialNumber  ")
	int getTotalNumberOfReadingsWithSerial(Date startDate, Date endDate, String serialNumber);

	@Query("SELECT COUNT(*) from measurement_reading")
	public int getRowCount();

	/**
	 * Returns one newline-terminated text line per matching row; callers advance offset by 20000
	 * to read the next page.
	 */
	@Query("SELECT (id || \", \" || pressure || \", \" || COALESCE(msl_height, ' ') || \", \" || COALESCE(qfe_hPa, ' ') || \", \" || COALESCE(Hd_m, ' ') || \", \" || COALESCE(Tqfe_c, ' ') || \", \" || COALESCE(qnh_hPa, ' ') || \", \"  || COALESCE(Hs_m, ' ')  || \", \" || COALESCE(qff_hPa, ' ') || \", \"  || COALESCE(Tqff_c, ' ') || \", \" || strftime('%Y-%m-%d %H:%M:%S', datetime(timestamp/1000, 'unixepoch')) || \", \"  || strftime('%d-%m-%Y %H:%M:%S', datetime(timestamp/1000, 'unixepoch','localtime')) || \", \"  || COALESCE(location_longitude, ' ') || \", \"  || COALESCE(location_latitude, ' ') || \", \"  || COALESCE(gpsAltitute_m, ' ') || \",\"  || char(34) || cityName || char(34) || \", \"  || serial_number || char(10))AS combinedResult FROM measurement_reading WHERE timestamp BETWEEN :fromDate  AND :toDate LIMIT 20000 OFFSET :offset")
	public String[] readDataChunks( Date fromDate, Date toDate, int offset);

	@Query("SELECT * FROM measurement_reading WHERE timestamp BETWEEN :fromDate  AND :toDate AND serial_number = :serialNumber LIMIT 20000 OFFSET :offset")
    List<MeasurementReadingDTO> readDataChunksWithSerialNo(Date fromDate, Date toDate, String serialNumber, int offset);
}
