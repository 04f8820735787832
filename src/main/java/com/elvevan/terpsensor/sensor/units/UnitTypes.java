package com.elvevan.terpsensor.sensor.units;

/**
 * Defines the Unit Type which is further used to segregate conversions
 */
public enum UnitTypes {
    /**
     * getUnitTypeName returns these labels, not the constant names, so renaming a constant leaves
     * the label unchanged.
     */
    TEMPERATURE("Temperature"),
    DISTANCE("Distance"),
    PRESSURE("Pressure");

    private final String unitTypeName;

    UnitTypes(String unitTypeName) {
        this.unitTypeName = unitTypeName;
    }

    public String getUnitTypeName() {
        return this.unitTypeName;
    }
}
