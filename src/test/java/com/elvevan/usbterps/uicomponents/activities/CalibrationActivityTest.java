/*
 * Walks calibration through the app as a user would. A fake FTDI sensor is connected via
 * Host.startConnected, calibration is chosen from MainActivity's drawer, and the sensor's replies
 * to the two set-point commands are scripted in advance. The static helpers build that flow, read
 * a view's text, and enter an applied pressure. The test checks the gain and offset the screen
 * shows and the entry written to the configuration log.
 */
package com.elvevan.usbterps.uicomponents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.MainActivity;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Calibration as the user runs it: from the drawer of the main screen, with a connected sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {

    /**
     * An info line with serial 1234567, a range of 0.0 to 2000.0, a calibration date and a
     * firmware version. The calibration log entry later names this serial.
     */
    public static final String INFO =
            "TERPS,1234567,A,0,0.0,2000.0,15/03/2024,FW V1.3.0,1,1,2,0,0,USER,0,0,0,1,1234567,AB12\r\n";

    private final FT_Device sensor = new FT_Device()
            .answer("0:I", "1:1234567\r\n")
            .answer("1:I", INFO);

    @After
    public void detach() {
        D2xxManager.detach(sensor);
    }

    /** Connects the sensor and opens calibration from the drawer while readings stream. */
    public static CalibrationActivity openCalibration(FT_Device sensor) {
        // Main is paused before calibration is built and stopped after it, the order Android
        // follows when moving between two activities.
        ActivityController<MainActivity> main = Host.startConnected(sensor);
        NavigationView drawer = main.get().findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.nav_calibration, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        CalibrationActivity calibration = Robolectric.buildActivity(CalibrationActivity.class, intent).setup().get();
        main.stop();
        // Each poll sends one more reading, so readings keep arriving until the calibration screen
        // shows 1013.25.
        Host.waitFor(() -> {
            sensor.send("1013.25 mbar\r\n");
            return "1013.25".equals(text(calibration, R.id.txtv_current_pressure_reading));
        });
        return calibration;
    }

    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the view isn't in the layout, which lets waitFor poll for a view that
        // appears later.
        return view == null ? null : view.getText().toString();
    }

    public static void calibrate(CalibrationActivity calibration, String appliedPressure) {
        ((TextView) calibration.findViewById(R.id.etxt_actual_applied_pressure)).setText(appliedPressure);
        calibration.findViewById(R.id.btn_calibrate).performClick();
    }

    @Test
    public void twoSetPointsShowAndLogTheSensorsGainAndOffset() {
        // The sensor answers each set-point command. The first gets a bare line ending, and the
        // second gets the gain and offset lines the screen shows.
        sensor.answer("*c,187,1,1000.000", "\r\n")
                .answer("*c,187,2,1900.000", "Pressure Gain =1.000123\r\nPressure Offset=-0.0456\r\n");
        CalibrationActivity calibration = openCalibration(sensor);
        assertEquals(calibration.getString(R.string.title_set_point_one), text(calibration, R.id.txtv_set_point_title));

        // 1000 is sent as *c,187,1,1000.000, with three decimals. The title moving to set point
        // two marks that the sensor answered.
        calibrate(calibration, "1000");
        Host.waitFor(() -> calibration.getString(R.string.title_set_point_two).equals(text(calibration, R.id.txtv_set_point_title)));
        calibrate(calibration, "1900");
        // The gain view appears only once the second set point is answered.
        Host.waitFor(() -> calibration.findViewById(R.id.txtv_pressure_gain) != null);

        assertTrue(sensor.commands().contains("*c,187,1,1000.000"));
        assertEquals(calibration.getString(R.string.txtv_pressure_gain, "1.000123"), text(calibration, R.id.txtv_pressure_gain));
        assertEquals(calibration.getString(R.string.txtv_pressure_offset, "-0.0456"), text(calibration, R.id.txtv_pressure_offset));
        // The applied pressures are shown back with one decimal.
        assertEquals("1000.0", text(calibration, R.id.txtv_actual_input_left_first));
        assertEquals("1900.0", text(calibration, R.id.txtv_actual_input_left_second));
        // The configuration log is a JSON string in preferences, [] when empty. The message
        // argument prints the whole log if the check fails.
        String log = TerpsPreferenceManager.getInstance(calibration).getString("KEY_CONFIG_LOGGING", "[]");
        assertTrue(log, log.contains("EVENT_CALIBRATION") && log.contains("Sensor SN: 1234567"));
    }
}
