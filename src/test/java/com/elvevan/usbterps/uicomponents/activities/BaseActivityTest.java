/*
 * Drives the navigation drawer through MainActivity: opening it from the toolbar, choosing each
 * item, and using the back key. Robolectric doesn't advance the drawer's movement on its own, so
 * every step that moves the drawer is followed by settle, which advances time and draws frames.
 * start presets two preferences and builds MainActivity. Each test then reads the started intent
 * or the toast count to see what happened.
 */
package com.elvevan.usbterps.uicomponents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.MainActivity;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private MainActivity start() {
        TerpsPreferenceManager preferences = TerpsPreferenceManager.getInstance(Host.prepare());
        // Both flags are set to true before the activity is built, so launch runs with them
        // already in place.
        preferences.put("KEY_BACKUP_LEGACY_PREF", true);
        preferences.put("agreed", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during launch run before the test touches the screen.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The user taps the toolbar's drawer button. */
    private static void openDrawer(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ArrayList<View> button = new ArrayList<>();
        // The navigation button is found by matching the toolbar's navigation content description.
        toolbar.findViewsWithText(button, toolbar.getNavigationContentDescription(),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        settle(main);
    }

    /** The drawer slides only while frames are drawn, which Robolectric leaves to the test. */
    private static void settle(MainActivity main) {
        View screen = main.getWindow().getDecorView();
        // A bitmap canvas the size of the window gives the draws a target. Five 100 ms steps give
        // the drawer half a second to finish moving.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 5; frame++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
    }

    private static void pressBack(MainActivity main) {
        // A full press is a down event followed by an up event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.activity_container);
        NavigationView navigation = main.findViewById(R.id.navigationView);
        int[] items = {R.id.nav_home, R.id.nav_plots, R.id.nav_leakTest, R.id.nav_settings,
                R.id.nav_calibration, R.id.nav_about};
        Class<?>[] screens = {MainActivity.class, PlotsActivity.class, LeakTestInputActivity.class,
                SettingsActivity.class, CalibrationActivity.class, AboutActivity.class};
        // Each item is chosen from a freshly opened drawer. getNextStartedActivity consumes the
        // intent, so each round checks only its own launch, and the drawer must be shut
        // afterwards. Home starts MainActivity itself.
        for (int i = 0; i < items.length; i++) {
            openDrawer(main);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            navigation.getMenu().performIdentifierAction(items[i], 0);
            settle(main);
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void backClosesTheDrawerAndTwoBacksWithinTwoSecondsLeave() {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.activity_container);
        openDrawer(main);
        // With the drawer open, back only closes it and shows no toast.
        pressBack(main);
        settle(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(0, ShadowToast.shownToastCount());

        // Back on the bare screen shows the press-again toast instead of leaving.
        pressBack(main);
        assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        // 2.1 s later the window has lapsed, so this back counts as a new first press and shows a
        // second toast.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        pressBack(main);
        assertFalse(main.isFinishing());
        // Only 1.5 s after that, the next back falls within two seconds and finishes the activity,
        // with two toasts in all.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        pressBack(main);
        assertTrue(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
