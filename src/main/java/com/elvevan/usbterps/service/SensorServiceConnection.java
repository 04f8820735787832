/*
 * ServiceConnection whose connect, disconnect and binding-died callbacks do nothing. It only
 * stores an AsyncTaskListener, which subclasses and same-package code read back through
 * getActivityListener; the protected constructor restricts creation to them.
 */
package com.elvevan.usbterps.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class SensorServiceConnection implements ServiceConnection {

    private final AsyncTaskListener asyncTaskListener;

    protected SensorServiceConnection(AsyncTaskListener asyncTaskListener) {
        this.asyncTaskListener = asyncTaskListener;
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    protected AsyncTaskListener getActivityListener() {
        return asyncTaskListener;
    }

    @Override
    public void onBindingDied(ComponentName name) {
    }
}
