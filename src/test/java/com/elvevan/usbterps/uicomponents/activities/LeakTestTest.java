/*
 * Covers the leak test from the drawer through input, wait and test countdowns, result, abort and
 * detach. A fake FT_Device answers the app's queries, and its send calls feed pressure lines as if
 * the sensor streamed them. ShadowLooper.idleMainLooper with a duration advances the paused main
 * looper's clock, so minute-long countdowns run at once. The device is detached after every test.
 * Local helpers build the input screen, open the next started screen, and read texts, field errors
 * and the timer ring's colour filter.
 */
package com.elvevan.usbterps.uicomponents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.MainActivity;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.uicomponents.CircularTimer;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Leak test: input, wait and test countdowns on the live pressure, result, abort and detach.
 */
@RunWith(RobolectricTestRunner.class)
public class LeakTestTest {

    /**
     * The answer calls set fixed replies to two queries. The serial in them is the one the app
     * connects to.
     */
    private final FT_Device sensor = new FT_Device().answer("0:I", "1:1234567\r\n").answer("1:I",
            "TERPS,1234567,A,0,0.0,2000.0,15/03/2024,FW V1.3.0,1,1,2,0,0,USER,0,0,0,1,1234567,AB12\r\n");

    @After
    public void unplug() {
        // Runs after every test, so no test leaves a device attached for the next.
        D2xxManager.detach(sensor);
    }

    @Test
    public void leakTestFromTheDrawerInTheChosenUnit() {
        ActivityController<MainActivity> main = Host.startConnected(sensor);
        ((Spinner) main.get().findViewById(R.id.spinner_pressureUnits)).setSelection(4); // kPa
        ShadowLooper.idleMainLooper();
        ((NavigationView) main.get().findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.nav_leakTest, 0);
        LeakTestInputActivity input = next(main.get(), LeakTestInputActivity.class);
        // The main screen is paused and stopped, as it would be under the input screen.
        main.pause().stop();
        ((EditText) input.findViewById(R.id.tv_edit_test_time_text)).setText("1");
        ((EditText) input.findViewById(R.id.tv_edit_wait_time_text)).setText("1");
        input.findViewById(R.id.btn_next).performClick();
        LeakTestMainActivity leakTest = next(input, LeakTestMainActivity.class);
        assertEquals("kPa", text(leakTest, R.id.tv_pressureUnit));

        sensor.send("1000.00 mbar\r\n");
        // 1000.00 mbar is 100 kPa, shown with three decimals.
        Host.waitFor(() -> text(leakTest, R.id.tv_pressureReading).equals("100.000"));
        leakTest.findViewById(R.id.btn_start).performClick();
        assertTimerColour(leakTest, R.color.wait_time_indicator);
        // Sixty simulated seconds use up the one-minute wait, so the ring switches to the test
        // colour.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTimerColour(leakTest, R.color.test_time_indicator);
        sensor.send("998.50 mbar\r\n");
        Host.waitFor(() -> text(leakTest, R.id.tv_pressureReading).equals("99.850"));
        // Another minute ends the test countdown, which starts the result screen.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);

        LeakTestResultActivity result = next(leakTest, LeakTestResultActivity.class);
        assertEquals("100.000 kPa", text(result, R.id.tv_first_pressure_value));
        assertEquals("99.850  kPa", text(result, R.id.tv_last_pressure_value));
        assertEquals("1 min", text(result, R.id.tv_test_time_duration_value));
        // The leak is the first pressure minus the last, over the test minutes: (100.000 - 99.850)
        // / 1 = 0.150 kPa per minute.
        assertEquals("0.150  kPa/ min", text(result, R.id.tv_computedLeak_Value));
        result.findViewById(R.id.btn_closeLeakTestResults).performClick();
        next(result, MainActivity.class);
    }

    @Test
    public void inputOutsideItsRangeOrNotANumberGetsAnError() {
        Host.prepare();
        String testError = "Enter a test time from 1 to 60 minutes.";
        String waitError = "Enter a wait time from 1 to 10 minutes.";
        // The test time must be from 1 to 60 and the wait time from 1 to 10. Blank, non-numeric
        // and negative text is refused. A null in a case means that field must show no error.
        String[][] cases = {{"0", "11", testError, waitError}, {"61", "0", testError, waitError},
                {"", "x", testError, waitError}, {"60", "-1", null, waitError}, {"-1", "10", testError, null}};
        for (String[] c : cases) {
            LeakTestInputActivity input = input(c[0], c[1]);
            assertEquals(c[2], error(input, R.id.tv_edit_test_time_text));
            assertEquals(c[3], error(input, R.id.tv_edit_wait_time_text));
            assertNull(shadowOf(input).getNextStartedActivity());
        }
        // 60 and 10 are the upper bounds and are accepted. They reach the main screen as int
        // extras.
        Intent started = shadowOf(input("60", "10")).getNextStartedActivity();
        assertEquals(60, started.getIntExtra("testTime", 0));
        assertEquals(10, started.getIntExtra("waitTime", 0));
    }

    @Test
    public void circularTimerTakesAtMostAnHourAndTellsOnlyWhenItRunsOut() {
        CircularTimer timer = new CircularTimer(RuntimeEnvironment.getApplication());
        // 3601 seconds is refused with an exception, while 3600, exactly one hour, is accepted
        // below.
        assertThrows(IllegalArgumentException.class, () -> timer.setMaxTimeInSeconds(3601));
        int[] finished = {0};
        timer.setOnFinishedListener(() -> finished[0]++);
        timer.setMaxTimeInSeconds(3600);
        timer.startTimer();
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        // Half of 3600 seconds has passed, so 30 minutes remain and the ring's progress is 50.
        assertEquals("30", ((TextView) timer.findViewById(R.id.tv_remaining_minutes)).getText().toString());
        assertEquals(50, ((ProgressBar) timer.findViewById(R.id.progressBar_circular)).getProgress());
        timer.stopTimer();
        // While stopped, 31 minutes pass with no call to the listener, so stopping also holds back
        // the finish.
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        assertEquals(0, finished[0]);
        // Restarting from the remaining seconds finishes after the other 30 minutes, and the
        // listener is called once.
        timer.startTimer(timer.getRemainingSeconds());
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        assertEquals(1, finished[0]);

        // a layout's time is the full time of a start
        CircularTimer inflated = new CircularTimer(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.maxTime, "60").build());
        inflated.setOnFinishedListener(() -> finished[0]++);
        inflated.startTimer();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(1, finished[0]);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(2, finished[0]);
    }

    @Test
    public void resultGivesTheLeakRatePerMinuteOrAborted() {
        Host.prepare();
        LeakTestResultActivity result = result(new Intent().putExtra("leakTestStatus", true)
                .putExtra("initialReading", 1000.0).putExtra("finalReading", 998.5)
                .putExtra("testTime", 5).putExtra("selectedUnitDisplayValue", "mbar"));
        // The rate is (1000.0 - 998.5) / 5 = 0.30 mbar per minute, with two decimals for mbar
        // where kPa showed three.
        assertEquals("0.30  mbar/ min", text(result, R.id.tv_computedLeak_Value));
        assertEquals("5 min", text(result, R.id.tv_test_time_duration_value));

        // A false status gives the aborted header and "---" in place of a rate, even when testTime
        // is given.
        result = result(new Intent().putExtra("leakTestStatus", false).putExtra("testTime", 5));
        assertEquals("Leak test aborted", text(result, R.id.tv_leak_test_header));
        assertEquals("---", text(result, R.id.tv_computedLeak_Value));
    }

    @Test
    public void abortBackAndDetachDuringACountdown() {
        // Connects the sensor, then pauses and stops the main screen before the leak test screens
        // are built.
        Host.startConnected(sensor).pause().stop();
        LeakTestMainActivity leakTest = leakTest();
        leakTest.findViewById(R.id.btn_start).performClick();
        leakTest.findViewById(R.id.btn_back_leaktest).performClick();
        // Back during a countdown does not leave the screen. It shows a toast with its own custom
        // view instead.
        assertFalse(leakTest.isFinishing());
        assertEquals(R.id.leaktest_warning_toast_container, ShadowToast.getLatestToast().getView().getId());
        leakTest.findViewById(R.id.btn_cancel_LeakTestMain).performClick(); // Abort
        assertEquals("Leak test aborted", text(next(leakTest, LeakTestResultActivity.class), R.id.tv_leak_test_header));

        LeakTestMainActivity detached = leakTest();
        detached.findViewById(R.id.btn_start).performClick();
        // 61 seconds pass the one-minute wait, so the detach lands in the test countdown.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS); // into the test countdown
        D2xxManager.detach(sensor);
        // The detach broadcast is sent by hand to the running screen, after the device has been
        // removed.
        detached.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        ShadowLooper.idleMainLooper();
        LeakTestResultActivity result = next(detached, LeakTestResultActivity.class);
        assertEquals("Leak test aborted", text(result, R.id.tv_leak_test_header));

        // A leak test opened with no device shows "Disconnected" and hides its button group,
        // whether it is gone or invisible.
        LeakTestMainActivity disconnected = leakTest();
        assertEquals("Disconnected", text(disconnected, R.id.tv_test_progress_text));
        assertTrue(disconnected.findViewById(R.id.leakTest_btnGrpLayout).getVisibility() != View.VISIBLE);
    }

    /** Opens the activity that the given one started last. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Fails on getComponent when the given activity started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Builds a fresh input screen, enters both times and taps next. Callers then read the field
     * errors or the started intent.
     */
    private static LeakTestInputActivity input(String testTime, String waitTime) {
        LeakTestInputActivity input = Robolectric.buildActivity(LeakTestInputActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.tv_edit_test_time_text)).setText(testTime);
        ((EditText) input.findViewById(R.id.tv_edit_wait_time_text)).setText(waitTime);
        input.findViewById(R.id.btn_next).performClick();
        return input;
    }

    private static LeakTestMainActivity leakTest() {
        // Uses a one-minute wait and a one-minute test.
        return next(input("1", "1"), LeakTestMainActivity.class);
    }

    private static LeakTestResultActivity result(Intent extras) {
        return Robolectric.buildActivity(LeakTestResultActivity.class, extras).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Null means the field was accepted, which the null entries in the cases compare against.
        return error == null ? null : error.toString();
    }

    private static void assertTimerColour(Activity activity, int colour) {
        // The ring's progress layer is a DrawableWrapper. The colour is the SRC_IN filter on its
        // inner drawable, and PorterDuffColorFilter equality compares both colour and mode.
        LayerDrawable ring = (LayerDrawable) ((ProgressBar) activity.findViewById(R.id.progressBar_circular)).getProgressDrawable();
        assertEquals(new PorterDuffColorFilter(activity.getColor(colour), PorterDuff.Mode.SRC_IN),
                ((DrawableWrapper) ring.findDrawableByLayerId(android.R.id.progress)).getDrawable().getColorFilter());
    }
}
