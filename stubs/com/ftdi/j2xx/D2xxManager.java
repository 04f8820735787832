// Stand-in for the FTDI D2XX Android driver, which no reachable registry serves: it drives a device.
// It holds the devices that a test or the start example attaches; it talks to no USB hardware.
package com.ftdi.j2xx;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class D2xxManager {

    private static final D2xxManager instance = new D2xxManager();

    private static final List<FT_Device> attached = new ArrayList<>();

    public static class D2xxException extends Exception {
        public D2xxException(String message) {
            super(message);
        }
    }

    public static D2xxManager getInstance(Context context) throws D2xxException {
        return instance;
    }

    /** Plugs a device in; it is opened by its index in the order of attachment. */
    public static synchronized void attach(FT_Device device) {
        attached.add(device);
    }

    /** Unplugs a device: its handle closes and it leaves the list. */
    public static synchronized void detach(FT_Device device) {
        device.close();
        attached.remove(device);
    }

    /**
     * Counts only the devices given to attach, whereas the FTDI driver counts the FTDI devices
     * connected over USB.
     */
    public synchronized int createDeviceInfoList(Context context) {
        return attached.size();
    }

    public synchronized FT_Device openByIndex(Context context, int index) {
        if (index < 0 || index >= attached.size()) {
            return null;
        }
        FT_Device device = attached.get(index);
        device.open();
        return device;
    }
}
