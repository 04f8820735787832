/*
 * Resets a TERPS sensor to its default settings in the background and tells an AsyncTaskListener
 * the outcome on the main thread. The sensor's own boolean reply decides success, and a
 * TERPSException becomes a TERPSAppException passed to onException.
 */
package com.elvevan.usbterps.async;

import android.os.AsyncTask;

import com.elvevan.terpsensor.exception.TERPSException;
import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.usbterps.exception.TERPSAppException;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.service.AsyncTaskListener;

public class ResetSensor extends AsyncTask<Void, Void, Boolean> {
    private static final String DEFAULT_TAG = ResetSensor.class.getCanonicalName();

    /**
     * Passed to onFinished; holds the class's canonical name unless setTag replaces it before the
     * task finishes.
     */
    private String tag = DEFAULT_TAG;

    private final ITERPSensor terpSensor;
    private final AsyncTaskListener asyncTaskListener;
    private TERPSAppException occurredProcessException;

    public ResetSensor(ITERPSensor terpSensor, AsyncTaskListener asyncTaskListener) {
        this.terpSensor = terpSensor;
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean isSuccess = false;
        try {
            isSuccess = terpSensor.resetSensorToDefault();
        } catch (TERPSException ex) {
            // Unlike GetTerpsInfo, only the message is carried over; the sensor's error code is
            // not passed to TERPSAppException.
            occurredProcessException = new TERPSAppException(new Error(ex.getError().getMessage()));
            DLog.e(DEFAULT_TAG, "Exception while initiating sensor recognition ! " + ex.getError().getMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        if (Boolean.TRUE.equals(isSuccess)) {
            asyncTaskListener.onFinished(tag);
        } else {
            if (occurredProcessException != null) {
                asyncTaskListener.onException(occurredProcessException);
            } else {
                // This branch runs when resetSensorToDefault returns false or null without
                // throwing, so in that case the listener gets neither callback.
                DLog.e(DEFAULT_TAG, "No Success and No Error Situation in Async Task");
            }
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
