/*
 * Checks the app's database through its DAOs and repositories. The first test connects a sensor
 * through the terpsensor library over a scripted FTDI device, saves it through
 * TerpSensorRepository and reads it back. It then overwrites the sensor through the DAO. The
 * second test stores two sensors and four readings and checks how counts, pages and text lines
 * select rows between two dates, with and without a serial. onDatabaseThread submits work to the
 * app's database executor and blocks for the result, so queries run off the test thread.
 * Host.prepare runs first to drop any database instance cached by an earlier test.
 */
package com.elvevan.usbterps.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elvevan.terpsensor.channel.ChannelType;
import com.elvevan.terpsensor.driver.DriverType;
import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.terpsensor.sensor.TerpsBuilder;
import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.data.dto.TerpSensorDTO;
import com.elvevan.usbterps.data.repository.MeasurementReadingRepository;
import com.elvevan.usbterps.data.repository.TerpSensorRepository;
import com.elvevan.usbterps.utils.AppExecutors;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Sensors and readings stored in the database that AppDatabase.getTerpsDatabase opens, through its
 * DAOs and repositories as the app calls them (queries off the main thread).
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * Offsets of 1000, 2000 and 2001 ms from T place readings inside the range, at its end, and
     * just past it.
     */
    private static final long T = 1_700_000_000_000L; // 14/11/2023 22:13:20 UTC

    private final FT_Device device = new FT_Device().answer("0:I", "1:1234567\r\n").answer("1:I",
            "TERPS,1234567,A,0,0.0,2000.0,15/03/2024,FW V1.3.0,1,1,2,0,0,USER,0,0,0,1,1234567,AB12\r\n");

    @After
    public void detach() {
        D2xxManager.detach(device);
    }

    private static <T> T onDatabaseThread(Callable<T> work) throws Exception {
        // get() rethrows a task's failure wrapped in ExecutionException, so a failing query fails
        // the test.
        return AppExecutors.getInstance().getDbIO().submit(work).get();
    }

    @Test
    public void sensorIsSavedAndFoundBySerialNumber() throws Exception {
        Application application = Host.prepare();
        D2xxManager.attach(device);
        // After building with USB and FTDI, the calls below list the attached devices, connect to
        // the first and start communication; the sensor then holds the values from the scripted
        // replies that are checked later.
        ITERPSensor sensor = TerpsBuilder.build(application, ChannelType.USB, DriverType.FTDI);
        sensor.getChannelAdapter().getConnectedDevicesList(application);
        sensor.connect(0);
        sensor.initSensorCommunication();
        TerpSensorRepository repository = new TerpSensorRepository(AppDatabase.getTerpsDatabase(application).terpsDao());

        // No sensor is stored yet, so the lookup gives null.
        assertNull(repository.getSensorInfoBySerialNumber("1234567"));
        repository.saveSensorInfo(sensor);
        List<TerpSensorDTO> sensors = onDatabaseThread(repository::getListOfSensors);
        assertEquals(1, sensors.size());
        TerpSensorDTO saved = repository.getSensorInfoBySerialNumber("1234567");
        assertEquals("FW V1.3.0", saved.getFirmwareVersion());
        assertEquals(2000.0, saved.getMaxPressure(), 0);
        assertEquals("mbar", saved.getRangeUnit());
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
        // The stored calibration value is a Date, formatted in UTC here so the check does not
        // depend on the machine's zone.
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("15/03/2024", day.format(saved.getCalibrationDate()));
        assertNull(repository.getSensorInfoBySerialNumber("7654321"));

        // saved again after a firmware update: the stored row is replaced
        saved.setFirmwareVersion("FW V1.4.0");
        onDatabaseThread(() -> {
            // Saving an object whose serial is already stored replaces that row, so the lookup
            // below sees the new firmware.
            AppDatabase.getTerpsDatabase(application).terpsDao().saveTerpSensor(saved);
            return null;
        });
        assertEquals("FW V1.4.0", repository.getSensorInfoBySerialNumber("1234567").getFirmwareVersion());
    }

    private static MeasurementReadingDTO reading(long timestamp, String serialNumber) {
        // Only the timestamp and serial vary; all derived fields stay unset.
        MeasurementReadingDTO reading = new MeasurementReadingDTO();
        reading.setPressure(1013.25);
        reading.setTimestamp(new Date(timestamp));
        reading.setCityName("Leicester");
        reading.setSerialNumber(serialNumber);
        return reading;
    }

    @Test
    public void readingsAreCountedAndReadBetweenTwoDatesWithAndWithoutSerial() throws Exception {
        AppDatabase database = AppDatabase.getTerpsDatabase(Host.prepare());
        MeasurementReadingDTO full = reading(T, "1234567");
        full.setMsl_height(120.5);
        full.setQfe_hPa(1000.0);
        full.setHd_m(10.0);
        full.setTqfe_c(15.0);
        full.setQnh_hPa(1013.0);
        full.setHs_m(100.0);
        full.setQff_hPa(1012.5);
        full.setTqff_c(14.0);
        full.setLocation_longitude(-1.13);
        full.setLocation_latitude(52.63);
        full.setGpsAltitute_m(80.0);
        // Both sensors are saved before the readings that carry their serials: T, T+2000 and
        // T+2001 belong to 1234567, and T+1000 to 7654321.
        onDatabaseThread(() -> {
            for (String serial : new String[]{"1234567", "7654321"}) {
                TerpSensorDTO sensor = new TerpSensorDTO();
                sensor.setSerialNumber(serial);
                database.terpsDao().saveTerpSensor(sensor);
            }
            database.measurementReadingDAO().saveMeasurementReading(full);
            database.measurementReadingDAO().saveMeasurementReading(reading(T + 1000, "7654321"));
            database.measurementReadingDAO().saveMeasurementReading(reading(T + 2000, "1234567"));
            return database.measurementReadingDAO().saveMeasurementReading(reading(T + 2001, "1234567"));
        });
        MeasurementReadingRepository repository = new MeasurementReadingRepository(AppExecutors.getInstance(),
                database.measurementReadingDAO());
        Date from = new Date(T);
        // T+2001 lies 1 ms past this end, so that reading is left out of every query below.
        Date to = new Date(T + 2000);

        // both ends belong to the range
        assertEquals(3, repository.getTotalNumberOfReadingsAsync(from, to));
        // With the serial, only T and T+2000 remain; offset 1 skips the first and returns the
        // T+2000 reading, whose QFE was never set.
        assertEquals(2, (int) onDatabaseThread(() -> repository.getTotalNumberOfReadingsBetweenTwoDates(from, to, "1234567")));
        List<MeasurementReadingDTO> page = onDatabaseThread(() -> repository.readDataInChunksBetweenTwoDates(from, to, "1234567", 1));
        assertEquals(1, page.size());
        assertEquals(new Date(T + 2000), page.get(0).getTimestamp());
        assertNull(page.get(0).getQfe_hPa());

        // Each line holds a leading row number, the pressure, the derived fields, the UTC
        // timestamp and the same instant in the default zone. It then gives location, GPS
        // altitude, the quoted city and the serial; unset numbers print as blanks between commas.
        String[] lines = onDatabaseThread(() -> repository.readDataChunks(from, to, 0));
        String local = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.UK).format(from);
        assertEquals("1, 1013.25, 120.5, 1000.0, 10.0, 15.0, 1013.0, 100.0, 1012.5, 14.0, 2023-11-14 22:13:20, " + local
                + ", -1.13, 52.63, 80.0,\"Leicester\", 1234567\n", lines[0]);
        // The second line belongs to 7654321, because no serial filter applies here.
        assertTrue(lines[1], lines[1].startsWith("2, 1013.25,  ,  ,  ,  ,  ,  ,  ,  , 2023-11-14 22:13:21, "));
        assertEquals(3, lines.length);
        // Offset 1 drops the first of the three lines.
        assertEquals(2, onDatabaseThread(() -> repository.readDataChunks(from, to, 1)).length);
        // A negative offset is rejected on the calling thread with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> repository.readDataChunks(from, to, -1));
    }
}
