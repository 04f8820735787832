/*
 * End-to-end Robolectric tests of MainActivity with an FT_Device attached. Each test prepares the
 * app through Host.prepare, sets up the sensor's info replies with sensor(), and steps through the
 * terms screen, the security warning and the confirmation alert. It then checks the views, the
 * notification, the stored log and the commands the device received. dialogAfter and next advance
 * one step by waiting for the next new dialog or started activity, so each step works only if the
 * previous one left the screen in the expected state. commandsAfterInfo isolates what was sent
 * after the last info request, which is where a reset shows up.
 */
package com.elvevan.usbterps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elvevan.usbterps.uicomponents.activities.TermsConditions;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Start, terms and connecting a sensor, as a user runs them from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectSensorTest {

    /**
     * The five commands of a reset at address 1, the same sequence TerpSensorTest expects from
     * resetSensorToDefault.
     */
    private static final List<String> RESET = Arrays.asList("1:U,0", "1:N,0", "1:Q,2", "1:*A,1", "1:N,0");

    private FT_Device sensor = new FT_Device();

    @After
    public void unplug() {
        D2xxManager.detach(sensor);
    }

    @Test
    public void firstStartAcceptsTheTermsConnectsShowsTheSensorDetailsAndUnplugs() throws JSONException {
        Application app = Host.prepare();
        // Assigning inside the call keeps the field pointing at the attached device for
        // commandsAfterInfo and unplug.
        D2xxManager.attach(sensor = sensor("15/03/2024", "FW V1.3.0"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.elvevan.usbterps");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();

        // Starts the terms screen from the intent MainActivity launched, then stops MainActivity
        // as Android would while another activity is on top.
        TermsConditions terms = Robolectric.buildActivity(TermsConditions.class, next(main.get())).setup().get();
        main.pause().stop();
        String text = text(terms, R.id.license_text);
        assertTrue(text, text.startsWith("Terms of use.") && text.contains("closes.\n\nThe app is provided"));
        terms.findViewById(R.id.btn_accept_terms).performClick();
        assertTrue(terms.isFinishing());
        // Returning to MainActivity after accepting brings up the security warning, and the dialog
        // after it is the alert whose positive button leads to the connection.
        main.restart().resume();

        // null: any showing dialog counts as the next one.
        Dialog warning = dialogAfter(null);
        warning.findViewById(R.id.btn_sec_wrn_ok).performClick();
        ((AlertDialog) dialogAfter(warning)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> text(main.get(), R.id.tv_serialNumber).equals("1234567"));
        // A sensor seen for the first time is reset after the user accepts, so the reset commands
        // follow the info request.
        assertEquals(RESET, commandsAfterInfo());
        // The range text combines the 0.0 and 2000.0 fields of the info reply with the sensor's
        // unit name.
        assertEquals("0.0 to 2000.0 mbar", text(main.get(), R.id.tv_pressureRange));
        assertEquals("FW V1.3.0", text(main.get(), R.id.tv_firmwareVersion));
        assertEquals("9600 8N1", text(main.get(), R.id.tv_comPortSetting));
        assertEquals("15/03/2024", text(main.get(), R.id.tv_calibrationDate));
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("TERPS sensor connected", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification carries the foreground-service flag, so the connection runs in a
        // foreground service.
        assertTrue((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        // A pressure line pushed from the device reaches the reading view as the bare number.
        sensor.send("1013.25 mbar\r\n");
        Host.waitFor(() -> text(main.get(), R.id.tv_pressureReading).equals("1013.25"));

        D2xxManager.detach(sensor);
        // The broadcast is sent by hand after detaching, the way the system announces an unplug.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        ShadowLooper.idleMainLooper();
        assertEquals("Sensor Disconnected", ShadowToast.getTextOfLatestToast());
        assertEquals("Disconnected", text(main.get(), R.id.tv_compatibilityProgressInfo));
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.view_pager_container).getVisibility());
        // The log is a JSON array stored in the app's preferences under KEY_CONFIG_LOGGING, one
        // object per event in order: connect, then disconnect.
        JSONArray log = new JSONArray(TerpsPreferenceManager.getInstance(app).getString("KEY_CONFIG_LOGGING"));
        assertEquals(2, log.length());
        assertEquals("EVENT_CONNECTED", log.getJSONObject(0).getString("event"));
        assertEquals("EVENT_DISCONNECTED", log.getJSONObject(1).getString("event"));
    }

    @Test
    public void rejectingTheTermsClosesTheAppAndAnAgreementInTheOldPreferencesIsKept() {
        Application app = Host.prepare();
        TermsConditions terms = Robolectric.buildActivity(TermsConditions.class).setup().get();
        terms.findViewById(R.id.btn_reject_terms).performClick();
        assertTrue(terms.isFinishing());
        // Rejecting stores no agreement in the app's own preferences.
        assertFalse(TerpsPreferenceManager.getInstance(app).getBoolean("agreed"));

        // An agreement found only in the default preferences is honoured at start, so MainActivity
        // starts no activity of the app and the terms screen is skipped.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("agreed", true).commit();
        assertNull(next(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void aStoredSensorIsResetWithoutAskingAndAnOldCalibrationWarns() {
        // four security warnings accepted before: the one of this first connection is the last
        TerpsPreferenceManager.getInstance(Host.prepare()).put("WarningPopUp", 4);
        sensor = sensor("15/03/2015", "FW V1.3.0");
        ActivityController<MainActivity> main = Host.startConnected(sensor); // stored on Accept
        Host.waitFor(() -> text(main.get(), R.id.tv_serialNumber).equals("1234567")); // reset done
        D2xxManager.detach(sensor);
        main.get().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        ShadowLooper.idleMainLooper();
        // Remembered so the calibration warning of the next connection can be told apart from the
        // dialogs of the first.
        Dialog before = ShadowDialog.getLatestDialog();

        // The same serial attached again, still with a calibration date long past.
        D2xxManager.attach(sensor = sensor("15/03/2015", "FW V1.3.0"));
        // Pausing and resuming is what makes MainActivity pick up the newly attached device here.
        main.pause().resume();
        Dialog calibration = dialogAfter(before);
        // The old-calibration warning is recognised by its button id.
        assertNotNull(calibration.findViewById(R.id.btn_wrndialog));
        Host.waitFor(() -> main.get().findViewById(R.id.view_pager_container).getVisibility() == View.VISIBLE);
        // A known sensor is reset without any confirmation dialog.
        assertEquals(RESET, commandsAfterInfo());
        // No dialog followed the calibration warning, so no confirmation was asked.
        assertEquals(calibration, ShadowDialog.getLatestDialog());
    }

    @Test
    public void nothingIsResetWhenTheUserDeclinesTheFirmwareIsIncompatibleOrStorageIsLow() {
        ActivityController<MainActivity> main = connect(sensor("15/03/2024", "FW V1.3.0"));
        // connect() already clicked OK on this security warning; the dialog after it is the
        // confirmation alert.
        Dialog warning = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialogAfter(warning)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Declining closes the device and sends nothing after the info request.
        assertFalse(sensor.isOpen());
        assertEquals(Collections.emptyList(), commandsAfterInfo());
        assertEquals("Disconnected", text(main.get(), R.id.tv_compatibilityProgressInfo));
        main.pause().stop().destroy();
        D2xxManager.detach(sensor);

        // The older firmware text is refused: the app disconnects without asking or resetting and
        // leaves no dialog showing.
        ActivityController<MainActivity> incompatible = connect(sensor("15/03/2024", "FW V1.2.9"));
        Host.waitFor(() -> text(incompatible.get(), R.id.tv_compatibilityProgressInfo).equals("Disconnected"));
        assertEquals(Collections.emptyList(), commandsAfterInfo());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        incompatible.pause().stop().destroy();
        D2xxManager.detach(sensor);

        // Against 1 << 20 blocks in total, a 4 GB volume, this little free space stops the app
        // before it opens the sensor.
        ActivityController<MainActivity> full = connect(sensor("15/03/2024", "FW V1.3.0"), 1 << 10); // 4 MB free
        ShadowLooper.idleMainLooper();
        // The snackbar's text view id comes from the Material library's resources, not the app's.
        assertEquals(full.get().getString(R.string.OutOfMemory), text(full.get(), com.google.android.material.R.id.snackbar_text));
        assertFalse(sensor.isOpen());
        // The app stopped before querying: no info request was sent.
        assertFalse(sensor.commands().contains("1:I"));
    }

    @Test
    public void aFailingInfoRequestShowsTheErrorCodeAndCause() {
        // Here the info request itself gets an error reply.
        ActivityController<MainActivity> main = connect(new FT_Device().answer("0:I", "1:1234567\r\n").answer("1:I", "!004\r\n"));
        Dialog error = dialogAfter(ShadowDialog.getLatestDialog());
        // The reply itself is shown as the error code; the cause text is trimmed of surrounding
        // whitespace before comparing.
        assertEquals("!004", text(error, R.id.txt_Errorcode));
        assertEquals("The sensor did not recognise the command. Error while communicating", text(error, R.id.txt_Cause).trim());
        assertEquals("Disconnected", text(main.get(), R.id.tv_compatibilityProgressInfo));
        main.pause().stop().destroy();
        D2xxManager.detach(sensor);

        connect(new FT_Device().answer("0:I", "1:1234567\r\n")); // no answer to the info request
        error = dialogAfter(ShadowDialog.getLatestDialog());
        assertEquals("!500", text(error, R.id.txt_Errorcode));
        assertEquals("Something went wrong. Could not get Sensor Info despite multiple attempts.", text(error, R.id.txt_Cause));
    }

    /**
     * An agreed user starts the app with the device attached and accepts the security warning.
     */
    private ActivityController<MainActivity> connect(FT_Device device) {
        // 1 << 19 free blocks of 4 kB is 2 GB, ample storage.
        return connect(device, 1 << 19);
    }

    /**
     * The same with the given number of free 4 kB blocks of storage.
     */
    private ActivityController<MainActivity> connect(FT_Device device, int freeBlocks) {
        TerpsPreferenceManager preferences = TerpsPreferenceManager.getInstance(Host.prepare());
        // The data directory reports 1 << 20 blocks in total, with freeBlocks both free and
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, freeBlocks, freeBlocks);
        // Set together with agreed, so the app goes straight to the security warning without
        // showing the terms screen.
        preferences.put("KEY_BACKUP_LEGACY_PREF", true);
        preferences.put("agreed", true);
        D2xxManager.attach(sensor = device);
        // Taken before the activity is built, so the security warning it shows is found as the
        // next dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        dialogAfter(before).findViewById(R.id.btn_sec_wrn_ok).performClick();
        return main;
    }

    private static FT_Device sensor(String calibrationDate, String firmware) {
        return new FT_Device().answer("0:I", "1:1234567\r\n").answer("1:I", "TERPS,1234567,A,0,0.0,2000.0,"
                + calibrationDate + "," + firmware + ",1,1,2,0,0,USER,0,0,0,1,1234567,AB12\r\n");
    }

    private List<String> commandsAfterInfo() {
        List<String> commands = sensor.commands();
        // lastIndexOf finds the most recent info request; if there was none it returns -1, and -1
        // + 1 = 0 returns the whole list.
        return commands.subList(commands.lastIndexOf("1:I") + 1, commands.size());
    }

    /**
     * The next dialog shown after the given one.
     */
    private static Dialog dialogAfter(Dialog previous) {
        // Requires both a different dialog and that it is showing, so neither the previous dialog
        // nor an older dismissed one ever matches.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The next activity of this app that the given one started, or null.
     */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Intents without a component are skipped until an activity of the app is found or none
        // remain.
        while (intent != null && intent.getComponent() == null) { // the permission request
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
