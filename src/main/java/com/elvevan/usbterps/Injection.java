/*
 * Hand-written factory that builds repositories over the shared database. Each call obtains the
 * database from AppDatabase.getTerpsDatabase and returns a new repository wrapping the needed DAO.
 */
package com.elvevan.usbterps;

import android.content.Context;

import com.elvevan.usbterps.data.AppDatabase;
import com.elvevan.usbterps.data.repository.MeasurementReadingRepository;
import com.elvevan.usbterps.data.repository.TerpSensorRepository;
import com.elvevan.usbterps.utils.AppExecutors;

class Injection {

    private Injection() {
    }

    public static MeasurementReadingRepository provideMeasurementRepository(Context context) {
        AppDatabase sensorDatabase = AppDatabase.getTerpsDatabase(context);
        // Only the measurement repository also receives the AppExecutors instance; the sensor
        // repository gets just its DAO.
        return new MeasurementReadingRepository(AppExecutors.getInstance(), sensorDatabase.measurementReadingDAO());
    }

    public static TerpSensorRepository provideTerpSensorRepository(Context context) {
        AppDatabase sensorDatabase = AppDatabase.getTerpsDatabase(context);
        return new TerpSensorRepository(sensorDatabase.terpsDao());
    }
}
