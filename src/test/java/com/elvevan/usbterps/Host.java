/*
 * Fills in the parts of the Android host that Robolectric does not provide for this app. prepare
 * clears static singletons left by an earlier test, stops the old SensorDataService and creates a
 * new one whose binder bindService returns. It also empties the shared sensor data queue and
 * reports free storage. startConnected calls prepare, sets the agreement preferences, attaches the
 * device and clicks through the start-up dialogs. It relies on waitFor to advance the main looper
 * while background threads work. prepare must run before the activity is built, since its resets
 * and binder registration only affect later lookups.
 */
package com.elvevan.usbterps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.elvevan.usbterps.service.QueueManager;
import com.elvevan.usbterps.service.SensorDataService;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves undone: the service's binder and free storage.
 */
public final class Host {

    /**
     * The service from the last prepare, kept so the next prepare can stop it before replacing it.
     */
    private static SensorDataService service;

    private Host() {
    }

    /**
     * Also drops the process-wide singletons that a previous test in this sandbox left behind,
     * and stops the previous test's service from reading the shared channel.
     */
    public static Application prepare() {
        try {
            // Each pair names a class and one of its static fields; nulling the field drops the
            // cached object an earlier test created with another application.
            for (String[] singleton : new String[][]{{"com.elvevan.usbterps.ViewModelFactory", "instance"},
                    {"com.elvevan.usbterps.data.AppDatabase", "userdatabase"},
                    {"com.elvevan.usbterps.utils.TerpsPreferenceManager", "instance"}}) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A class or field that cannot be found fails the test at once instead of leaving
            // stale state behind.
            throw new IllegalStateException(e);
        }
        if (service != null) {
            service.stopSensorDataService();
        }
        QueueManager.getSensorDataQueue().clear();
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(application, SensorDataService.class);
        // Robolectric.setupService creates the service and runs onCreate; its onBind result is
        // registered, so a bindService call for this component connects to this instance.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SensorDataService.class),
                (service = Robolectric.setupService(SensorDataService.class)).onBind(intent));
        // Reports 1<<20 blocks in total for the data directory, with half of them (1<<19 = 524288)
        // free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        return application;
    }

    /**
     * Moves the main looper on, letting background work run, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each step, so one that already holds returns at once;
        // after 400 steps (40 seconds of looper time and about 8 seconds of real sleep) the wait
        // fails.
        for (int step = 0; !condition.getAsBoolean(); step++) {
            if (step == 400) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                // Idling the looper only runs main-thread work; the short real sleep gives
                // executor threads time to progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A user who has agreed to the terms starts the app with the sensor attached, accepts the
     * security warning and, for a sensor not yet stored, the factory reset; readings then stream.
     */
    public static ActivityController<MainActivity> startConnected(FT_Device sensor) {
        TerpsPreferenceManager preferences = TerpsPreferenceManager.getInstance(prepare());
        // Both flags are written before the activity is built, so they are in place when it starts
        // up.
        preferences.put("KEY_BACKUP_LEGACY_PREF", true);
        preferences.put("agreed", true);
        D2xxManager.attach(sensor);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog is read right after setup, so the warning must already be showing; a null
        // here makes the next wait time out, because the captured value never changes.
        Dialog warning = ShadowDialog.getLatestDialog();
        waitFor(() -> warning != null && warning.isShowing());
        warning.findViewById(R.id.btn_sec_wrn_ok).performClick();
        // After the warning, either a new dialog appears (the factory reset for an unstored
        // sensor) or the device receives 1:*A,1 directly; whichever comes first ends this wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != warning || sensor.commands().contains("1:*A,1"));
        if (ShadowDialog.getLatestDialog() != warning) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Covers the case where the reset was accepted and the command follows only later.
        waitFor(() -> sensor.commands().contains("1:*A,1"));
        return controller;
    }
}
