package com.elvevan.terpsensor.channel;

import android.content.Context;

import com.elvevan.terpsensor.driver.IDriverAdpater;

/**
 * Channel Adapter interface
 */

public interface IChannelAdapter {

	/**
	 * Driver interface to the device
	 */
	IDriverAdpater getDriver();

	/**
	 * Must be called before any other method, since the implementations delegate to this driver.
	 */
	void setDriver(IDriverAdpater driver);

	/**
	 * @return true if the adapter is connected to the driver
	 */
	boolean isConnected();

	/**
	 * Returns true once the port is open and configured.
	 */
	boolean connect(Context context, int portIndex);

	boolean disconnect();

	boolean sendData(String data);

	/**
	 * Returns the number of attached devices, not a list.
	 */
	int getConnectedDevicesList(Context context);

	String readData();

	/**
	 * Discards whatever the sensor has already queued.
	 */
	void cleanSensorBuffer();

}
