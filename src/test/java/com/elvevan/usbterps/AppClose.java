package com.elvevan.usbterps;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elvevan.usbterps.service.SensorDataService;
import com.elvevan.usbterps.service.SensorDataServiceBinder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The user closes the app. Once MainActivity has unbound, Android calls the service's onUnbind,
 * which stops its reader; Robolectric does not, and a reader left running would take the next
 * test's readings from the shared queue.
 */
final class AppClose {

    private AppClose() {
    }

    static void close(ActivityController<MainActivity> main) {
        if (main == null) {
            return;
        }
        main.pause().stop().destroy();
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(application, SensorDataService.class);
        application.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ((SensorDataServiceBinder) binder).getSensorDataService().onUnbind(intent);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        ShadowLooper.idleMainLooper();
    }
}
