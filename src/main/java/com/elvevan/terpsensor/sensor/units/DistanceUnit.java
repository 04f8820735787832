/*
 * Distance units convert through meters as the common unit. Each constant stores how many meters
 * one of its units equals, so a conversion multiplies into meters and then divides back out by the
 * target's multiplier.
 */
package com.elvevan.terpsensor.sensor.units;

public enum DistanceUnit implements IParameterUnit {

    meter("m", 1.0d),
    feet("ft", 0.3048d);

    private final double unitMultiplier;
    private final String unitName;
    private final UnitTypes unitType = UnitTypes.DISTANCE;

    DistanceUnit(String unitName, double unitMultiplier) {
        this.unitName = unitName;
        this.unitMultiplier = unitMultiplier;
    }

    @Override
    public double convertFromUnit(double value, IParameterUnit unit) {
            // The source's convertToCommonUnit result is divided by this multiplier. Example: 10
            // ft to meter gives 10 × 0.3048 / 1.0 = 3.048.
            return unit.convertToCommonUnit(value) / this.unitMultiplier;
    }

    @Override
    public double convertToCommonUnit(double value) {
        return value * this.unitMultiplier;
    }

    @Override
    public String getUnitName() {
        return this.unitName;
    }

    @Override
    public UnitTypes getUnitType() {
        return this.unitType;
    }

    @Override
    public String toString() {
        return this.unitName;
    }
}
