/*
 * Room access to the terp_sensor table: save a sensor, list all sensors, or fetch one sensor by
 * its serial number.
 */
package com.elvevan.usbterps.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elvevan.usbterps.data.dto.TerpSensorDTO;

import java.util.List;

@Dao
public interface TerpSensorDAO {

	/**
	 * REPLACE means saving a sensor whose key already exists overwrites the stored row instead of
	 * failing.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void saveTerpSensor(TerpSensorDTO terpSensorDTO);
	
	@Query("SELECT * FROM terp_sensor")
	List<TerpSensorDTO>getSensorList();

	/**
	 * LIMIT 1 returns at most the first matching row, and Room returns null when no row matches.
	 */
	@Query("SELECT * FROM terp_sensor WHERE terp_serial_number = :serialNo LIMIT 1")
	TerpSensorDTO getSensorBySerialNumber(String serialNo);
}
