/*
 * Starts communication with a TERPS sensor in the background and reports to an AsyncTaskListener
 * on the main thread. On success, onFinished is called with the tag set through
 * setGetTerpsInfoTag. A TERPSException is converted into a TERPSAppException and delivered through
 * onException.
 */
package com.elvevan.usbterps.async;

import android.os.AsyncTask;

import com.elvevan.terpsensor.exception.TERPSException;
import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.usbterps.exception.TERPSAppException;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.service.AsyncTaskListener;

public class GetTerpsInfo extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetTerpsInfo.class.getCanonicalName();

    private final ITERPSensor terpSensor;
    private final AsyncTaskListener listener;
    private TERPSAppException occurredProcessException;
    /**
     * Stays null unless setGetTerpsInfoTag is called before the task finishes; onFinished receives
     * whatever value is set at that point.
     */
    private String getTerpsInfoTag;

    public GetTerpsInfo(ITERPSensor terpSensor, AsyncTaskListener listener) {
        this.terpSensor = terpSensor;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean isSuccess = false;
        try {
            // No return value is checked here: reaching the next line without a TERPSException
            // counts as success.
            terpSensor.initSensorCommunication();
            isSuccess = true;
        } catch (TERPSException ex) {
            // Only the message and the error code are kept, the message wrapped in a new Error, so
            // the original exception's type and stack are not passed on.
            occurredProcessException = new TERPSAppException(new Error(ex.getError().getMessage()), ex.getErrorCode());
            DLog.e(TAG, "Exception while initiating sensor recognition ! " + ex.getError().getMessage());
            isSuccess = false;
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        // Boolean.TRUE.equals treats a null result the same as false.
        if (Boolean.TRUE.equals(isSuccess)) {
            listener.onFinished(getTerpsInfoTag);
        } else {
            if (occurredProcessException != null) {
                listener.onException(occurredProcessException);
                occurredProcessException = null;
            } else {
                DLog.e(TAG, "No Success No Error condition in Async Task");
            }
        }
    }

    public void setGetTerpsInfoTag(String getTerpsInfoTag) {
        this.getTerpsInfoTag = getTerpsInfoTag;
    }
}
