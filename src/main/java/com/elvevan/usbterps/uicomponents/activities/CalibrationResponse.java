/*
 * Plain mutable holder with no validation. Nothing links the fields: response and terpsException
 * can both be set, or both be null. An unset calibrationPointType reads as 0, so a reader cannot
 * tell it from a deliberate 0.
 */
package com.elvevan.usbterps.uicomponents.activities;

import com.elvevan.terpsensor.exception.TERPSException;

/**
 * Result of one calibration set point request: the point type, the sensor's response text, or
 * the TERPSException that the request raised.
 */
public class CalibrationResponse {

    private int calibrationPointType;
    private String response;
    private TERPSException terpsException;

    public int getCalibrationPointType() {
        return calibrationPointType;
    }

    public void setCalibrationPointType(int calibrationPointType) {
        this.calibrationPointType = calibrationPointType;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public TERPSException getTerpsException() {
        return terpsException;
    }

    public void setTerpsException(TERPSException terpsException) {
        this.terpsException = terpsException;
    }
}
