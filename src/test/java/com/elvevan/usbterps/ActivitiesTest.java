/*
 * Smoke test that reads the activity list from the installed package's manifest and runs each
 * activity through setup and a main-looper idle, so any exception thrown while opening fails the
 * test.
 */
package com.elvevan.usbterps;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Every activity that the manifest declares opens without an exception.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOfTheManifestOpens() throws Exception {
        Host.prepare();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.elvevan.usbterps", PackageManager.GET_ACTIVITIES).activities;
        // Pins the manifest's count, so adding or removing an activity requires changing this
        // number too.
        assertEquals(14, activities.length);
        for (ActivityInfo info : activities) {
            // Printed so a failure names the activity that was being opened.
            System.out.println("opening " + info.name);
            Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(info.name);
            // DataLogExportsResult reads its date range from the extras
            Robolectric.buildActivity(activity, new Intent(RuntimeEnvironment.getApplication(), activity)
                    .putExtra("fromDate", 0L)).setup();
            // Runs the work posted during setup, so exceptions from posted tasks also fail the
            // test.
            ShadowLooper.idleMainLooper();
        }
    }
}
