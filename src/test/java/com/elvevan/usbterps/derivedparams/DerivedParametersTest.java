/*
 * Checks DerivedParameters in two ways. The first test gives known inputs and expects
 * standard-atmosphere outputs within 0.1 Pa or m. The second lists the inputs each method must
 * refuse with IllegalArgumentException.
 */
package com.elvevan.usbterps.derivedparams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * Pressures in Pa, heights in m, temperatures in °C, against the standard atmosphere.
 */
public class DerivedParametersTest {

    @Test
    public void formulasFollowTheStandardAtmosphere() {
        // 101325 Pa is standard sea-level pressure, so the altitude is 0. 50000 Pa lies about
        // 5574.4 m up.
        assertEquals(0, DerivedParameters.getPressureAltitude(101325), 1e-9);
        assertEquals(5574.4, DerivedParameters.getPressureAltitude(50000), 0.1);
        // at its own pressure altitude a station's QNH is the standard sea-level pressure
        assertEquals(101325, DerivedParameters.getQNH(100000, DerivedParameters.getPressureAltitude(100000)), 1e-6);
        assertEquals(101194.3, DerivedParameters.getQNH(100000, 100), 0.1);
        // At zero height, QFE and QFF are the station pressure itself.
        assertEquals(100000, DerivedParameters.getQFE(100000, 0, 15), 1e-9);
        // With 15 °C given, QFE at 100 m comes out 3 Pa below the two-argument form, and the
        // two-argument form matches QNH at 100 m.
        assertEquals(101191.3, DerivedParameters.getQFE(100000, 100, 15), 0.1);
        assertEquals(101194.3, DerivedParameters.getQFE(100000, 100), 0.1);
        assertEquals(100000, DerivedParameters.getQFF(100000, 0, 15), 1e-9);
        assertEquals(101192.7, DerivedParameters.getQFF(100000, 100, 15), 0.1);
        // A station 20 m below sea level at −60 °C reduces to 99680 Pa, which is below the
        // measured pressure.
        assertEquals(99680.0, DerivedParameters.getQFF(100000, -20, -60), 0.1);
    }

    @Test
    public void refusesNegativePressureHeightsBelowTheirMinimumAndAbsoluteZero() {
        assertThrows(IllegalArgumentException.class, () -> DerivedParameters.getPressureAltitude(-1));
        assertThrows(IllegalArgumentException.class, () -> DerivedParameters.getQNH(-1, 0));
        // Heights below −20 m are refused for QNH and QFF, and heights below 0 for QFE. −273.15 °C
        // is refused by both forms that take a temperature.
        assertThrows(IllegalArgumentException.class, () -> DerivedParameters.getQNH(100000, -20.1));
        assertThrows(IllegalArgumentException.class, () -> DerivedParameters.getQFE(-1, 0));
        assertThrows(IllegalArgumentException.class, () -> DerivedParameters.getQFE(100000, -0.1));
        assertThrows(IllegalArgumentException.class, () -> DerivedParameters.getQFE(-1, 0, 15));
        assertThrows(IllegalArgumentException.class, () -> DerivedParameters.getQFE(100000, -0.1, 15));
        assertThrows(IllegalArgumentException.class, () -> DerivedParameters.getQFE(100000, 10, -273.15));
        assertThrows(IllegalArgumentException.class, () -> DerivedParameters.getQFF(-1, 0, 15));
        assertThrows(IllegalArgumentException.class, () -> DerivedParameters.getQFF(100000, -20.1, 15));
        assertThrows(IllegalArgumentException.class, () -> DerivedParameters.getQFF(100000, 0, -273.15));
    }
}
