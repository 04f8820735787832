package com.elvevan.usbterps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.elvevan.usbterps.service.QueueManager;
import com.elvevan.usbterps.service.SensorDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

/**
 * The host's part that Robolectric leaves undone: the service's binder and free storage.
 */
public final class Host {

    private Host() {
    }

    /**
     * Also drops the process-wide singletons that a previous test in this sandbox left behind.
     */
    public static Application prepare() {
        try {
            for (String[] singleton : new String[][]{{"com.elvevan.usbterps.ViewModelFactory", "instance"},
                    {"com.elvevan.usbterps.data.AppDatabase", "userdatabase"},
                    {"com.elvevan.usbterps.utils.TerpsPreferenceManager", "instance"}}) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        QueueManager.getSensorDataQueue().clear();
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(application, SensorDataService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SensorDataService.class),
                Robolectric.setupService(SensorDataService.class).onBind(intent));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        return application;
    }
}
