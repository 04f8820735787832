/*
 * Checks the plots screen with stored and live readings. store writes a sensor and its readings
 * through the DAOs before the screen is built. The "settings" dialog fragment opens with the
 * screen, and its plot button starts loading under a "progress" fragment. series reads the chart
 * surface's first renderable series, and assertStatistics parses the max, min, mean and deviation
 * texts. Live plotting takes readings from the fake sensor and from
 * MainViewModel.savePressureReading. The plots field holds the screen under test, and the helpers
 * that read it need it set first.
 */
package com.elvevan.usbterps.uicomponents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.MainActivity;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.ViewModelFactory;
import com.elvevan.usbterps.data.AppDatabase;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.data.dto.TerpSensorDTO;
import com.elvevan.usbterps.uicomponents.MainViewModel;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.google.android.material.navigation.NavigationView;
import com.ixvevio.charting.model.dataSeries.IXyDataSeries;
import com.ixvevio.charting.visuals.IxveVioSurface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The plots screen: stored readings of a sensor over a date range, then live readings.
 */
@RunWith(RobolectricTestRunner.class)
public class PlotsActivityTest {

    private static final String SERIAL = "1234567";
    private final FT_Device sensor = new FT_Device().answer("0:I", "1:1234567\r\n").answer("1:I",
            "TERPS,1234567,A,0,0.0,2000.0,15/03/2024,FW V1.3.0,1,1,2,0,0,USER,0,0,0,1,1234567,AB12\r\n");
    /**
     * Each test sets this field before calling settingsDialog, series or text, which all read from
     * it.
     */
    private PlotsActivity plots;

    @After
    public void detach() {
        D2xxManager.detach(sensor);
    }

    @Test
    public void plotsStoredReadingsThenLiveOnes() {
        // 10001 readings at 999 mbar, then 10001 at 1001 mbar: two chunks of at most 20000.
        double[] pressures = new double[20002];
        // The fills split evenly at 10001, matching assertSeries, which expects the first half low
        // and the rest high.
        Arrays.fill(pressures, 0, 10001, 999);
        Arrays.fill(pressures, 10001, 20002, 1001);
        store(SERIAL, pressures);
        MainActivity main = Host.startConnected(sensor).get();
        ((Spinner) main.findViewById(R.id.spinner_pressureUnits)).setSelection(4); // kPa
        ShadowLooper.idleMainLooper();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_plots, 0);
        // The drawer's plots item starts PlotsActivity, which is then built from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlotsActivity.class.getName(), intent.getComponent().getClassName());
        plots = Robolectric.buildActivity(PlotsActivity.class, intent).setup().get();

        View settings = settingsDialog();
        Spinner serials = settings.findViewById(R.id.spnr_plots_sensor_serail_no);
        // The serial spinner gets its adapter only once the stored sensors have loaded. Plotting
        // before then would find no sensor.
        Host.waitFor(() -> serials.getAdapter() != null);
        settings.findViewById(R.id.btn_plots_plot).performClick();
        // Pending fragment transactions are run so the progress fragment is added before the
        // check. It is removed once loading ends.
        plots.getSupportFragmentManager().executePendingTransactions();
        assertTrue(plots.getSupportFragmentManager().findFragmentByTag("progress").isAdded());
        Host.waitFor(() -> plots.getSupportFragmentManager().findFragmentByTag("progress") == null);
        assertSeries(20002, 99.9, 100.1);
        // In kPa the halves are 99.9 and 100.1, so the mean is 100.0. Each value lies 0.1 from the
        // mean, which gives a deviation of 0.1.
        assertStatistics(100.1, 99.9, 100.0, 0.1);

        ((Spinner) plots.findViewById(R.id.spnr_plots_options)).setSelection(1); // QFE
        ShadowLooper.idleMainLooper();
        // QFE is stored 10 hPa below the pressure, so the halves are 989 and 991 with mean 990 and
        // deviation 1. The unit reads hPa even though kPa is selected.
        assertSeries(20002, 989, 991);
        assertStatistics(991, 989, 990, 1);
        assertEquals("hPa", text(R.id.txtv_unit));
        ((Spinner) plots.findViewById(R.id.spnr_plots_options)).setSelection(0);
        ShadowLooper.idleMainLooper();

        // Cancelling the dialog that the settings button opens keeps the screen.
        plots.findViewById(R.id.btn_plots_settings).performClick();
        settingsDialog().findViewById(R.id.btn_plots_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(plots.isFinishing());
        // Cancelling a reopened dialog removes the settings fragment and keeps the screen, unlike
        // the first dialog.
        assertNull(plots.getSupportFragmentManager().findFragmentByTag("settings"));

        // Live is plotted before the stored sensors have loaded into the dialog's spinner.
        CountDownLatch loading = new CountDownLatch(1);
        // A blocking task queued first on SERIAL_EXECUTOR holds back whatever is queued after it
        // there, for ten seconds at most.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                loading.await(10, TimeUnit.SECONDS); // no longer, should the test fail first
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        plots.findViewById(R.id.btn_plots_settings).performClick();
        settings = settingsDialog();
        settings.findViewById(R.id.rbtn_live_data).performClick();
        settings.findViewById(R.id.btn_plots_plot).performClick();
        loading.countDown();
        ShadowLooper.idleMainLooper();
        // Live mode starts with an empty series and plots no stored readings.
        assertEquals(0, series().getCount());
        sensor.send("1013.25 mbar\r\n");
        Host.waitFor(() -> series().getCount() == 1);
        sensor.send("1015.25 mbar\r\n");
        Host.waitFor(() -> series().getCount() == 2);
        assertValues(series().getYValues(), 101.325, 101.525);
        // The two live values are 101.325 and 101.525 kPa, so the mean is 101.425 and each lies
        // 0.1 from it.
        assertStatistics(101.525, 101.325, 101.425, 0.1);

        // 99 more readings handed on as MainActivity hands on each one: the statistics drop the first.
        MainViewModel readings = new ViewModelProvider(main, ViewModelFactory.getInstance(main.getApplication())).get(MainViewModel.class);
        for (int i = 0; i < 99; i++) {
            readings.savePressureReading(reading(SERIAL, 1020, new Date()));
        }
        // 2 live readings plus 99 more make 101 points on the chart. The minimum is 101.525 rather
        // than 101.325, so the statistics cover only the latest 100.
        assertEquals(101, series().getCount());
        assertEquals(101.525, Double.parseDouble(text(R.id.txtv_min_value)), 1e-9);
        assertEquals(102.0, Double.parseDouble(text(R.id.txtv_max_value)), 1e-9);
    }

    @Test
    public void refusesLiveWithoutSensorReportsEmptyRangeAndChecksDates() {
        // Only the sensor is stored, without any readings, and the screen is built without a
        // connected device.
        store(SERIAL);
        plots = Robolectric.buildActivity(PlotsActivity.class).setup().get();
        View settings = settingsDialog();
        Host.waitFor(() -> ((Spinner) settings.findViewById(R.id.spnr_plots_sensor_serail_no)).getAdapter() != null);

        settings.findViewById(R.id.rbtn_live_data).performClick();
        settings.findViewById(R.id.btn_plots_plot).performClick();
        assertEquals(plots.getString(R.string.error_message_plot_live_no_sensor), ShadowToast.getTextOfLatestToast());
        // Refusing live plotting leaves the settings dialog showing.
        assertTrue(((DialogFragment) plots.getSupportFragmentManager().findFragmentByTag("settings")).getDialog().isShowing());

        settings.findViewById(R.id.rbtn_historical_data).performClick();
        settings.findViewById(R.id.btn_plots_plot).performClick();
        Host.waitFor(() -> plots.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment") != null);
        View alert = ((DialogFragment) plots.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment")).getDialog().getWindow().getDecorView();
        assertEquals(plots.getString(R.string.error_message_no_historical_data), ((TextView) alert.findViewById(R.id.txtv_message)).getText().toString());
        // OK dismisses the alert, and the settings dialog is looked up again below.
        alert.findViewById(R.id.btn_alert_ok).performClick();
        ShadowLooper.idleMainLooper();

        // A "from" date tomorrow is refused, as on the export screen.
        View reopened = settingsDialog();
        reopened.findViewById(R.id.tv_from_date_display).performClick();
        ShadowLooper.idleMainLooper();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        reopened.findViewById(R.id.btn_plots_plot).performClick();
        ShadowLooper.idleMainLooper();
        // A From date of tomorrow turns the field red and keeps the screen open.
        assertEquals(Color.RED, ((TextView) reopened.findViewById(R.id.tv_from_date_display)).getCurrentTextColor());
        assertFalse(plots.isFinishing());

        // Cancelling the dialog that opens with the screen closes the screen.
        reopened.findViewById(R.id.btn_plots_cancel).performClick();
        // Only the dialog that opens with the screen finishes the screen on cancel.
        assertTrue(plots.isFinishing());
    }

    /**
     * Prepares the host, then stores the sensor and one reading a second for each pressure, ending
     * ten minutes ago, through the app's DAOs.
     */
    private static void store(String serial, double... pressures) {
        // store calls Host.prepare itself, so its callers do not.
        AppDatabase database = AppDatabase.getTerpsDatabase(Host.prepare());
        // The writes run on a plain thread inside one transaction. join() makes them complete
        // before store returns.
        Thread writer = new Thread(() -> database.runInTransaction(() -> {
            TerpSensorDTO terpSensor = new TerpSensorDTO();
            terpSensor.setSerialNumber(serial);
            database.terpsDao().saveTerpSensor(terpSensor);
            // Readings are one second apart. The last is at start + (n - 1) * 1000, which is 610
            // seconds before now whatever n is.
            long start = System.currentTimeMillis() - 600000L - pressures.length * 1000L;
            for (int i = 0; i < pressures.length; i++) {
                database.measurementReadingDAO().saveMeasurementReading(reading(serial, pressures[i], new Date(start + i * 1000L)));
            }
        }));
        writer.start();
        try {
            writer.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** QFE, QFF and QNH lie 10, 20 and 30 hPa below the pressure, the MSL height is 100 m. */
    private static MeasurementReadingDTO reading(String serial, double pressure, Date time) {
        MeasurementReadingDTO reading = new MeasurementReadingDTO();
        reading.setSerialNumber(serial);
        reading.setTimestamp(time);
        reading.setPressure(pressure);
        reading.setQfe_hPa(pressure - 10);
        reading.setQff_hPa(pressure - 20);
        reading.setQnh_hPa(pressure - 30);
        reading.setMsl_height(100.0);
        return reading;
    }

    /**
     * Idling first runs pending fragment work so the dialog exists. Without a "settings" fragment
     * the lookup returns null and the chain throws.
     */
    private View settingsDialog() {
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) plots.getSupportFragmentManager().findFragmentByTag("settings")).getDialog().getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    private IXyDataSeries<Date, Double> series() {
        // The chart surface is the first child of chart_layout, and the plotted data is its first
        // renderable series.
        IxveVioSurface surface = (IxveVioSurface) ((LinearLayout) plots.findViewById(R.id.chart_layout)).getChildAt(0);
        return (IXyDataSeries<Date, Double>) surface.getRenderableSeries().get(0).getDataSeries();
    }

    /** The series holds the stored readings in their order: the first half at low, the rest at high. */
    private void assertSeries(int count, double low, double high) {
        List<Double> values = series().getYValues();
        assertEquals(count, values.size());
        for (int i = 0; i < count; i++) {
            // (count + 1) / 2 marks the split: 20002 gives 10001, matching store's fill. For an
            // odd count the middle value counts as low.
            assertEquals(i < (count + 1) / 2 ? low : high, values.get(i), 1e-9);
        }
    }

    private String text(int id) {
        return ((TextView) plots.findViewById(id)).getText().toString();
    }

    private static void assertValues(List<Double> actual, double... expected) {
        assertEquals(expected.length, actual.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], actual.get(i), 1e-9);
        }
    }

    private void assertStatistics(double max, double min, double mean, double deviation) {
        // Each text must parse as a double, and it is compared within 1e-9.
        assertEquals(max, Double.parseDouble(text(R.id.txtv_max_value)), 1e-9);
        assertEquals(min, Double.parseDouble(text(R.id.txtv_min_value)), 1e-9);
        assertEquals(mean, Double.parseDouble(text(R.id.txtv_mean_value)), 1e-9);
        assertEquals(deviation, Double.parseDouble(text(R.id.txtv_dev_value)), 1e-9);
    }
}
