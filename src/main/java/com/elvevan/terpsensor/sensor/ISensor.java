/*
 * Common sensor contract: identity details, connecting at a baud rate, and disconnecting.
 */
package com.elvevan.terpsensor.sensor;

import java.util.Date;

public interface ISensor {

    Date getCalibrationDate();

    String getFirmwareVersion();

    String getSerialNumber();

    boolean connect(int baudRate);

    boolean disconnect();

}
