/*
 * Temperature units with Celsius as the common unit. The two scales differ by an offset as well as
 * a scale factor, so a single multiplier cannot convert them; explicit formulas are used instead,
 * and any pair they do not cover yields NaN.
 */
package com.elvevan.terpsensor.sensor.units;

public enum TemperatureUnit implements IParameterUnit {
    // The following units are based on the assumption that Celsius is the common unit.
    Celsius("°C", UnitTypes.TEMPERATURE),
    Fahrenheit("°F", UnitTypes.TEMPERATURE);

    private String unitName;
    private UnitTypes unitType;

    TemperatureUnit(String unitName ,UnitTypes unitType) {
        this.unitName = unitName;
        this.unitType = unitType;
    }

    @Override
    public double convertFromUnit(double value, IParameterUnit unit) {
        // Only Celsius and Fahrenheit, in either direction, convert here. The same unit on both
        // sides, such as Celsius from Celsius, or any other unit returns NaN rather than the input
        // value.
        if (this == Fahrenheit && unit == Celsius) {
            return celsiusToFahrenheit(value);
        }
        else if (this == Celsius && unit == Fahrenheit) {
            return fahrenheitToCelsius(value);
        }
        return Double.NaN;
    }

    @Override
    public double convertToCommonUnit(double value) {
        if (this == Celsius) {
            return value;
        } else if (this == Fahrenheit) {
            // Example: 212 °F gives (212 − 32) × 5 / 9 = 100 °C.
            return fahrenheitToCelsius(value);
        }
        return Double.NaN;
    }

    private static double celsiusToFahrenheit(double celsiusValue) {
        // Example: 100 °C gives 100 × 9 / 5 + 32 = 212 °F.
        return (celsiusValue * 9 / 5) + 32;
    }

    private static double fahrenheitToCelsius(double fahrenheitValue) {
        return (fahrenheitValue - 32) * 5 / 9;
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
