package com.elvevan.terpsensor.channel;

/**
 * Different channel adapter offered by this API
 */
public enum ChannelType {
	/**
	 * Only USB is registered in ChannelAdapterFactory; the other values currently map to null.
	 */
	USB,
	WIFI,
	BLUETOOTH,
	DUMMY // Placeholder for other channels
}
