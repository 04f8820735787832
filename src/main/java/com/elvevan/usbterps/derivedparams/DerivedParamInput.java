/*
 * Holds one input to a derived-parameter calculation: a value, its unit, an integer unit-choice
 * index and a flag saying whether a value has been entered. The value is stored in whatever unit
 * is current, and getParamValueInCommonUnit converts it only when read, so changing the unit
 * afterwards changes the converted result.
 */
package com.elvevan.usbterps.derivedparams;

import com.elvevan.terpsensor.sensor.units.IParameterUnit;

public class DerivedParamInput {

    private IParameterUnit paramUnit;
    /**
     * Starts at 0 and is only stored and returned; nothing in this class ties it to paramUnit.
     */
    private int paramUnitChoice = 0;
    private double paramValue;
    /**
     * False until setParam or the value constructor runs; setParamSet can clear it again without
     * touching paramValue.
     */
    private boolean paramSet = false;

    public DerivedParamInput(IParameterUnit unit) {
        paramUnit = unit;
    }

    public DerivedParamInput(double paramValue, IParameterUnit paramUnit) {
        this.paramValue = paramValue;
        this.paramUnit = paramUnit;
        this.paramSet = true;
    }

    public double getParamValueInCommonUnit() {
        return paramUnit.convertToCommonUnit(paramValue);
    }

    public IParameterUnit getParamUnit() {
        return paramUnit;
    }

    public int getParamUnitChoice() {
        return paramUnitChoice;
    }

    public double getParamValue() {
        return paramValue;
    }

    public boolean isParamSet() {
        return paramSet;
    }

    public void setParam(double paramValue) {
        this.paramValue = paramValue;
        this.paramSet = true;
    }

    public void setParamSet(boolean paramSet) {
        this.paramSet = paramSet;
    }

    public  void setParamUnit(IParameterUnit paramUnit) {
        this.paramUnit = paramUnit;
    }

    public void setParamUnitChoice(int paramUnitChoice) {
        this.paramUnitChoice = paramUnitChoice;
    }
}
