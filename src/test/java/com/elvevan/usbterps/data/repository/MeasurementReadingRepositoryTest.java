/*
 * Drives MeasurementReadingRepository against the database that Host prepares, and checks what
 * reaches the measurement_reading table. Every direct database step goes through onDatabaseThread,
 * which submits the work to the shared dbIO executor and blocks until it finishes. The
 * repository's own saves are allowed to run by advancing the Robolectric main looper one second at
 * a time, which matches the SECOND logging interval set in newRepository. Each test sets the
 * static maximum row count first, and restoreMaxRowCount resets it afterwards. storeSensor saves a
 * sensor under SERIAL before every test, and every reading carries that serial.
 */
package com.elvevan.usbterps.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;

import com.elvevan.usbterps.ApplicationConstants.StoragePropertyConstants.LoggingInterval;
import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.data.AppDatabase;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.data.dto.TerpSensorDTO;
import com.elvevan.usbterps.utils.AppExecutors;
import com.elvevan.usbterps.utils.TerpsAppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The logger's rules: only a changed, positive reading is saved, and rows past the maximum are
 * trimmed a chunk at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementReadingRepositoryTest {

    private static final String SERIAL = "1234567";
    private AppDatabase database;
    /**
     * Read once when the test object is built, before any test changes the static setting, so
     * restoreMaxRowCount has a value to restore.
     */
    private final int maxRowCount = TerpsAppUtil.getMaxRowCount();

    @Before
    public void storeSensor() throws Exception {
        database = AppDatabase.getTerpsDatabase(Host.prepare());
        TerpSensorDTO sensor = new TerpSensorDTO();
        sensor.setSerialNumber(SERIAL);
        // The sensor is saved on the dbIO thread and waited for, so its row exists before the test
        // body runs.
        onDatabaseThread(() -> {
            database.terpsDao().saveTerpSensor(sensor);
            return null;
        });
    }

    @After
    public void restoreMaxRowCount() {
        // The saved value is divided by 9500 before it goes back through the setter. That is the
        // same scale at which a setting of 1 lets 9500 rows stand in the trimming test.
        TerpsAppUtil.setMaxRowCount(maxRowCount / 9500);
    }

    @Test
    public void savesOnlyAChangedPositiveReadingEachInterval() throws Exception {
        TerpsAppUtil.setMaxRowCount(64);
        MeasurementReadingRepository repository = newRepository();
        // First reading: it is stored once the looper has run for one second.
        repository.saveMeasurementReading(reading(1000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, rowCount());
        // Two more seconds pass, so the next save falls in a new interval, yet the same 1000 is
        // refused because it has not changed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        repository.saveMeasurementReading(reading(1000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, rowCount());
        // A pressure of 0 is refused as not positive.
        repository.saveMeasurementReading(reading(0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, rowCount());
        // 1000.5 differs from the stored 1000 by only 0.5 and is still saved, which gives the
        // second row.
        repository.saveMeasurementReading(reading(1000.5));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, rowCount());
    }

    @Test
    public void trimsTheOldestChunkOnceTheMaximumIsPassed() throws Exception {
        TerpsAppUtil.setMaxRowCount(1);
        onDatabaseThread(() -> {
            // Fills the table in one statement. The recursive CTE counts i from 1 to the first
            // bound argument (9500), and each row gets pressure 900, a timestamp i milliseconds
            // after the epoch, and the second bound argument as its serial.
            database.getOpenHelper().getWritableDatabase().execSQL("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL "
                    + "SELECT i + 1 FROM n WHERE i < ?) INSERT INTO measurement_reading (pressure, timestamp, "
                    + "serial_number) SELECT 900, i, ? FROM n", new Object[]{9500, SERIAL});
            return null;
        });
        MeasurementReadingRepository repository = newRepository();
        // The 9501st row passes the maximum, so the oldest 3950 rows (timestamps 1 to 3950) are
        // removed and 5551 remain. The new reading's timestamp is far later, so it is kept.
        repository.saveMeasurementReading(reading(1000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(9501 - 3950, rowCount());
        // No reading is left between epoch 0 and 3950 ms, which shows the trim took the oldest
        // rows.
        assertEquals(0, (int) onDatabaseThread(() -> database.measurementReadingDAO().getTotalNumberOfReadings(new Date(0), new Date(3950))));
        // 5552 rows are under the maximum again, so this save trims nothing.
        repository.saveMeasurementReading(reading(1001));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(9502 - 3950, rowCount());
    }

    @Test
    public void aReadingThatFindsTheDiskFullIsLostAndLoggingGoesOn() throws Exception {
        TerpsAppUtil.setMaxRowCount(64);
        MeasurementReadingRepository repository = newRepository();
        int stored = onDatabaseThread(() -> {
            // SQLite won't set the limit below the pages the file already uses, so a value of 1
            // pins the limit to the current size.
            maxPageCount(1); // no more than the pages it has: the disk is full
            try {
                // Inserts until the limit raises SQLiteFullException, and stored takes the row
                // count at that moment. Reaching the end of the loop fails the test.
                for (int i = 0; i < 100000; i++) {
                    database.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO measurement_reading "
                            + "(pressure, timestamp, serial_number) VALUES (900, 0, ?)", new Object[]{SERIAL});
                }
                throw new AssertionError("the disk never filled");
            } catch (SQLiteFullException full) {
                return database.measurementReadingDAO().getRowCount();
            }
        });
        // The repository's write now hits the full database. The test expects the failure to be
        // absorbed, the row count to stay unchanged, and the test thread not to be left
        // interrupted.
        repository.saveMeasurementReading(reading(1000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(Thread.interrupted());
        assertEquals(stored, rowCount());

        // Lifting the limit lets logging resume, and the next, different reading is stored.
        onDatabaseThread(() -> maxPageCount(100000));
        repository.saveMeasurementReading(reading(1001));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(stored + 1, rowCount());
    }

    /**
     * Sets the limit on the connection that writes, which a transaction holds.
     */
    private boolean maxPageCount(int pages) {
        // moveToFirst's result is returned only so the call can serve as a Callable's value in
        // onDatabaseThread.
        return database.runInTransaction(() -> {
            try (Cursor cursor = database.query("PRAGMA max_page_count = " + pages, null)) {
                return cursor.moveToFirst();
            }
        });
    }

    private MeasurementReadingRepository newRepository() {
        MeasurementReadingRepository repository = new MeasurementReadingRepository(AppExecutors.getInstance(),
                database.measurementReadingDAO());
        // The SECOND interval matches the one-second looper idles that separate the saves.
        repository.setLoggingInterval(LoggingInterval.SECOND);
        return repository;
    }

    private static MeasurementReadingDTO reading(double pressure) {
        MeasurementReadingDTO reading = new MeasurementReadingDTO();
        reading.setPressure(pressure);
        // Every reading shares one fixed timestamp, later than any row the trim test inserts; only
        // the pressure varies.
        reading.setTimestamp(new Date(1700000000000L));
        reading.setSerialNumber(SERIAL);
        return reading;
    }

    private int rowCount() throws Exception {
        return onDatabaseThread(() -> database.measurementReadingDAO().getRowCount());
    }

    private static <T> T onDatabaseThread(Callable<T> work) throws Exception {
        // get() blocks the test until the work finishes and rethrows any failure wrapped in
        // ExecutionException.
        return AppExecutors.getInstance().getDbIO().submit(work).get();
    }
}
