package com.elvevan.usbterps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.elvevan.usbterps.service.SensorDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part that Robolectric leaves undone: the service's binder and free storage.
 */
public final class Host {

    private Host() {
    }

    public static Application prepare() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(application, SensorDataService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SensorDataService.class),
                Robolectric.setupService(SensorDataService.class).onBind(intent));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        return application;
    }
}
