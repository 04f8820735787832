/*
 * Connects a sensor over the FTDI USB path against a fake device, then checks that
 * SensorConnectionViewModel saves its info so the sensor counts as registered. The stored record
 * is read back through TerpSensorRepository, keyed by serial number, and compared with the fields
 * of the device's info line.
 */
package com.elvevan.usbterps.uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.elvevan.terpsensor.channel.ChannelType;
import com.elvevan.terpsensor.driver.DriverType;
import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.terpsensor.sensor.TerpsBuilder;
import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.ViewModelFactory;
import com.elvevan.usbterps.data.AppDatabase;
import com.elvevan.usbterps.data.dto.TerpSensorDTO;
import com.elvevan.usbterps.data.repository.TerpSensorRepository;
import com.elvevan.usbterps.utils.TerpsAppUtil;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensorConnectionViewModelTest {

    private final FT_Device device = new FT_Device().answer("0:I", "1:1234567\r\n").answer("1:I",
            "TERPS,1234567,A,0,0.0,2000.0,15/03/2024,FW V1.3.0,1,1,2,0,0,USER,0,0,0,1,1234567,AB12\r\n");

    @After
    public void unplug() {
        // Detached after each test so the shared D2xxManager doesn't offer this device to later
        // tests.
        D2xxManager.detach(device);
    }

    @Test
    public void aSensorIsRegisteredOnceItsInfoIsSavedUnderItsSerialNumber() {
        Application app = Host.prepare();
        D2xxManager.attach(device);
        ITERPSensor sensor = TerpsBuilder.build(app, ChannelType.USB, DriverType.FTDI);
        // The attached devices are listed first, so index 0 in connect refers to the fake.
        sensor.getChannelAdapter().getConnectedDevicesList(app);
        sensor.connect(0);
        sensor.initSensorCommunication();
        SensorConnectionViewModel viewModel = ViewModelFactory.getInstance(app).create(SensorConnectionViewModel.class);

        // Nothing has been saved yet, so the check is false.
        assertFalse(viewModel.isSensorAlreadyRegistered(sensor));
        viewModel.saveSensorInfo(sensor);
        // The test polls with Host.waitFor rather than asserting at once, since the save may
        // finish later.
        Host.waitFor(() -> viewModel.isSensorAlreadyRegistered(sensor));
        TerpSensorRepository repository = new TerpSensorRepository(AppDatabase.getTerpsDatabase(app).terpsDao());
        TerpSensorDTO stored = repository.getSensorInfoBySerialNumber("1234567");
        assertEquals("FW V1.3.0", stored.getFirmwareVersion());
        // The calibration date is stored as a Date. Formatting it with the app's date format gives
        // back the 15/03/2024 of the info line.
        assertEquals("15/03/2024", TerpsAppUtil.getSimpleDateFormat().format(stored.getCalibrationDate()));
        assertEquals(2000.0, stored.getMaxPressure(), 0);
        assertEquals("mbar", stored.getRangeUnit());
        // An unknown serial number returns null rather than a record.
        assertNull(repository.getSensorInfoBySerialNumber("7654321"));
    }
}
