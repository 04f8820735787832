/*
 * Exercises AboutActivity's three actions under Robolectric: copying the bundled user manual,
 * exporting the configuration log as a JSON array, and opening the open-source licences screen.
 * Both exports go to a Terps folder under the public Downloads directory. Each test calls
 * Host.prepare, fills the log through LogUtil, builds the activity and clicks a view, then reads
 * back the files and toasts. The last test checks that a refused storage permission leaves both
 * files unwritten.
 */
package com.elvevan.usbterps.uicomponents.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.utils.ConfigurationLogModel;
import com.elvevan.usbterps.utils.LogUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * The folder that both the manual copy and configuration_log.txt are read from.
     */
    private final File terps = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS), "Terps");

    /**
     * Appends one dated entry to the app's configuration log. Exports list the entries in the
     * order they were logged.
     */
    private static void log(String event, String details) {
        ConfigurationLogModel model = new ConfigurationLogModel();
        model.setLogDate(new Date());
        model.setEvent(event);
        model.setEventDetails(details);
        LogUtil.logDetails(RuntimeEnvironment.getApplication(), model);
    }

    @Test
    public void aboutShowsVersionCopiesManualExportsLogAndOpensLicences() throws Exception {
        Host.prepare();
        log(LogUtil.EVENT_CONNECTED, "sensor serial no. 1234567");
        log(LogUtil.EVENT_OVER_PRESSURE, "Sensor is in over pressure state.");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());

        about.findViewById(R.id.txtv_help).performClick();
        // Runs what the click posted to the main looper, so the copy and its toast are done before
        // the checks.
        ShadowLooper.idleMainLooper();
        File manual = new File(terps, ApplicationConstants.FILE_NAME_USER_MANUAL);
        try (InputStream asset = about.getAssets().open(ApplicationConstants.FILE_NAME_USER_MANUAL)) {
            // The copy must match the asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(manual.toPath()));
        }
        assertEquals("Downloaded at: " + manual.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.txtv_export_cal_log).performClick();
        ShadowLooper.idleMainLooper();
        // The export is a JSON array of objects with event and event_details keys, in logged
        // order.
        JSONArray exported = new JSONArray(new String(Files.readAllBytes(
                new File(terps, "configuration_log.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(2, exported.length());
        assertEquals(LogUtil.EVENT_CONNECTED, exported.getJSONObject(0).getString("event"));
        assertEquals("sensor serial no. 1234567", exported.getJSONObject(0).getString("event_details"));
        assertEquals(LogUtil.EVENT_OVER_PRESSURE, exported.getJSONObject(1).getString("event"));
        assertEquals(about.getString(R.string.message_log_saved), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.layout_licenses).performClick();
        // The licences click starts OsLicensesActivity, and that intent is then used to build the
        // screen directly.
        Intent licences = shadowOf(about).getNextStartedActivity();
        assertEquals(OsLicensesActivity.class.getName(), licences.getComponent().getClassName());
        OsLicensesActivity screen = Robolectric.buildActivity(OsLicensesActivity.class, licences).setup().get();
        String text = ((TextView) screen.findViewById(R.id.txtv_os_licenses)).getText().toString();
        try (InputStream asset = screen.getAssets().open("notices_report.txt")) {
            // The screen must show notices_report.txt from the assets unchanged.
            assertEquals(new String(asset.readAllBytes(), StandardCharsets.UTF_8), text);
        }
    }

    @Test
    public void exportKeepsTheLatestEntriesOnceTheLogPassesFifty() throws Exception {
        Host.prepare();
        // Logs 51 entries, one past fifty.
        for (int i = 1; i <= 51; i++) {
            log(LogUtil.EVENT_SETTING_CHANGED, "change " + i);
        }
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.txtv_export_cal_log).performClick();
        // The file is read without idling the looper, so the export must already be written when
        // the click returns.
        JSONArray exported = new JSONArray(new String(Files.readAllBytes(
                new File(terps, "configuration_log.txt").toPath()), StandardCharsets.UTF_8));
        // Only the latest 45 entries are exported. Changes 1 to 6 are dropped, so the array runs
        // from change 7 to change 51.
        assertEquals(45, exported.length());
        assertEquals("change 7", exported.getJSONObject(0).getString("event_details"));
        assertEquals("change 51", exported.getJSONObject(44).getString("event_details"));
    }

    /** Up to API 32 the export waits for the storage grant; a refusal is explained, not written. */
    @Test
    public void aRefusedStoragePermissionIsExplainedAndNothingIsWritten() {
        Host.prepare();
        log(LogUtil.EVENT_CALIBRATION, "gain 1.0");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] refused = {PackageManager.PERMISSION_DENIED};
        // Both request codes are refused in turn. Each must bring up the explaining dialog, which
        // is then dismissed so the next round sees its own dialog.
        for (int requestCode : new int[]{5, 6}) {
            about.onRequestPermissionsResult(requestCode, storage, refused);
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(about.getString(R.string.data_log_permission_message),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
        }
        // After both refusals, neither file exists in Terps.
        assertFalse(new File(terps, ApplicationConstants.FILE_NAME_USER_MANUAL).exists());
        assertFalse(new File(terps, "configuration_log.txt").exists());
    }
}
