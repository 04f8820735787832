/*
 * Runs the app end to end under Robolectric and checks that readings are stored at the interval
 * picked in Settings. Host.startConnected brings MainActivity up with a scripted USB device that
 * is already streaming. The test then opens SettingsActivity from the navigation drawer and
 * changes the logging interval from one minute to one second. After returning, it pushes two
 * readings through the device, with one second of looper time after each. It then reads the rows
 * back on the database executor. The pause, stop and restart calls on the main activity follow the
 * lifecycle Android gives it while another activity covers it.
 */
package com.elvevan.usbterps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elvevan.usbterps.data.AppDatabase;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.uicomponents.activities.SettingsActivity;
import com.elvevan.usbterps.uicomponents.dailogfragments.AlertDialogFragment;
import com.elvevan.usbterps.utils.AppExecutors;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Streamed readings end up in the database at the logging interval chosen in Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLoggingTest {

    private final FT_Device sensor = new FT_Device().answer("0:I", "1:1234567\r\n").answer("1:I",
            "TERPS,1234567,A,0,0.0,2000.0,15/03/2024,FW V1.3.0,1,1,2,0,0,USER,0,0,0,1,1234567,AB12\r\n");

    private ActivityController<MainActivity> controller;

    @After
    public void detach() {
        // D2xxManager is used through static calls, so the device is detached after every test to
        // keep it out of later tests in the same process.
        D2xxManager.detach(sensor);
    }

    @Test
    public void readingsAreSavedEverySecondOnceChosenInSettings() throws Exception {
        // the user has let the measurements tab look for a location, which this host cannot give
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Host.startConnected(sensor);
        MainActivity main = controller.get();
        // Waiting for the tabs means setup is done and the measurements screen is in place before
        // the drawer menu is used.
        Host.waitFor(() -> main.findViewById(R.id.tabs).isShown());

        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Robolectric does not move the covered activity on its own, so it is paused and stopped
        // by hand; the restart below then takes it through onRestart, onStart and onResume.
        controller.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling lets the warning dialog fragment be committed; without this, findFragmentByTag
        // returns null.
        ShadowLooper.idleMainLooper();
        DialogFragment warning = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        // The warning is dismissed before the interval buttons are used; one minute is the
        // preselected choice, as the next check shows.
        warning.requireDialog().findViewById(R.id.btn_alert_ok).performClick();
        assertTrue(((RadioButton) settings.findViewById(R.id.rbtn_1_minute)).isChecked());
        settings.findViewById(R.id.rbtn_1_second).performClick();
        settings.findViewById(R.id.btn_apply).performClick();
        // Apply both stores the choice and finishes Settings.
        assertTrue(settings.isFinishing());
        TerpsPreferenceManager preferences = TerpsPreferenceManager.getInstance(main);
        // The one-second button stores the int 1 under this key.
        assertEquals(1, preferences.getInt("KEY_LOGGING_INTERVAL", 0));
        // The configuration log is a JSON array kept in preferences: connecting added the first
        // entry and the setting change the second, in that order.
        JSONArray log = new JSONArray(preferences.getString("KEY_CONFIG_LOGGING"));
        assertEquals(2, log.length());
        assertEquals("EVENT_CONNECTED", log.getJSONObject(0).getString("event"));
        assertEquals("EVENT_SETTING_CHANGED", log.getJSONObject(1).getString("event"));
        controller.restart().start().resume();

        TextView reading = main.findViewById(R.id.tv_pressureReading);
        // Each reading is waited for on screen before the clock moves one second, so a full
        // interval passes between the two and each is saved once.
        for (String line : new String[]{"1001.00", "1002.00"}) {
            sensor.send(line + " mbar\r\n");
            Host.waitFor(() -> reading.getText().toString().equals(line));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        // The query runs on the database executor while the test blocks on the future; dates from
        // 0 to Long.MAX_VALUE with offset 0 take the first page of rows for this serial.
        List<MeasurementReadingDTO> rows = AppExecutors.getInstance().getDbIO().submit(() ->
                AppDatabase.getTerpsDatabase(main).measurementReadingDAO().readDataChunksWithSerialNo(
                        new Date(0), new Date(Long.MAX_VALUE), "1234567", 0)).get();
        assertEquals(2, rows.size());
        assertEquals(1001.0, rows.get(0).getPressure(), 0);
        assertEquals(1002.0, rows.get(1).getPressure(), 0);
        MeasurementReadingDTO row = rows.get(1);
        // QFE equals the measured 1002 hPa; QNH is -1, and because the host gives no location, the
        // city is the unknown-city string and the latitude is null.
        assertEquals(1002.0, row.getQfe_hPa(), 1e-9);
        assertEquals(94.071, row.getMsl_height(), 0.001);
        assertEquals(-1.0, row.getQnh_hPa(), 0);
        assertEquals(main.getString(R.string.unknown_city), row.getCityName());
        assertNull(row.getLocation_latitude());
        // Rows come back in saving order, which the later second timestamp confirms.
        assertTrue(row.getTimestamp().after(rows.get(0).getTimestamp()));
    }
}
