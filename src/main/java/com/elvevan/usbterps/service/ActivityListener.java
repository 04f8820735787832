/*
 * Callbacks that sensor-side code uses to reach the screen; for example, ReadingParser passes each
 * parsed pressure value to savePressureReadingWithDerivedParameters and each "!" error code to
 * sendPressureReadingError.
 */
package com.elvevan.usbterps.service;

import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.usbterps.exception.TERPSAppException;

public interface ActivityListener {

    void startSensorDataReader();

    void savePressureReadingWithDerivedParameters(double pressureReading);

    void sendPressureReadingError(String error);

    void getPermissionForResetToDefault();

    void displayOutOfCalibrationWarning();

    void handleTERPSAppException(TERPSAppException terpsAppException);

    void setDefaultScreen();

    boolean isSensorAlreadyRegistered(ITERPSensor terpSensor);
}
