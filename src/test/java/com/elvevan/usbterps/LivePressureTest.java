/*
 * Exercises the live readings screen of MainActivity in one long test. The device sends pressure
 * lines and warning lines, and the test checks the texts shown and a unit change saved in
 * preferences. It also checks the validation and results of the QFE, QNH and QFF dialogs, and the
 * large display in DisplayParamActivity until the USB device is detached. Each send is followed by
 * Host.waitFor on the expected text, because a line is handled off the main thread and shown
 * later. The helpers text, open and accept read a view's text, open a dialog fragment by its
 * button and tag, and confirm that it closed.
 */
package com.elvevan.usbterps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.elvevan.usbterps.uicomponents.activities.DisplayParamActivity;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Live pressure with its unit, the over/under-pressure warnings, the measurements tab with its
 * QFE, QNH and QFF dialogs, and the large display, with a connected stand-in sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePressureTest {

    private final FT_Device sensor = new FT_Device().answer("0:I", "1:1234567\r\n").answer("1:I",
            "TERPS,1234567,A,0,0.0,2000.0,15/03/2024,FW V1.3.0,1,1,2,0,0,USER,0,0,0,1,1234567,AB12\r\n");
    /**
     * Set at the start of the test, before any helper reads views through it.
     */
    private MainActivity main;

    @After
    public void detach() {
        D2xxManager.detach(sensor);
    }

    @Test
    public void readingsShowInThePickedUnitWithWarningsAndDerivedParameters() {
        main = Host.startConnected(sensor).get();
        TerpsPreferenceManager preferences = TerpsPreferenceManager.getInstance(main);

        sensor.send("1013.25 mbar\r\n");
        Host.waitFor(() -> text(R.id.tv_pressureReading).equals("1013.25"));
        // With no datum settings QFE equals the reading, shown to three decimals in hPa, and QNH
        // has no value yet.
        assertEquals("1013.250 hPa", text(R.id.tv_qfe));
        assertEquals("---", text(R.id.tv_qnh));
        assertNotEquals("---", text(R.id.tv_timeStamp));

        ((Spinner) main.findViewById(R.id.spinner_pressureUnits)).setSelection(17);
        ShadowLooper.idleMainLooper();
        assertEquals(17, preferences.getInt("SelectedUnitPositionInUnitsMapArray", 0));
        assertEquals("psi", preferences.getString("UnitDisplayName"));
        // The new unit shows on the next reading, so the same line is sent again; 0.0145 psi per
        // mbar gives 1013.25 × 0.0145 = 14.692125, shown as 14.6921.
        sensor.send("1013.25 mbar\r\n");
        Host.waitFor(() -> text(R.id.tv_pressureReading).equals("14.6921"));

        View reading = main.findViewById(R.id.tv_pressureReading);
        sensor.send("!016\r\n");
        // A warning line hides the reading and shows the warning container; the same container
        // holds first the over-pressure and then the under-pressure text, and both events are
        // added to the configuration log.
        Host.waitFor(() -> !reading.isShown());
        assertEquals("Over pressure", text(R.id.txtv_over_pressure));
        sensor.send("!015\r\n");
        Host.waitFor(() -> text(R.id.txtv_over_pressure).equals("Under pressure"));
        assertTrue(preferences.getString("KEY_CONFIG_LOGGING").contains("EVENT_OVER_PRESSURE"));
        assertTrue(preferences.getString("KEY_CONFIG_LOGGING").contains("EVENT_UNDER_PRESSURE"));
        sensor.send("1000.00 mbar\r\n");
        // A normal line brings the reading back and hides the warning container; 1000 × 0.0145 =
        // 14.5000 psi.
        Host.waitFor(() -> reading.isShown() && text(R.id.tv_pressureReading).equals("14.5000"));
        assertFalse(main.findViewById(R.id.lnrl_over_pressure_container).isShown());

        DialogFragment qfe = open(R.id.btn_qfe, "QFEDialog");
        EditText datum = qfe.requireView().findViewById(R.id.datum_elevation);
        datum.setText("200");
        qfe.requireView().findViewById(R.id.btn_ok).performClick();
        // 200 is refused with the help text as the field's error and the dialog stays open; 100 in
        // the unit at position 1 is then accepted.
        assertEquals(main.getString(R.string.datum_elevation_input_error_help), datum.getError());
        assertTrue(qfe.isAdded());
        datum.setText("100");
        ((Spinner) qfe.requireView().findViewById(R.id.datum_elevation_unit)).setSelection(1);
        // Idling lets the spinner's selection listener run before OK reads the unit.
        ShadowLooper.idleMainLooper();
        ((EditText) qfe.requireView().findViewById(R.id.current_airfield_temp)).setText("20");
        // accept clicks OK, idles the looper and checks that the fragment was removed.
        accept(qfe);
        DialogFragment qnh = open(R.id.btn_qnh, "QNHDialog");
        ((EditText) qnh.requireView().findViewById(R.id.airfield_elevation)).setText("120");
        accept(qnh);
        DialogFragment qff = open(R.id.btn_qff, "QFFDialog");
        ((EditText) qff.requireView().findViewById(R.id.avg_temp)).setText("10");
        accept(qff);

        // 100 ft and 20 °C lift QFE, 120 m gives QNH, 10 °C over 120 m gives QFF
        sensor.send("1000.00 mbar\r\n");
        Host.waitFor(() -> text(R.id.tv_qfe).equals("1003.557 hPa"));
        assertEquals("1017.944 hPa", text(R.id.tv_qnh));
        assertEquals("1018.193 hPa", text(R.id.tv_qff));
        // The measured 1000 hPa is raised to 1003.557 hPa as QFE; all four values are shown with
        // three decimals and their unit.
        assertEquals("110.884 m", text(R.id.tv_altitude));

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actions_display_param, 0);
        // Robolectric records the started intent instead of launching it, so DisplayParamActivity
        // is built from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        DisplayParamActivity display = Robolectric.buildActivity(DisplayParamActivity.class, next).setup().get();
        TextView pressure = display.findViewById(R.id.txtv_pressure_value);
        TextView displayQfe = display.findViewById(R.id.txtv_qfe_value);
        TextView displayQnh = display.findViewById(R.id.txtv_qnh_value);
        // The large display rounds to two decimals: 1003.557 shows as 1003.56 and 1017.944 as
        // 1017.94.
        assertEquals("1000.00", pressure.getText().toString());
        assertEquals("1003.56", displayQfe.getText().toString());
        assertEquals("1017.94", displayQnh.getText().toString());

        // The device is removed from D2xxManager before the detach broadcast, so the app finds it
        // gone and each value falls back to an ellipsis.
        D2xxManager.detach(sensor);
        display.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        ShadowLooper.idleMainLooper();
        assertEquals("…", pressure.getText().toString());
        assertEquals("…", displayQfe.getText().toString());
        assertEquals("…", displayQnh.getText().toString());
    }

    private String text(int id) {
        // Reads from main, so this only works after the test has set main.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private DialogFragment open(int button, String tag) {
        // Idling after the click lets the fragment transaction commit, so the tag lookup finds the
        // dialog.
        main.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void accept(DialogFragment dialog) {
        dialog.requireView().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        // isAdded turning false shows that OK passed validation and dismissed the dialog.
        assertFalse(dialog.isAdded());
    }
}
