/*
 * Drives the set point step of CalibrationActivity against a device that answers commands with
 * fixed replies, using helpers from CalibrationActivityTest to open the screen, tap Calibrate and
 * read text. One test checks that bad applied pressures are stopped before any calibration command
 * reaches the sensor, and that Back asks for confirmation. The other follows error replies to set
 * point 1 through the pin dialog and into the error dialog.
 */
package com.elvevan.usbterps.uicomponents.fragments;

import static com.elvevan.usbterps.uicomponents.activities.CalibrationActivityTest.calibrate;
import static com.elvevan.usbterps.uicomponents.activities.CalibrationActivityTest.openCalibration;
import static com.elvevan.usbterps.uicomponents.activities.CalibrationActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.uicomponents.activities.CalibrationActivity;
import com.elvevan.usbterps.uicomponents.activities.CalibrationActivityTest;
import com.elvevan.usbterps.uicomponents.dailogfragments.AlertDialogFragment;
import com.elvevan.usbterps.uicomponents.dailogfragments.RequestPinDialogFragment;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The set point step's guards and the sensor's error replies to set point 1.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationSetPointFragmentTest {

    /**
     * Each answer pairs a command with the reply the device gives. Every test gets these two
     * replies, and the second test chains further answer calls for its calibration commands.
     */
    private final FT_Device sensor = new FT_Device()
            .answer("0:I", "1:1234567\r\n")
            .answer("1:I", CalibrationActivityTest.INFO);

    @After
    public void detach() {
        // Detaching closes the device and removes it from D2xxManager's static list, so no later
        // test finds it.
        D2xxManager.detach(sensor);
    }

    /** The snackbar shown after a tap on Calibrate, once the previous one has gone. */
    private static String snackbarAfterCalibrate(CalibrationActivity calibration, String appliedPressure) {
        calibrate(calibration, appliedPressure);
        // One second lets the snackbar appear. The further three seconds let it time out, so the
        // next call reads its own snackbar and not this one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String shown = text(calibration, com.google.android.material.R.id.snackbar_text);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return shown;
    }

    private static Dialog dialog(CalibrationActivity calibration, String tag) {
        DialogFragment fragment = (DialogFragment) calibration.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has the tag, which lets Host.waitFor poll for a dialog
        // that has not appeared yet.
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void appliedPressureMustBeANumberWithinTheSensorsRangeAndBackAsksFirst() {
        CalibrationActivity calibration = openCalibration(sensor);
        String outOfRange = calibration.getString(R.string.error_message_valid_pressure_range);

        assertEquals("Applied pressure should not be empty.", snackbarAfterCalibrate(calibration, ""));
        assertEquals(outOfRange, snackbarAfterCalibrate(calibration, "-12"));
        assertEquals(outOfRange, snackbarAfterCalibrate(calibration, "2000.5"));
        // Invalid input must never produce a *c command; the list of sent commands becomes the
        // failure message.
        assertFalse(sensor.commands().toString(), sensor.commands().toString().contains("*c"));

        // Back shows a confirmation alert instead of finishing, and only that alert's OK button
        // finishes the activity.
        calibration.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(calibration.isFinishing());
        dialog(calibration, AlertDialogFragment.TAG).findViewById(R.id.btn_alert_ok).performClick();
        assertTrue(calibration.isFinishing());
    }

    @Test
    public void missingPinAsksForOneAndRetriesWithItWhileOtherErrorsShowTheErrorDialog() {
        // The first *c carries 187 and gets !010, which opens the pin dialog. The resend with the
        // typed pin 4321 gets !013, which goes to the error dialog instead. The applied pressure 5
        // is sent as 5.000.
        sensor.answer("*c,187,1,5.000", "!010\r\n").answer("*c,4321,1,5.000", "!013\r\n");
        CalibrationActivity calibration = openCalibration(sensor);

        calibrate(calibration, "5"); // one digit
        Host.waitFor(() -> dialog(calibration, RequestPinDialogFragment.TAG) != null);
        Dialog pinDialog = dialog(calibration, RequestPinDialogFragment.TAG);
        assertEquals("!010", ((TextView) pinDialog.findViewById(R.id.txtv_error_code)).getText().toString());
        EditText pin = pinDialog.findViewById(R.id.etxt_pin);
        View ok = pinDialog.findViewById(R.id.btn_ok_pin);
        ok.performClick();
        // String.valueOf turns a missing error into "null", so the check fails on the text rather
        // than with an exception.
        assertEquals("Please enter pin number.", String.valueOf(pin.getError()));
        pin.setText("12a4");
        ok.performClick();
        assertEquals("Please enter valid pin number.", String.valueOf(pin.getError()));
        assertTrue(pinDialog.isShowing());

        pin.setText("4321");
        ok.performClick();
        // The error dialog appears only after the reply to the resent command is handled, so the
        // test waits for it rather than asserting at once.
        Host.waitFor(() -> dialog(calibration, "error") != null);
        assertTrue(sensor.commands().contains("*c,4321,1,5.000"));
        assertNull(dialog(calibration, RequestPinDialogFragment.TAG));
        assertEquals("!013", ((TextView) dialog(calibration, "error").findViewById(R.id.txt_Errorcode)).getText().toString());
        // The title still names set point one, so the error reply did not move the screen on to
        // the next step.
        assertEquals(calibration.getString(R.string.title_set_point_one), text(calibration, R.id.txtv_set_point_title));
    }
}
