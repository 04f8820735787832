/*
 * Defines the Room database over a sensor table keyed by serial number and a reading table whose
 * rows point at a sensor through a foreign key. getTerpsDatabase builds one shared instance on its
 * first call and returns it afterwards. It registers two hand-written migrations so that a file at
 * schema version 1 or 2 is upgraded step by step to version 3. Data is reached through the two
 * abstract DAO accessors, which AppDatabase_Impl implements.
 */
package com.elvevan.usbterps.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.data.dao.MeasurementReadingDAO;
import com.elvevan.usbterps.data.dao.TerpSensorDAO;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.data.dto.TerpSensorDTO;

/**
 * Version 3 is the target of the last migration; an older file reaches it by running MIGRATION_1_2
 * and then MIGRATION_2_3.
 */
@Database(entities = {TerpSensorDTO.class,MeasurementReadingDTO.class},version = 3)
public abstract class AppDatabase extends RoomDatabase {

    // Written only inside the synchronized getTerpsDatabase, so it is built at most once.
    private static AppDatabase userdatabase;

    // Synchronized so two first callers cannot both see null and build two databases; the
    // application context avoids holding on to a shorter-lived context such as an activity.
    public static synchronized AppDatabase getTerpsDatabase(final Context ctx) {
        if (userdatabase == null) {
            userdatabase =
                    Room.databaseBuilder(ctx.getApplicationContext(), AppDatabase.class, ApplicationConstants.DatabaseProperty.DB_NAME)
                            .addMigrations(MIGRATION_1_2,MIGRATION_2_3)
                            .build();
        }
        return userdatabase;
    }
    // Moves serial number, firmware version and calibration date from SENSOR_MODEL into
    // terpsensor, letting minPressure and maxPressure take their default 0 and rangeUnit null,
    // then drops SENSOR_MODEL and creates the empty reading table with its serial_number index.
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `terpsensor` (`serial_number` TEXT NOT NULL, `firmwareVersion` TEXT, "+
                    "`calibrationDate` INTEGER, `minPressure` REAL NOT NULL default 0 , " +
                    "`maxPressure` REAL NOT NULL default 0, `rangeUnit` TEXT default null, " +
                    "PRIMARY KEY(`serial_number`))");
            database.execSQL("INSERT INTO `terpsensor` (`serial_number`, `firmwareVersion`, `calibrationDate`) SELECT SERIAL_NUMBER, FIRMWARE_VERSION, CALIBRATION_DATE FROM `SENSOR_MODEL`");
            database.execSQL("DROP TABLE `SENSOR_MODEL`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `measurement_reading` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "`pressure` REAL NOT NULL, `msl_height` REAL NOT NULL, `qfe_hPa` REAL NOT NULL, "+
                    "`Hd_m` REAL NOT NULL, `Tqfe_c` REAL NOT NULL, `qnh_hPa` REAL NOT NULL, `Hs_m` REAL NOT NULL, "+
                    "`qff_hPa` REAL NOT NULL, `Tqff_c` REAL NOT NULL, `timestamp` INTEGER NOT NULL, "+
                    "`location_longitude` REAL NOT NULL, `location_latitude` REAL NOT NULL, `gpsAltitute_m` REAL NOT NULL, "+
                    "`cityName` TEXT, `serial_number` TEXT NOT NULL, "+
                    "FOREIGN KEY(`serial_number`) REFERENCES `terpsensor`(`serial_number`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
            database.execSQL("CREATE  INDEX `index_measurement_reading_serial_number` ON `measurement_reading` (`serial_number`)");
        }
    };

    // SQLite cannot drop NOT NULL from an existing column, so this builds a copy with most
    // measured and location columns nullable plus a timestamp index, copies the rows, drops the
    // old table and renames the copy into place.
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `measurement_reading_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "`pressure` REAL NOT NULL, `msl_height` REAL, `qfe_hPa` REAL, "+
                    "`Hd_m` REAL, `Tqfe_c` REAL, `qnh_hPa` REAL, `Hs_m` REAL, "+
                    "`qff_hPa` REAL, `Tqff_c` REAL, `timestamp` INTEGER NOT NULL, "+
                    "`location_longitude` REAL, `location_latitude` REAL, `gpsAltitute_m` REAL, "+
                    "`cityName` TEXT, `serial_number` TEXT NOT NULL, "+
                    "FOREIGN KEY(`serial_number`) REFERENCES `terpsensor`(`serial_number`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
            database.execSQL("CREATE  INDEX `index_measurement_reading_new_serial_number` ON `measurement_reading_new` (`serial_number`)");
            database.execSQL("CREATE  INDEX `index_measurement_reading_new_timestamp` ON `measurement_reading_new` (`timestamp`)");
            // id is not in the column list, so copied rows receive fresh AUTOINCREMENT ids in
            // insertion order.
            database.execSQL("INSERT INTO measurement_reading_new (`pressure`, `msl_height`, `qfe_hPa`, `Hd_m`, `Tqfe_c`, `qnh_hPa`, `Hs_m`, `qff_hPa`, `Tqff_c`, `timestamp`, `location_longitude`, `location_latitude`, `gpsAltitute_m`, `cityName`, `serial_number`) SELECT pressure, msl_height, qfe_hPa, Hd_m, Tqfe_c, qnh_hPa, Hs_m, qff_hPa, Tqff_c, timestamp, location_longitude, location_latitude, gpsAltitute_m, cityName, serial_number FROM measurement_reading");
            database.execSQL("DROP TABLE `measurement_reading`");
            database.execSQL("ALTER TABLE measurement_reading_new RENAME TO measurement_reading");
        }
    };

    public abstract TerpSensorDAO terpsDao();
    public abstract MeasurementReadingDAO measurementReadingDAO();

}
