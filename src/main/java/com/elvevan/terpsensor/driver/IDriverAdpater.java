package com.elvevan.terpsensor.driver;

import android.content.Context;

/**
 * Driver interface that will be implemented by each device to be supported.
 */

public interface IDriverAdpater {
	/**
	 * A negative value is read as the device having gone away.
	 */
	int getQueueStatus();

	boolean isConnected();

	String readData();

	boolean sendData(String data);

	/**
	 * The FTDI implementation throws TERPSException when the port cannot be opened.
	 */
	boolean connect(Context context, int portIndex);

	boolean disconnect();

	int getConnectedDevicesList(Context context);
}
