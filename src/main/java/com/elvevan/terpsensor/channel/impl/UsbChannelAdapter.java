/*
 * Forwards each channel call unchanged to the driver given through setDriver, so setDriver must
 * run before any other call or it fails on a null driver.
 */
package com.elvevan.terpsensor.channel.impl;

import android.content.Context;

import com.elvevan.terpsensor.channel.IChannelAdapter;
import com.elvevan.terpsensor.driver.IDriverAdpater;

public class UsbChannelAdapter implements IChannelAdapter {

	private IDriverAdpater usbDriver;

	@Override
	public boolean isConnected() {
		return usbDriver.isConnected();
	}

	public String readData() {
		return usbDriver.readData();
	}

	@Override
	public boolean sendData(String data) {
		return usbDriver.sendData(data);
	}

	@Override
	public boolean connect(Context context, int portIndex) {
		return usbDriver.connect(context, portIndex);
	}

	@Override
	public boolean disconnect() {
		return usbDriver.disconnect();
	}

	@Override
	public int getConnectedDevicesList(Context context) {
		return usbDriver.getConnectedDevicesList(context);
	}

	@Override
	public void cleanSensorBuffer() {
		// Read any existing data from the sensor to remove the noise
		readData();
	}

	@Override
	public IDriverAdpater getDriver() {
		return usbDriver;
	}

	/**
	 * The factory hands out this one shared instance, so replacing the driver here changes it for
	 * every caller.
	 */
	public void setDriver(IDriverAdpater driver) {
		usbDriver = driver;
	}

}
