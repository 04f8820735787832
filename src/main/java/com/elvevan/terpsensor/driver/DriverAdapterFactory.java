/*
 * Creates a new driver adapter on each call: FTDI gives an FTDI USB adapter, anything else is
 * logged.
 */
package com.elvevan.terpsensor.driver;

import com.elvevan.terpsensor.logger.DLog;

/**
 * Driver Factory - Factory pattern
 */
public class DriverAdapterFactory {
	private static final String lTag = DriverAdapterFactory.class.getName();

	private DriverAdapterFactory() {
	}

	public static IDriverAdpater getDriverAdapter(DriverType driverType) {
		IDriverAdpater driverAdapter = null;

		if (driverType == DriverType.FTDI) {
			driverAdapter = new FtdiUsbDriverAdapter();
		} else {
			DLog.v(lTag, "Could not find driver");
		}

		// A null type also ends here as null.
		return driverAdapter;
	}
}
