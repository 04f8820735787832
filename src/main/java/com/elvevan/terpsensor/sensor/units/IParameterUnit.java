/*
 * Contract shared by unit enums: convert into the common unit, or between two units.
 */
package com.elvevan.terpsensor.sensor.units;

public interface IParameterUnit {
    public double convertFromUnit(double value, IParameterUnit unit);

    public double convertToCommonUnit(double value);

    String getUnitName();

    UnitTypes getUnitType();

    String toString();
}
