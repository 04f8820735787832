/*
 * Runs the data-log export flow under Robolectric. Readings are written straight into the app
 * database, and the range screen is opened either from the main menu or built directly. The test
 * then waits for the result screen's close button to show, opens the zip that screen names, and
 * checks its CSV lines. The static helpers saveReadings, forgetFileProviderRoots, install and
 * started are also used by EmailDetailsActivityTest. started and next take intents off the
 * shadow's started-activity queue, so each intent is consumed once. holdTheCount blocks a task on
 * AppExecutors' executor service so a test can rotate or leave the result screen while an export
 * is running.
 */
package com.elvevan.usbterps.uicomponents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.MainActivity;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.ViewModelFactory;
import com.elvevan.usbterps.data.AppDatabase;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.data.dto.TerpSensorDTO;
import com.elvevan.usbterps.utils.AppExecutors;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Data log export: DataLogExports picks the range, DataLogExportsResult writes, zips and offers it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLogExportsTest {

    /**
     * Milliseconds in a minute. Ranges are built from multiples of it: 3 * 24 * 60 * MINUTE is
     * three days and 60 * MINUTE is one hour.
     */
    private static final long MINUTE = 60_000L;

    /**
     * Saves the sensor and one reading per timestamp through the app's DAOs on its database thread.
     */
    static void saveReadings(long... timestamps) throws Exception {
        // The database is opened with the Robolectric application, which is the same context the
        // screens under test use.
        AppDatabase database = AppDatabase.getTerpsDatabase(RuntimeEnvironment.getApplication());
        // The write is submitted to the DbIO executor and get() blocks on it, so every row is
        // committed before the test goes on. A failure inside the transaction comes back from
        // get() wrapped in an ExecutionException, and runInTransaction saves the sensor and all
        // readings together.
        AppExecutors.getInstance().getDbIO().submit(() -> database.runInTransaction(() -> {
            TerpSensorDTO sensor = new TerpSensorDTO();
            // The CSV's last column is checked against this serial, and the readings below carry
            // the same serial.
            sensor.setSerialNumber("1234567");
            database.terpsDao().saveTerpSensor(sensor);
            for (long timestamp : timestamps) {
                MeasurementReadingDTO reading = new MeasurementReadingDTO();
                reading.setPressure(1013.25);
                reading.setQfe_hPa(1013.25);
                reading.setTimestamp(new Date(timestamp));
                reading.setCityName("Leicester");
                reading.setSerialNumber("1234567");
                database.measurementReadingDAO().saveMeasurementReading(reading);
            }
        })).get();
    }

    /**
     * As in a new process: FileProvider keeps the roots (cache folder) of the first test that used it.
     */
    static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field, so it is reached by reflection with setAccessible.
        // Clearing the map means the next content URI is built against this test's folders rather
        // than those cached by an earlier test in the same JVM.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void install(String activity, String action, String type) throws Exception {
        ComponentName component = new ComponentName(activity.substring(0, activity.indexOf('.')), activity);
        // With no type the filter matches on the action alone. The two-argument constructor can
        // throw MalformedMimeTypeException, which is one reason the method declares throws
        // Exception.
        IntentFilter filter = type == null ? new IntentFilter(action) : new IntentFilter(action, type);
        // Implicit startActivity only resolves to activities whose filter has the DEFAULT
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * The next activity started, passing over the main screen's location permission request.
     */
    static Intent started(Activity from) {
        // Permission-request intents are discarded until another intent turns up. If the queue
        // runs dry the loop returns null, which the assertNull checks rely on.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getAction() != null && intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Checks that the started intent names the expected class, then builds that activity with the
     * same intent so its extras reach it. setup() drives it through create, start and resume. If
     * nothing was started, intent is null and the test fails on getComponent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = started(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Readings of the last day are exported from the main screen's share item to a zip in
     * Downloads/Terps, which is then shared and e-mailed.
     */
    @Test
    public void exportsSharesAndMailsTheReadingsOfTheRange() throws Exception {
        // Both preferences are written before MainActivity is built, so anything it reads at
        // creation already sees them.
        TerpsPreferenceManager.getInstance(Host.prepare()).put("agreed", true);
        TerpsPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).put("KEY_BACKUP_LEGACY_PREF", true);
        long now = System.currentTimeMillis();
        // Three readings are saved, at three days, one hour and two minutes ago. Only the last two
        // fall inside the default range of the last day. The old reading is saved first and takes
        // ID 1, so the exported rows start at ID 2 and the file has a header plus two rows.
        saveReadings(now - 3 * 24 * 60 * MINUTE, now - 60 * MINUTE, now - 2 * MINUTE);
        // This runs before anything in this test shares a file, so the share and e-mail URIs use
        // this test's directories.
        forgetFileProviderRoots();
        // a mail app and the system's chooser are installed
        install("mail.Compose", Intent.ACTION_SEND, "message/rfc822");
        install("android.Chooser", Intent.ACTION_CHOOSER, null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.actions_share);
        DataLogExports exports = next(main, DataLogExports.class);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The From date defaults to yesterday, shown in UK dd/MM/yyyy form. The expected text is
        // built with the same calendar arithmetic.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.UK).format(yesterday.getTime()), ((TextView) exports.findViewById(R.id.tv_from_date_display)).getText().toString());

        exports.findViewById(R.id.btn_export).performClick();
        DataLogExportsResult result = next(exports, DataLogExportsResult.class);
        // The close button appears only once the export has finished, so the file can be read
        // after this line.
        Host.waitFor(() -> result.findViewById(R.id.btn_closeExportsResult).getVisibility() == View.VISIBLE);
        String name = ((TextView) result.findViewById(R.id.tv_fileName)).getText().toString();
        // The zip is expected in the public Downloads folder under Terps, with the name the screen
        // shows. The location field must show exactly that absolute path.
        File zip = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Terps"), name);
        assertEquals(zip.getAbsolutePath(), ((TextView) result.findViewById(R.id.tv_fileLocation)).getText().toString());
        String[] lines;
        // Only the first entry is read. Its name must match "TERPS data log - <anything>.csv".
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertTrue(entry.getName(), entry.getName().matches("TERPS data log - .*\\.csv"));
            // split("\n") drops trailing empty strings, so a final newline adds no line and the
            // count of 3 means one header and two rows.
            lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
        }
        assertEquals(3, lines.length);
        assertTrue(lines[0], lines[0].startsWith("ID,Pressure(mbar),"));
        // Data columns are separated by a comma and a space. The first row starts with the ID,
        // then the pressure.
        assertTrue(lines[1], lines[1].startsWith("2, 1013.25, "));
        assertTrue(lines[2], lines[2].endsWith(",\"Leicester\", 1234567"));

        result.findViewById(R.id.tv_share).performClick();
        // Because a chooser is installed, started() returns the ACTION_CHOOSER intent, and the
        // real ACTION_SEND rides inside it as EXTRA_INTENT.
        Intent chooser = started(result);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A content scheme means the zip is offered through a FileProvider URI rather than as a
        // file path.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        result.findViewById(R.id.tv_email).performClick();
        EmailDetailsActivity email = next(result, EmailDetailsActivity.class);
        assertEquals(name, ((TextView) email.findViewById(R.id.tv_filename)).getText().toString());
        ((EditText) email.findViewById(R.id.editText_email)).setText("a@b.com; c@d.org");
        email.findViewById(R.id.btn_sendEmail).performClick();
        Intent mail = started(email);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(2, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));

        result.findViewById(R.id.btn_closeExportsResult).performClick();
        // Closing the result screen starts MainActivity rather than only finishing.
        assertEquals(MainActivity.class.getName(), started(result).getComponent().getClassName());
    }

    /**
     * The export goes on through a rotation, whose screen offers the file written, and ends
     * quietly once the user has left the screen.
     */
    @Test
    public void aRunningExportOutlivesRotationAndLeavingTheScreen() throws Exception {
        // The range covers the last hour, which holds the single reading from two minutes ago. The
        // result screen is started directly, without the range screen.
        Application app = Host.prepare();
        long now = System.currentTimeMillis();
        saveReadings(now - 2 * MINUTE);
        forgetFileProviderRoots();
        // Called only for its side effect; the return value is ignored. This builds the factory's
        // instance with this application before the result screen is created.
        ViewModelFactory.getInstance(app);
        Intent intent = DataLogExportsResult.getStartIntent(app, now - 60 * MINUTE, now);

        // Holding the count keeps the export from finishing before the rotation.
        CountDownLatch counting = holdTheCount();
        ActivityController<DataLogExportsResult> result = Robolectric.buildActivity(DataLogExportsResult.class, intent).setup();
        // A second separates the first screen's start from the rotation. An export begun again
        // after the rotation would therefore get a different file name, and the attachment check
        // below shows which file the recreated screen offers.
        Thread.sleep(1000); // the file's name holds the second it was made in
        result.recreate();
        // The count is released only once the new instance exists, so the export finishes while
        // the recreated screen is showing.
        counting.countDown();
        Host.waitFor(() -> result.get().findViewById(R.id.btn_closeExportsResult).getVisibility() == View.VISIBLE);
        result.get().findViewById(R.id.tv_email).performClick();
        // Tapping e-mail passes the zip's path as the attachmentPath extra, and that path must
        // name a file that exists.
        assertTrue(new File(started(result.get()).getStringExtra("attachmentPath")).isFile());

        counting = holdTheCount();
        // A second screen is created and destroyed while its count is still held, so its export
        // goes on after the screen has gone.
        Robolectric.buildActivity(DataLogExportsResult.class, intent).setup().pause().stop().destroy();
        counting.countDown();
        CountDownLatch exported = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in submission order. Once this marker has
        // run, every task queued on it before has run too.
        AsyncTask.SERIAL_EXECUTOR.execute(exported::countDown);
        exported.await();
        // Runs whatever was posted to the main thread for the destroyed screen. The test passes
        // only if none of it throws.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The export's count of readings waits until the returned latch is counted down.
     */
    private static CountDownLatch holdTheCount() {
        // The task below blocks a thread of AppExecutors' executor service until the latch falls
        // or ten seconds pass.
        CountDownLatch latch = new CountDownLatch(1);
        AppExecutors.getInstance().getExecutorService().execute(() -> {
            try {
                latch.await(10, TimeUnit.SECONDS); // no longer, should the test fail first
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, which is thrown on the executor's
                // thread.
                throw new AssertionError(e);
            }
        });
        return latch;
    }

    /**
     * Taps a date or time field and sets its picker to the given date (year, month, day) or time.
     */
    private static void pick(DataLogExports exports, int field, int... value) {
        // Tapping the field opens its picker, and idling the main looper lets the dialog show so
        // getLatestDialog can find it.
        exports.findViewById(field).performClick();
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Date values are year, month and day, with the month 0-based as in Calendar.MONTH. Time
        // values are hour and minute. A dialog of any other type fails the cast.
        if (picker instanceof DatePickerDialog) {
            ((DatePickerDialog) picker).updateDate(value[0], value[1], value[2]);
        } else {
            ((TimePickerDialog) picker).updateTime(value[0], value[1]);
        }
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second idle lets the positive button's callback update the field's text and colour
        // before the caller checks them.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the field's current text colour, which the test compares with Color.RED and
     * Color.GRAY.
     */
    private static int color(DataLogExports exports, int field) {
        return ((TextView) exports.findViewById(field)).getCurrentTextColor();
    }

    /**
     * Export takes only a From before To, both in the past; the fields at fault turn red.
     */
    @Test
    public void exportTakesOnlyAnOrderedRangeInThePast() throws Exception {
        Host.prepare();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday at 00:00:30 lies between 00:00 and 00:01. That makes the one-minute range
        // picked later hold this reading and no other.
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 30);
        saveReadings(yesterday.getTimeInMillis());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DataLogExports exports = Robolectric.buildActivity(DataLogExports.class).setup().get();

        // From and To are both set to tomorrow. Only the From fields turn red, while the To date
        // stays unflagged, and the invalid-date toast appears.
        pick(exports, R.id.tv_from_date_display, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        pick(exports, R.id.tv_to_date_display, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        exports.findViewById(R.id.btn_export).performClick();
        assertEquals(Color.RED, color(exports, R.id.tv_from_date_display));
        assertEquals(Color.RED, color(exports, R.id.tv_from_time_display));
        assertNotEquals(Color.RED, color(exports, R.id.tv_to_date_display));
        assertEquals(exports.getString(R.string.invalid_date_time), ShadowToast.getTextOfLatestToast());

        // a From in the past, a To in the future
        pick(exports, R.id.tv_from_date_display, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // Picking a valid From date resets that field from red to gray straight away, before
        // export is tapped again.
        assertEquals(Color.GRAY, color(exports, R.id.tv_from_date_display));
        exports.findViewById(R.id.btn_export).performClick();
        assertEquals(Color.GRAY, color(exports, R.id.tv_from_date_display));
        // With From now valid, the future To turns both To fields red.
        assertEquals(Color.RED, color(exports, R.id.tv_to_date_display));
        assertEquals(Color.RED, color(exports, R.id.tv_to_time_display));

        // To equal to From: yesterday 00:00
        pick(exports, R.id.tv_to_date_display, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // The To time is set to 00:00, the same instant as From. From is assumed to still hold its
        // 00:00 time, as the comment above states.
        pick(exports, R.id.tv_to_time_display, 0, 0);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.UK).format(yesterday.getTime()),
                ((TextView) exports.findViewById(R.id.tv_to_date_display)).getText().toString());
        exports.findViewById(R.id.btn_export).performClick();
        // A From equal to To is refused: the To time turns red and nothing is started, so From
        // must lie strictly before To.
        assertEquals(Color.RED, color(exports, R.id.tv_to_time_display));
        assertNull(started(exports));

        // yesterday 00:00 to 00:01 holds the reading
        pick(exports, R.id.tv_to_time_display, 0, 1);
        exports.findViewById(R.id.btn_export).performClick();
        Intent export = started(exports);
        assertEquals(DataLogExportsResult.class.getName(), export.getComponent().getClassName());
        // The expected toDate is yesterday at 00:01:00.000, with seconds and milliseconds cleared.
        // This shows the screen passes whole minutes.
        yesterday.set(Calendar.MINUTE, 1);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        assertEquals(yesterday.getTimeInMillis(), export.getLongExtra("toDate", 0));
    }

    /**
     * A range without readings gives error !024 instead of an export.
     */
    @Test
    public void exportOfARangeWithoutReadingsGivesError024() throws Exception {
        // The only reading is three days old, so the default range of the last day holds nothing.
        Host.prepare();
        saveReadings(System.currentTimeMillis() - 3 * 24 * 60 * MINUTE);
        DataLogExports exports = Robolectric.buildActivity(DataLogExports.class).setup().get();

        exports.findViewById(R.id.btn_export).performClick();
        // Idling lets the error dialog show before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // The code text is compared exactly as shown, and no result screen may be started.
        assertEquals("!024", ((TextView) error.findViewById(R.id.txt_Errorcode)).getText().toString());
        assertNull(started(exports));
    }

    /**
     * More readings than one chunk of 20000: each one is written once, after the header.
     */
    @Test
    public void exportWritesEveryReadingOfTheRangeAcrossChunks() throws Exception {
        Host.prepare();
        // one reading just before the range, then 20001 one second apart
        long[] timestamps = new long[20002];
        for (int i = 0; i < timestamps.length; i++) {
            timestamps[i] = 1_699_999_999_999L + i * 1000L;
        }
        saveReadings(timestamps);

        // The range starts at timestamps[1] - 999, which is 1 ms after reading 0, and ends exactly
        // at timestamps[20001]. That range holds the 20001 readings from index 1 to 20001, the
        // last one at the inclusive upper bound.
        DataLogExportsResult result = Robolectric.buildActivity(DataLogExportsResult.class, DataLogExportsResult.getStartIntent(
                RuntimeEnvironment.getApplication(), timestamps[1] - 999, timestamps[20001])).setup().get();
        Host.waitFor(() -> result.findViewById(R.id.btn_closeExportsResult).getVisibility() == View.VISIBLE);
        assertEquals("100%", ((TextView) result.findViewById(R.id.tv_exportPercent)).getText().toString());
        File zip = new File(((TextView) result.findViewById(R.id.tv_fileLocation)).getText().toString());
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            in.getNextEntry();
            String[] lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
            // 20002 lines are the header plus 20001 rows, more than one chunk of 20000 can hold.
            assertEquals(20002, lines.length);
            Set<String> ids = new HashSet<>();
            // IDs are collected into a set. A reading written twice would shrink the set below the
            // row count, and the absence of "1" shows reading 0 was left out.
            for (int i = 1; i < lines.length; i++) {
                ids.add(lines[i].substring(0, lines[i].indexOf(',')));
            }
            assertEquals(20001, ids.size());
            assertFalse(ids.contains("1"));
            // The zip holds one entry only.
            assertNull(in.getNextEntry());
        }
    }
}
