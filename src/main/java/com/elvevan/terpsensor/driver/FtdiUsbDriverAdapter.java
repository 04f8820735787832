package com.elvevan.terpsensor.driver;

import android.content.Context;

import com.elvevan.terpsensor.TerpsUtil;
import com.elvevan.terpsensor.channel.config.UsbConfig;
import com.elvevan.terpsensor.exception.TERPSException;
import com.elvevan.terpsensor.logger.DLog;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.util.concurrent.locks.ReentrantLock;

/**
 * FTDI Driver Adapter - This class acts as a wrapper for the third party driver
 * package
 */
public class FtdiUsbDriverAdapter implements IDriverAdpater {

	private static final String endCommandIdentifier = "\r";

	private static final int SEND_COMMAND_WAIT_TIME = 100;

	public enum DeviceStatus {
		DEV_NOT_CONNECT,
		DEV_NOT_CONFIG,
		DEV_CONFIG
	}

	/**
	 * Shared by all instances and assigned only by getConnectedDevicesList. That call must run
	 * before connect, because openDevice uses this field.
	 */
	private static D2xxManager ftD2xx = null;
	private FT_Device ftDev;
	/**
	 * Guards readData so concurrent reads don't split one queued response.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	private boolean uart_configured = false;

	private int DevCount = -1;
	private int currentPortIndex = -1;
	private final String lTag = FtdiUsbDriverAdapter.class.getName();

	public int getQueueStatus() {
		return ftDev.getQueueStatus();
	}

	public FtdiUsbDriverAdapter() {

	}

	private static boolean getConnectionInstance(Context context) {
		boolean initInstance = true;
		try {
			ftD2xx = D2xxManager.getInstance(context);
		} catch (D2xxManager.D2xxException ex) {
			DLog.e("FTDI_HT", "getInstance fail!!");
			initInstance = false;
		}
		return initInstance;
	}

	/**
	 * Open but unconfigured means connect still has to apply UsbConfig.
	 */
	private DeviceStatus checkDevice() {
		if (ftDev != null && ftDev.isOpen()) {
			if (!uart_configured) {
				return DeviceStatus.DEV_NOT_CONFIG;
			} else {
				return DeviceStatus.DEV_CONFIG;
			}
		}

		return DeviceStatus.DEV_NOT_CONNECT;
	}

	@Override
	public boolean isConnected() {
		return ftDev != null && ftDev.isOpen();
	}

	@Override
	public String readData() {
		String finalData = null;
		DLog.v(lTag, "Read Data method initiation..");

		// added some wait time
		TerpsUtil.waitFor(200);

		lock.lock();
		byte[] readData;

		// The FTDI queue status is the number of bytes waiting; a negative value, or no device
		// opened yet, is treated as a lost device.
		int readCount = ftDev != null ? ftDev.getQueueStatus() : -1;
		DLog.v(lTag, "Readcount " + readCount);

		if (readCount >= 0) {
			readData = new byte[readCount];
		} else {
			// Released before throwing so later reads are not blocked.
			lock.unlock();
			throw new TERPSException(new Error("Sensor Disconnected"));
		}

		// Reads exactly the queued byte count, so an empty queue yields an empty string.
		ftDev.read(readData, readCount);
		DLog.v(lTag, "length of response " + readCount);

		finalData = new String(readData);
		lock.unlock();
		if (finalData != null) {
			DLog.v(lTag, "In the Thread final response " + finalData);
		}
		return finalData;

	}

	@Override
	public boolean sendData(String data) {
		boolean response = false;
		String finalStr = data;
		// The sensor expects each command terminated by a carriage return. Empty input still sends
		// one byte, "\r".
		finalStr += endCommandIdentifier;
		DLog.v(lTag, "send data final data " + finalStr);
		byte[] cmd = finalStr.getBytes();
		if (ftDev != null) {
			if (ftDev.isOpen() && cmd.length > 0) {
				int writeLen = ftDev.write(cmd, cmd.length);
				if (cmd.length > 0 && writeLen > 0) {
					// Pauses after a write so the sensor can begin responding before the next
					// call.
					TerpsUtil.waitFor(SEND_COMMAND_WAIT_TIME);
					response = true;
				}
			} else {
				DLog.e(lTag, "Device is not Open");
			}
		} else {
			DLog.e(lTag, "send Data: device is null");
		}
		return response;
	}

	/**
	 * This will open the connected device for the specified port number.
	 */
	private FT_Device openDevice(Context context, int portIndex) {

		FT_Device openDevice = null;
		int openedIndex = 0;
		// An index beyond DevCount falls back to port 0.
		if (portIndex + 1 > DevCount) {
			portIndex = 0;
		}

		// Reuses the open handle when the same port is requested again.
		if (currentPortIndex == portIndex && ftDev != null && ftDev.isOpen()) {
			DLog.v(lTag, "Device is already Open !");
			return ftDev;

		} else {
			if (ftDev == null) {
				DLog.v(lTag, "Device Found null !");
				openDevice = ftD2xx.openByIndex(context, portIndex);
				openedIndex = portIndex;
			} else {
				DLog.v(lTag, "Do we have the port number " + portIndex);
				// The handle of the port opened before is closed first.
				ftDev.close();
				openDevice = ftD2xx.openByIndex(context, portIndex);
				openedIndex = portIndex;
			}
			ftDev = openDevice;
			// A newly opened handle has none of the UART settings yet.
			uart_configured = false;
		}

		if (ftDev == null) {
			throw new TERPSException(new Error("Could not connect.."), TERPSException.GENERIC_ERROR);
		}

		// remember the opened port if the device is open
		if (ftDev.isOpen()) {
			currentPortIndex = openedIndex;
		}
		return ftDev;
	}

	/**
	 * This will establish a connection for the specified port for the connected
	 * device
	 */
	@Override
	public boolean connect(Context context, int portIndex) {

		boolean response = false;
		// Open the device for the specified portNumber
		FT_Device openedDevice = openDevice(context, portIndex);

		if (openedDevice != null) {
			// Configures the UART only when the flag shows it has not been done yet.
			if (checkDevice() == DeviceStatus.DEV_NOT_CONFIG) {
				// Configure the parameters required for communication
				// with
				// the sensor
				UsbConfig.setConfig(ftDev);
				uart_configured = true;
			}
			response = true;
		} else {
			DLog.v(lTag, "Device is not open !");
		}
		return response;
	}

	@Override
	public boolean disconnect() {
		boolean result = false;
		// Cleared so the next connect opens the device again rather than reusing the old port.
		DevCount = -1;
		currentPortIndex = -1;
		DLog.i(lTag, "inside disconnect method");

		// Short pause before closing the handle.
		TerpsUtil.waitFor(50);
		if (ftDev != null) {
			if (ftDev.isOpen()) {
				ftDev.close();
				result = true;
			} else {
				DLog.e(lTag, "Disconnect: Device is not Open");
			}
		} else {
			DLog.e(lTag, "Disconnect: Device is null!");
		}
		return result;

	}

	/**
	 * This method will look for any connected devices on the USB of the android
	 * device
	 */
	@Override
	public int getConnectedDevicesList(Context context) {
		// Returns 0 when the D2xx manager cannot be obtained; otherwise returns the attached FTDI
		// device count.
		DevCount = getConnectionInstance(context) ? ftD2xx.createDeviceInfoList(context) : 0;
		return DevCount;
	}
}
