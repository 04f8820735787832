/*
 * Static helper that returns the count reported by the FTDI driver adapter's
 * getConnectedDevicesList for the given context; the private constructor prevents instances.
 */
package com.elvevan.usbterps.service;

import android.content.Context;

import com.elvevan.terpsensor.driver.DriverAdapterFactory;
import com.elvevan.terpsensor.driver.DriverType;

public class ManageDevices {


    private ManageDevices() {

    }

    public static int getPermittedDeviceCount(Context activityContext) {
        return DriverAdapterFactory.getDriverAdapter(DriverType.FTDI).getConnectedDevicesList(activityContext);
    }

}
