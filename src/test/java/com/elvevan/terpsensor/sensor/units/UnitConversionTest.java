/*
 * Checks the unit enums against worked values. convertFromUnit(value, unit) reads value in unit
 * and returns it in the receiver's unit. convertToCommonUnit returns the value in the family's
 * common unit: mbar for pressure, metres for distance and Celsius for temperature. Converting
 * across families is expected to give NaN.
 */
package com.elvevan.terpsensor.sensor.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitConversionTest {

    @Test
    public void pressuresConvertThroughMbarAndOnlyBetweenPressureUnits() {
        // 1013.25 mbar × 0.0145 = 14.692125 psi; the same factor gives 2 bar = 2000 mbar = 29 psi.
        assertEquals(14.692125, PressureUnits.psi.convertFromUnit(1013.25, PressureUnits.mBar), 1e-9);
        assertEquals(2000, PressureUnits.mBar.convertFromUnit(2, PressureUnits.bar), 1e-9);
        assertEquals(29, PressureUnits.psi.convertFromUnit(2, PressureUnits.bar), 1e-9);
        assertEquals(101325, PressureUnits.pascal.convertFromUnit(1013.25, PressureUnits.hPascal), 1e-9);
        // 100 kPa is 1000 mbar, the common pressure unit.
        assertEquals(1000, PressureUnits.kPascal.convertToCommonUnit(100), 1e-9);
        // A temperature unit passed to a pressure unit yields NaN rather than throwing.
        assertTrue(Double.isNaN(PressureUnits.mBar.convertFromUnit(1, TemperatureUnit.Celsius)));
    }

    @Test
    public void distancesGoToMetresAndTemperaturesBetweenCelsiusAndFahrenheit() {
        assertEquals(30.48, DistanceUnit.feet.convertToCommonUnit(100), 1e-9);
        assertEquals(150, DistanceUnit.meter.convertToCommonUnit(150), 0);
        // 3.048 m / 0.3048 = 10 ft.
        assertEquals(10, DistanceUnit.feet.convertFromUnit(3.048, DistanceUnit.meter), 1e-9);
        // (140 − 32) × 5/9 = 60; −40 is the point where both scales agree.
        assertEquals(60, TemperatureUnit.Fahrenheit.convertToCommonUnit(140), 1e-9);
        assertEquals(-40, TemperatureUnit.Fahrenheit.convertToCommonUnit(-40), 1e-9);
        assertEquals(15, TemperatureUnit.Celsius.convertToCommonUnit(15), 0);
        assertEquals(212, TemperatureUnit.Fahrenheit.convertFromUnit(100, TemperatureUnit.Celsius), 1e-9);
        assertEquals(100, TemperatureUnit.Celsius.convertFromUnit(212, TemperatureUnit.Fahrenheit), 1e-9);
    }
}
