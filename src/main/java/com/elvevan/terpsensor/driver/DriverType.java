package com.elvevan.terpsensor.driver;

/**
 * Type of the driver to be used - Enum
 */
public enum DriverType {
	/**
	 * The only type DriverAdapterFactory can build.
	 */
	FTDI
}
