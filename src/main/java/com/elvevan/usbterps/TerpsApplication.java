/*
 * Keeps a static reference to the running Application and sets the IxveVioSurface runtime license
 * during start-up.
 */
package com.elvevan.usbterps;

import android.app.Application;

import com.elvevan.usbterps.logger.DLog;
import com.ixvevio.charting.visuals.IxveVioSurface;

/**
 * @className TerpsApplication.java
 * @description Provides a static instance of the application class
 */
public class TerpsApplication extends Application {

    private static final String TAG = TerpsApplication.class.getSimpleName();

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static TerpsApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        setUpIxveVioLicense();

    }

    /**
     * Set up the license for android application
     */
    private void setUpIxveVioLicense() {
        // Class-loading and native-link errors are caught separately from other exceptions; both
        // are only logged, so start-up goes on without a license.
        try {
            IxveVioSurface.setRuntimeLicenseKey("YOUR_IXVEVIO_LICENSE_KEY");
        } catch (NoClassDefFoundError | UnsatisfiedLinkError e) {
            DLog.e(TAG, "Error when setting the license at the time of unit testing with robolectric: " + e);
        } catch (Exception e) {
            DLog.e(TAG, "Error when setting the license" + e);
        }
    }

    public static TerpsApplication getInstance() {
        return sInstance;
    }
}
