/*
 * Writes one calibration set point to a TERPS sensor off the main thread and reports the result.
 * The set-point type given at construction decides which point is written and which actual input
 * value is sent. A TERPSException is stored in the response rather than thrown, so the callback
 * gets either the sensor's reply or the error. A boolean is posted on the default EventBus before
 * the work starts (false) and after it ends (true), just before the callback runs.
 */
package com.elvevan.usbterps.async;

import android.os.AsyncTask;

import com.elvevan.terpsensor.exception.TERPSException;
import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.usbterps.uicomponents.activities.CalibrationResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;

public class CalibrationRequestAsync extends AsyncTask<Void, Void, CalibrationResponse> {
    /**
     * These int constants are the only values doInBackground accepts for setPointType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CalibrationPointType {
        int CALIBRATION_SET_POINT_ONE = 2000;
        int CALIBRATION_SET_POINT_TWO = 2001;
    }

    private final int setPointType;
    private final CalibrationResultCallback resultCallback;
    private final ITERPSensor iterpSensor;
    private final String sensorPin;
    private final double actualInputOne, actualInputTwo;

    public CalibrationRequestAsync(int setPointType, CalibrationResultCallback resultCallback, ITERPSensor iterpSensor, String sensorPin, double actualInputOne, double actualInputTwo) {
        this.setPointType = setPointType;
        this.resultCallback = resultCallback;
        this.iterpSensor = iterpSensor;
        this.sensorPin = sensorPin;
        this.actualInputOne = actualInputOne;
        this.actualInputTwo = actualInputTwo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Notify subscribers that the calibration request has started
        EventBus.getDefault().post(false);
    }

    @Override
    protected CalibrationResponse doInBackground(Void... voids) {
        CalibrationResponse response = new CalibrationResponse();
        response.setCalibrationPointType(setPointType);
        try {
            // 2000 writes set point 1 with actualInputOne, and 2001 writes set point 2 with
            // actualInputTwo; the other input goes unused for that request. Any other value throws
            // IllegalArgumentException, which the TERPSException catch does not handle. That
            // exception leaves doInBackground, so onPostExecute never runs and no response reaches
            // the callback.
            switch (setPointType) {
                case CalibrationPointType.CALIBRATION_SET_POINT_ONE:
                    response.setResponse(iterpSensor.setCalibrationSetPoint(sensorPin, 1, actualInputOne));
                    break;
                case CalibrationPointType.CALIBRATION_SET_POINT_TWO:
                    response.setResponse(iterpSensor.setCalibrationSetPoint(sensorPin, 2, actualInputTwo));
                    break;
                default:
                    throw new IllegalArgumentException("Kindly pass valid set point type.");
            }
        } catch (TERPSException e) {
           response.setTerpsException(e);
        }
        return response;
    }

    @Override
    protected void onPostExecute(CalibrationResponse response) {
        super.onPostExecute(response);
        // Notify subscribers that the calibration request has finished
        EventBus.getDefault().post(true);
        resultCallback.onResponse(response);
    }


    public interface CalibrationResultCallback {
        void onResponse(CalibrationResponse response);
    }
}
