package com.elvevan.terpsensor.channel.config;

import com.elvevan.terpsensor.logger.DLog;
import com.ftdi.j2xx.FT_Device;

/**
 * Configuration for USB Channel Adapter
 */
public final class UsbConfig {

	private static final byte XON = 0x11; /* Resume transmission */

	private static final byte XOFF = 0x13; /* Pause transmission */
	private static final int baudRate = 9600;
	private static final byte stopBit = 1; /* 1:1stop bits, 2:2 stop bits */
	private static byte dataBit = 8; /* 8:8bit, 7: 7bit */
	private static byte parity = 0; /*
									 * 0: none, 1: odd, 2: even, 3: mark,4:
									 * space
									 */

	private UsbConfig() {

	}

	public static void setConfig(FT_Device ftDevice) {
		DLog.v("TT", "inside the set Config");
		// Leaves bit mode at its default before the line settings are applied.
		ftDevice.setBitMode((byte) 0, (byte) 0);
		// Resets the mutable fields so getComPortSetting reports the values just written to the
		// device.
		dataBit = 8;
		parity = 0;

		ftDevice.setBaudRate(baudRate);

		ftDevice.setDataCharacteristics(dataBit, stopBit, parity);
		// flow control with the XON/XOFF characters
		ftDevice.setFlowControl((short) 0x400, XON, XOFF);
	}

	/**
	 * Builds a summary such as "9600 8N1" from baud rate, data bits, parity letter and stop bits.
	 * An unknown parity code leaves the letter out, for example "9600 81".
	 */
	public static String getComPortSetting() {
		String sParity;

		switch (parity) {
		case 0:
			sParity = "N";
			break;
		case 1:
			sParity = "O";
			break;
		case 2:
			sParity = "E";
			break;
		case 3:
			sParity = "M";
			break;
		case 4:
			sParity = "S";
			break;
		default:
			sParity = "";
			break;
		}

		return baudRate + " " + dataBit + sParity + stopBit;
	}
}
