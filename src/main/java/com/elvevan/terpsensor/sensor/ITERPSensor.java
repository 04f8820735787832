/*
 * Adds pressure range, unit, port setting, status and calibration to the basic sensor contract. In
 * TerpSensor, initSensorCommunication runs after connect and fills the range, unit and identity
 * values that these getters return.
 */
package com.elvevan.terpsensor.sensor;

import com.elvevan.terpsensor.channel.IChannelAdapter;
import com.elvevan.terpsensor.sensor.units.IParameterUnit;

public interface ITERPSensor extends ISensor {

    public double getMinPressure();

    public double getMaxPressure();

    public boolean isConnected();

    public IParameterUnit getPressureUnit();

    public String getPressureRange();

    public String getComPortSetting();

    public IChannelAdapter getChannelAdapter();

    public void initSensorCommunication();

    public TerpsCommStatusList getCurrentStatus();

    public String setCalibrationSetPoint(String pin, int setPointNumber, double setPointValue);

    public boolean resetSensorToDefault();


}
