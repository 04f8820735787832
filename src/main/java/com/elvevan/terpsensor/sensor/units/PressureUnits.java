/*
 * Converts pressure readings between the listed units and maps sensor order indices to units. Each
 * constant stores a multiplier relative to a shared common unit. convertToCommonUnit divides by
 * that multiplier and convertFromUnit multiplies by it, so any pair of same-type units converts
 * through the common unit. The static map is filled once, when the class loads, and
 * getMappedPressureUnit reads from it.
 */
package com.elvevan.terpsensor.sensor.units;

import android.util.SparseArray;

/**
 * Enumeration of possible pressure units
 */

public enum PressureUnits implements IParameterUnit{
    // Metric system
    mBar("mbar", 1, 2),
    /**
     * A multiplier is how many of this unit equal one millibar, so mBar and hPascal (both 1) are
     * the common unit, and bar at .001 means 1 mbar = 0.001 bar.
     */
    bar("bar", .001, 5),
    pascal("Pa", 100, 0),
    hPascal("hPa", 1, 2),
    kPascal("kPa", .1, 3),
    MPascal("MPa", .0001, 6),
    mmHg("mmHg", .7501, 3),
    cmHg("cmHg", .07501, 4),
    mHg("mHg", .00075, 6),        // 0.0007501

    inHg("inHg", .02953, 4),
    KgPerCmSquare("Kg/cm2", .00102, 5),  // .001019768
    KgPerMSquare("Kg/m2", 10.2, 1),
    mmH2O("mmH20", 10.2, 1),
    cmH2O("cmH20", 1.02, 2),                 // 1.019744
    mH20("mH20", .0102, 4),                  // .01019744
    torr("torr", .7501, 3),
    atm("atm", .000987, 5),                  // .0009869233
    psi("psi", .0145, 4),
    poundsPerFtSquare("lb/ft2", 2.0885, 2),
    inH2O4C("inH2O", .4015, 3),              //.401463
    inH2O20C("inH2O", .4022, 3),             //.402183
    inH2O60F("inH2O", .4022, 3),
    FtH2O4C("FtH2O", .03346, 4),             //.03346
    FtH2O20C("FtH2O", .03352, 4),            //.03351819
    FtH2O60F("FtH2O", .03352, 4);

    /**
     * Keys are sensor order indices 0 to 24; indices 0, 21 and 24 all resolve to mBar.
     */
    public final static SparseArray<PressureUnits> PressureUnitToSensorOrderMap = new SparseArray<>();

    static {
        PressureUnitToSensorOrderMap.put(0, mBar);
        PressureUnitToSensorOrderMap.put(1, pascal);
        PressureUnitToSensorOrderMap.put(2, kPascal);
        PressureUnitToSensorOrderMap.put(3, MPascal);
        PressureUnitToSensorOrderMap.put(4, hPascal);
        PressureUnitToSensorOrderMap.put(5, bar);
        PressureUnitToSensorOrderMap.put(6, KgPerCmSquare);
        PressureUnitToSensorOrderMap.put(7, KgPerMSquare);
        PressureUnitToSensorOrderMap.put(8, mmHg);
        PressureUnitToSensorOrderMap.put(9, cmHg);
        PressureUnitToSensorOrderMap.put(10, mHg);
        PressureUnitToSensorOrderMap.put(11, mmH2O);
        PressureUnitToSensorOrderMap.put(12, cmH2O);
        PressureUnitToSensorOrderMap.put(13, mH20);
        PressureUnitToSensorOrderMap.put(14, torr);
        PressureUnitToSensorOrderMap.put(15, atm);
        PressureUnitToSensorOrderMap.put(16, psi);
        PressureUnitToSensorOrderMap.put(17, poundsPerFtSquare);
        PressureUnitToSensorOrderMap.put(18, inHg);
        PressureUnitToSensorOrderMap.put(19, inH2O4C);
        PressureUnitToSensorOrderMap.put(20, FtH2O4C);
        PressureUnitToSensorOrderMap.put(21, mBar);
        PressureUnitToSensorOrderMap.put(22, inH2O20C);
        PressureUnitToSensorOrderMap.put(23, FtH2O20C);
        PressureUnitToSensorOrderMap.put(24, mBar);
    }

    /**
     * An index with no entry, such as 25 or -1, returns null because SparseArray.get has no
     * default here.
     */
    public static PressureUnits getMappedPressureUnit(int sensorUnitOrder){
        return PressureUnitToSensorOrderMap.get(sensorUnitOrder);
    }

    private String unitName;
    /**
     * Every constant shares PRESSURE, so the type check in convertFromUnit always passes when both
     * sides are PressureUnits.
     */
    private final UnitTypes unitType = UnitTypes.PRESSURE;
    private double unitMultiplier;
    private int unitDecimalResolution;

    // Construction
    PressureUnits(String unitName, double unitMultiplier, int unitDecimalResolution) {
        this.unitName = unitName;
        this.unitMultiplier = unitMultiplier;
        this.unitDecimalResolution = unitDecimalResolution;
    }

    @Override
    public String getUnitName() {
        return unitName;
    }

    @Override
    public double convertFromUnit(double valueInUnit, IParameterUnit fromUnit) {
        // Example with psi as this unit: 2 bar becomes 2 / .001 = 2000 mbar, then 2000 * .0145 =
        // 29.0 psi. A unit of another type yields NaN instead.
        if(this.getUnitType() == fromUnit.getUnitType())
            return unitMultiplier * fromUnit.convertToCommonUnit(valueInUnit);
        else return Double.NaN; // Indicates invalid conversion
    }

    @Override
    public UnitTypes getUnitType() {
        return unitType;
    }

    @Override
    public double convertToCommonUnit(double valueInUnit) {
        // Dividing by the multiplier undoes the unit's scale, so 750.1 mmHg gives 750.1 / .7501 =
        // 1000 mbar.
        return valueInUnit / unitMultiplier;
    }

    public int getUnitDecimalResolution() {
        return unitDecimalResolution;
    }

}
