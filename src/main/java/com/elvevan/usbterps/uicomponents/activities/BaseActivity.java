package com.elvevan.usbterps.uicomponents.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elvevan.usbterps.MainActivity;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.logger.DLog;
import com.google.android.material.navigation.NavigationView;

/**
 * {@code BaseActivity} class is inherited by the activities that use the Navigation
 * Drawer to navigate between different screens.
 */
public class BaseActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private static final int BACK_BUTTON_PRESS_WAIT_TIME = 2000;
    private boolean doubleBackPressed = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContentView(int layoutResID) {
        // The subclass layout is inflated into the drawer's activity_content frame. The drawer is
        // then set as the content view, replacing what the first super call set.
        super.setContentView(layoutResID);
        // Inflated with a null parent so it is detached until it becomes the content view below.
        DrawerLayout fullView = (DrawerLayout) getLayoutInflater().inflate(
                R.layout.activity_base, null);
        FrameLayout activityContainer = fullView.findViewById(R.id.activity_content);
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        super.setContentView(fullView);

        // These lookups run after the wrapper is set, so they search the drawer layout.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.activity_container);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        drawerToggle.syncState();

        // Terps performance and production image should only be visible in portrait mode.
        final ImageView terpsPerformanceDrawer = findViewById(R.id.terpsPerformanceDrawer);
        // Orientation is read only here. This relies on a rotation recreating the activity and
        // calling setContentView again.
        terpsPerformanceDrawer.setVisibility(
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                        View.GONE : View.VISIBLE);

        final NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Called when the activity has detected the user's press on back key. This method is overridden
     * as a part of double tap back press to exit the application.
     */
    @Override
    public void onBackPressed() {
        final DrawerLayout drawerContainer = findViewById(R.id.activity_container);
        // While the drawer is open, back only closes it and does not count toward the double
        // press.
        if (drawerContainer.isDrawerOpen(GravityCompat.START)) {
            drawerContainer.closeDrawer(GravityCompat.START);
        } else {
            executePostDelayedActionForDoubleBackPress(getString(R.string.press_again_to_exit));
        }
        DLog.i(TAG, "Back button pressed");
    }

    /**
     * This method runs the piece of code once post a certain time called BACK_BUTTON_PRESS_WAIT_TIME.
     * This method is used to achieve double tap back button press to exit the application.
     *
     * @param toastMessageToDisplay is the message that needs to be displayed on toast upon back
     *                              press.
     */
    void executePostDelayedActionForDoubleBackPress(String toastMessageToDisplay) {
        // A second press within 2000 ms exits through super.onBackPressed. For example, presses at
        // 0 s and 1.5 s exit, but presses at 0 s and 2.5 s each just show the toast.
        if (doubleBackPressed) {
            super.onBackPressed();
            return;
        }
        doubleBackPressed = true;
        makeToast(toastMessageToDisplay);
        // Each press schedules its own reset on the current thread's looper. The flag therefore
        // clears 2000 ms after the latest press.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackPressed = false;
            }
        }, BACK_BUTTON_PRESS_WAIT_TIME);
    }


    /**
     * Called when an item in the navigation menu is selected.
     *
     * @param item The selected item
     * @return true to display the item as the selected item
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Intent intent;
        // Unknown items fall back to MainActivity. Every selection starts a new activity, even for
        // the screen already shown.
        switch (item.getItemId()) {
            case R.id.nav_home:
                intent = new Intent(this, MainActivity.class);
                break;
            case R.id.nav_plots:
                intent = new Intent(this, PlotsActivity.class);
                break;
            case R.id.nav_leakTest:
                intent = new Intent(this, LeakTestInputActivity.class);
                break;
            case R.id.nav_settings:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.nav_calibration:
                intent = new Intent(this, CalibrationActivity.class);
                break;
            case R.id.nav_about:
                intent = new Intent(this, AboutActivity.class);
                break;
            default:
                DLog.d(TAG, "Default Menu");
                intent = new Intent(this, MainActivity.class);
                break;

        }

        startActivity(intent);
        DrawerLayout drawer = findViewById(R.id.activity_container);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    /**
     * Display the message content on toast message.
     *
     * @param messageToDisplay is the test that needs to be shown on toast
     */
    private void makeToast(String messageToDisplay) {
        Toast.makeText(this, messageToDisplay, Toast.LENGTH_SHORT).show();
    }
}
