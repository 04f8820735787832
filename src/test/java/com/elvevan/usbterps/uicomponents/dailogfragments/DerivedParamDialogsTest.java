/*
 * Opens the main screen, shows each of the QFE, QNH and QFF parameter dialogs on it, types values
 * around their limits and presses OK. An invalid entry puts an error on the field and keeps the
 * dialog added with nothing stored. A valid entry dismisses the dialog and stores the value as
 * JSON in preferences, which assertKept reads back through DerivedParamJsonCreator. show, pick and
 * ok each idle the main looper, so the dialog's view exists, the spinner selection has been
 * handled and any dismissal has run before the next step.
 */
package com.elvevan.usbterps.uicomponents.dailogfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.elvevan.terpsensor.sensor.units.DistanceUnit;
import com.elvevan.terpsensor.sensor.units.TemperatureUnit;
import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.MainActivity;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.derivedparams.DerivedParamInput;
import com.elvevan.usbterps.utils.DerivedParamJsonCreator;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The QFE, QNH and QFF dialogs on the main screen: their range checks, in the unit picked, and
 * what they keep.
 */
@RunWith(RobolectricTestRunner.class)
public class DerivedParamDialogsTest {

    private MainActivity main;
    private TerpsPreferenceManager preferences;

    @Before
    public void openMainScreen() {
        preferences = TerpsPreferenceManager.getInstance(Host.prepare());
        // Both flags are stored before the activity is built, so the main screen opens with them
        // already set.
        preferences.put("KEY_BACKUP_LEGACY_PREF", true);
        preferences.put("agreed", true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void qfeNeedsADatumElevationUpTo150mAndATemperatureWithin60Degrees() {
        DialogFragment qfe = show(QFEParamsDialogFragment.getInstance());
        EditText datum = qfe.requireView().findViewById(R.id.datum_elevation);
        EditText temperature = qfe.requireView().findViewById(R.id.current_airfield_temp);
        datum.setText("");
        temperature.setText("-");
        // An empty datum and a lone minus sign, which is not a number, each get their own error
        // from a single press.
        ok(qfe);
        assertEquals(main.getString(R.string.datum_elevation_mandatory_error_help), datum.getError());
        assertEquals(main.getString(R.string.QNH_temp_input_error_help), temperature.getError());

        // The stored unit later shows that position 1 of this spinner is feet. 150 m is about
        // 492.1 ft, so 493 ft is over the limit and 492 ft is within it. The temperature is still
        // in Celsius here, so 61 is over 60.
        pick(qfe, R.id.datum_elevation_unit, 1);
        datum.setText("493");
        temperature.setText("61");
        ok(qfe);
        assertEquals(main.getString(R.string.datum_elevation_input_error_help), datum.getError());
        assertEquals(main.getString(R.string.QNH_temp_input_error_help), temperature.getError());
        assertTrue(qfe.isAdded());
        assertNull(preferences.getString("KEY_DATUM_ELEVATION"));

        datum.setText("492");
        pick(qfe, R.id.current_temp_unit, 1);
        // 140 °F is exactly 60 °C, the upper limit, and is accepted. Both values are kept as
        // typed, in the chosen unit, not converted to metres or Celsius.
        temperature.setText("140");
        ok(qfe);
        assertFalse(qfe.isAdded());
        assertKept("KEY_DATUM_ELEVATION", 492, DistanceUnit.feet);
        assertKept("KEY_AIRFIELD_TEMPERATURE", 140, TemperatureUnit.Fahrenheit);
    }

    @Test
    public void qnhTakesAnAirfieldElevationFromMinus20To9000mOrNone() {
        DialogFragment qnh = show(QNHParamsDialogFragment.getInstance());
        EditText elevation = qnh.requireView().findViewById(R.id.airfield_elevation);
        elevation.setText("-21");
        ok(qnh);
        assertEquals(main.getString(R.string.airfield_elevation_input_error_help), elevation.getError());
        assertTrue(qnh.isAdded());
        elevation.setText("-20");
        ok(qnh);
        assertKept("KEY_AIRFIELD_ELEVATION", -20, DistanceUnit.meter);

        qnh = show(QNHParamsDialogFragment.getInstance());
        elevation = qnh.requireView().findViewById(R.id.airfield_elevation);
        // Reopening fills the field from the stored value, written as a double.
        assertEquals("-20.0", elevation.getText().toString());
        pick(qnh, R.id.airfield_elevation_unit, 1);
        // 9000 m is about 29527.6 ft, so 29530 ft is rejected once the unit is feet. The empty
        // field that follows is accepted and stored as a parameter that is not set.
        elevation.setText("29530");
        ok(qnh);
        assertTrue(qnh.isAdded());
        elevation.setText("");
        ok(qnh);
        assertFalse(qnh.isAdded());
        assertFalse(DerivedParamJsonCreator.jsonToDerivedParam(preferences.getString("KEY_AIRFIELD_ELEVATION")).isParamSet());
    }

    @Test
    public void qffTakesAMeanTemperatureWithin60Degrees() {
        DialogFragment qff = show(QFFParamsDialogFragment.getInstance());
        EditText temperature = qff.requireView().findViewById(R.id.avg_temp);
        // 60.5 is just over the limit, while -60 is accepted, so the lower bound is inclusive.
        temperature.setText("60.5");
        ok(qff);
        assertEquals(main.getString(R.string.QFF_temp_input_error_help), temperature.getError());
        assertTrue(qff.isAdded());
        temperature.setText("-60");
        ok(qff);
        assertFalse(qff.isAdded());
        assertKept("KEY_AIRFIELD_AVERAGE_TEMPERATURE", -60, TemperatureUnit.Celsius);
    }

    private DialogFragment show(DialogFragment dialog) {
        dialog.show(main.getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static void pick(DialogFragment dialog, int spinner, int position) {
        ((Spinner) dialog.requireView().findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private static void ok(DialogFragment dialog) {
        dialog.requireView().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertKept(String key, double value, Object unit) {
        DerivedParamInput kept = DerivedParamJsonCreator.jsonToDerivedParam(preferences.getString(key));
        // A delta of 0 demands the exact typed value.
        assertEquals(value, kept.getParamValue(), 0);
        // The unit is compared by identity, so the JSON must read back as the same unit constant.
        // The parameter is typed Object so that distance and temperature units share this helper.
        assertSame(unit, kept.getParamUnit());
        assertTrue(kept.isParamSet());
    }
}
