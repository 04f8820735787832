/*
 * Checks the firmware-version and calibration-age rules in ValidationUtils with values on either
 * side of each limit.
 */
package com.elvevan.usbterps.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ValidationUtilsTest {

    @Test
    public void firmwareFromV1_3_0IsCompatible() {
        assertTrue(ValidationUtils.isCompatible("FW V1.3.0"));
        // 1.12.4 passes although "12" sorts before "3" as text, so the minor number is compared as
        // a number. The "FW V" prefix is required, and empty or null strings are rejected.
        assertTrue(ValidationUtils.isCompatible("FW V1.12.4"));
        assertTrue(ValidationUtils.isCompatible("FW V2.0.0"));
        assertFalse(ValidationUtils.isCompatible("FW V1.2.9"));
        assertFalse(ValidationUtils.isCompatible("FW V0.3.0"));
        assertFalse(ValidationUtils.isCompatible("FW 1.3.0"));
        assertFalse(ValidationUtils.isCompatible(""));
        assertFalse(ValidationUtils.isCompatible(null));
    }

    @Test
    public void aCalibrationHoldsForFiveYears() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -5);
        // Five years ago plus one day is still valid, and minus one day is not; the exact fifth
        // anniversary is not tested.
        date.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(ValidationUtils.isValidCalibrationDate(date.getTime()));
        date.add(Calendar.DAY_OF_MONTH, -2);
        assertFalse(ValidationUtils.isValidCalibrationDate(date.getTime()));
    }
}
