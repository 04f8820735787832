/*
 * Robolectric tests of the sensor library over the USB channel with the FTDI driver. Each test
 * attaches an FT_Device through D2xxManager and pairs commands with the replies the device gives
 * to them using answer. It then builds a sensor with TerpsBuilder and checks both the state the
 * sensor parsed and the exact commands the device recorded. The answers must be set before
 * connect(), which attaches the device before building the sensor so the device list finds it.
 * detach in @After removes it again, so each test starts with only its own device attached.
 */
package com.elvevan.terpsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.elvevan.terpsensor.channel.ChannelType;
import com.elvevan.terpsensor.driver.DriverType;
import com.elvevan.terpsensor.exception.TERPSException;
import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.terpsensor.sensor.TerpsBuilder;
import com.elvevan.terpsensor.sensor.TerpsCommStatusList;
import com.elvevan.terpsensor.sensor.units.PressureUnits;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The sensor library on an attached stand-in FTDI device, speaking the TERPS protocol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TerpSensorTest {

    /**
     * Info reply of the sensor with serial 1234567; readsTheInfoOfASensorInDataMode checks which
     * of its fields the sensor reports back. It ends in CR LF, like every reply the tests set up.
     */
    static final String INFO = "TERPS,1234567,A,16,0.0,30.0,15/03/2024,FW V1.3.0,1,1,2,0,0,USER,0,0,0,1,1234567,AB12\r\n";

    private final FT_Device device = new FT_Device();

    @After
    public void detach() {
        D2xxManager.detach(device);
    }

    private ITERPSensor connect() {
        D2xxManager.attach(device);
        ITERPSensor sensor = TerpsBuilder.build(RuntimeEnvironment.getApplication(), ChannelType.USB, DriverType.FTDI);
        // The count of attached devices; the tests call this before every connect, including the
        // reconnect in the port test.
        assertEquals(1, sensor.getChannelAdapter().getConnectedDevicesList(RuntimeEnvironment.getApplication()));
        // Index 0 is the first and, here, only attached device.
        assertTrue(sensor.connect(0));
        return sensor;
    }

    @Test
    public void readsTheInfoOfASensorInDataMode() {
        device.answer("0:I", "1:1234567\r\n").answer("1:I", INFO);
        ITERPSensor sensor = connect();

        sensor.initSensorCommunication();

        // A single space is sent between the two info requests, and the assertion fixes the whole
        // sequence, so any extra command during init fails this test.
        assertEquals(Arrays.asList("0:I", " ", "1:I"), device.commands());
        assertEquals("1234567", sensor.getSerialNumber());
        assertEquals("FW V1.3.0", sensor.getFirmwareVersion());
        assertEquals(PressureUnits.psi, sensor.getPressureUnit());
        assertEquals("0.0 to 30.0 psi", sensor.getPressureRange());
        // Formatting the parsed date with TerpsUtil's format must give back the text in INFO, so
        // parsing with any other pattern fails here.
        assertEquals("15/03/2024", TerpsUtil.getSimpleDateFormat().format(sensor.getCalibrationDate()));
        assertEquals("9600 8N1", sensor.getComPortSetting());
        assertEquals(TerpsCommStatusList.GOT_INFO, sensor.getCurrentStatus());
    }

    @Test
    public void switchesASensorInAddressModeToAddressOneAndResetsIt() {
        device.answer("0:I", "!004\r\n").answer("1:I", INFO);
        ITERPSensor sensor = connect();

        sensor.initSensorCommunication();
        assertEquals(Arrays.asList("0:I", "*n,1", " ", "1:I"), device.commands());
        assertEquals("1234567", sensor.getSerialNumber());

        assertTrue(sensor.resetSensorToDefault());
        // subList(4, 9) skips the four init commands above and checks the five reset commands in
        // order.
        assertEquals(Arrays.asList("1:U,0", "1:N,0", "1:Q,2", "1:*A,1", "1:N,0"), device.commands().subList(4, 9));
        assertEquals(TerpsCommStatusList.COMPLETED, sensor.getCurrentStatus());
    }

    @Test
    public void opensTheRequestedPortSetForXonXoffOnEveryConnect() {
        // With two devices attached, connect(1) must open the second one by its index, not just
        // whichever device happens to be the only one.
        FT_Device second = new FT_Device();
        D2xxManager.attach(device);
        D2xxManager.attach(second);
        try {
            ITERPSensor sensor = TerpsBuilder.build(RuntimeEnvironment.getApplication(), ChannelType.USB, DriverType.FTDI);
            assertEquals(2, sensor.getChannelAdapter().getConnectedDevicesList(RuntimeEnvironment.getApplication()));
            assertTrue(sensor.connect(1));
            // Only the requested device is opened; the first stays closed.
            assertTrue(second.isOpen());
            assertFalse(device.isOpen());
            assertEquals(9600, second.baudRate());
            assertEquals(0x400, second.flowControl()); // XON/XOFF, not RTS/CTS (0x100)

            // Disconnecting and connecting again checks that baud rate and flow control are set on
            // every open, not just the first.
            assertTrue(sensor.disconnect());
            sensor.getChannelAdapter().getConnectedDevicesList(RuntimeEnvironment.getApplication());
            assertTrue(sensor.connect(1));
            assertEquals(9600, second.baudRate());
            assertEquals(0x400, second.flowControl());
        } finally {
            // Only second is detached here; device is detached in @After.
            D2xxManager.detach(second);
        }
    }

    @Test
    public void anErrorReplyToAddressDetectionFailsTheConnectAndLeavesTheCallerUninterrupted() {
        device.answer("0:I", "!010\r\n");
        ITERPSensor sensor = connect();
        try {
            sensor.initSensorCommunication();
            fail();
        } catch (TERPSException e) {
            assertEquals("Could not connect with the sensor", e.getError().getMessage());
        }
        // Thread.interrupted reads and clears the flag, so this checks that the library did not
        // leave the test thread interrupted after giving up.
        assertFalse(Thread.interrupted());
    }

    @Test
    public void calibrationSetPointsSendThePinAndSurfaceGainOffsetAndErrors() {
        // Only these two set-point commands are answered. Point 2 at 1000.5 gets the gain and
        // offset lines, and point 1 at 500 gets !010. The value is sent with three decimals, so
        // 1000.5 goes out as 1000.500.
        device.answer("*c,1234,2,1000.500", "Pressure Gain =1.0002\r\nPressure Offset=-0.25\r\n")
                .answer("*c,1234,1,500.000", "!010\r\n");
        ITERPSensor sensor = connect();

        assertEquals("Pressure Gain =1.0002\r\nPressure Offset=-0.25\r\n", sensor.setCalibrationSetPoint("1234", 2, 1000.5));
        try {
            sensor.setCalibrationSetPoint("1234", 1, 500);
            fail();
        } catch (TERPSException e) {
            // The error code is the reply text without its CR LF.
            assertEquals("!010", e.getErrorCode());
        }
        // Counted before the call with the invalid PIN, so the check below proves nothing was sent
        // for it.
        int sent = device.commands().size();
        try {
            // An 11-digit PIN is rejected as Invalid Inputs before any command goes out.
            sensor.setCalibrationSetPoint("12345678901", 1, 500);
            fail();
        } catch (TERPSException e) {
            assertEquals("Invalid Inputs", e.getError().getMessage());
        }
        assertEquals(sent, device.commands().size());
        assertFalse(device.commands().contains("*c,12345678901,1,500.000"));
    }
}
