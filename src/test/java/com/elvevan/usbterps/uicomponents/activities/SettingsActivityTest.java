/*
 * Checks that backing out of the settings screen leaves the stored logging interval alone, whether
 * at the warning shown on opening or after changing the radio choice. open() builds the screen,
 * and warningButton() taps a button in that warning; both idle the main looper afterwards, so
 * dialog dismissals and finish() have taken effect before the asserts.
 */
package com.elvevan.usbterps.uicomponents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.uicomponents.dailogfragments.AlertDialogFragment;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void cancellingTheWarningOrTheScreenKeepsTheInterval() {
        TerpsPreferenceManager preferences = TerpsPreferenceManager.getInstance(Host.prepare());
        // Interval 1 is stored first. The checked 1-second radio shows the screen reads it, and
        // the final assert shows the cancelled 1-minute choice did not overwrite it.
        preferences.put("KEY_LOGGING_INTERVAL", 1);

        SettingsActivity settings = open();
        warningButton(settings, R.id.btn_alert_cancel);
        assertTrue(settings.isFinishing());

        settings = open();
        warningButton(settings, R.id.btn_alert_ok);
        assertTrue(((RadioButton) settings.findViewById(R.id.rbtn_1_second)).isChecked());
        settings.findViewById(R.id.rbtn_1_minute).performClick();
        settings.findViewById(R.id.btn_cancel_settings).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(1, preferences.getInt("KEY_LOGGING_INTERVAL", 0));
        assertNull(preferences.getString("KEY_CONFIG_LOGGING"));
    }

    private static SettingsActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    private static void warningButton(SettingsActivity settings, int button) {
        // If no fragment has this tag, warning is null and the test fails with a
        // NullPointerException rather than an assert.
        DialogFragment warning = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        warning.requireDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
