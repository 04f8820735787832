/*
 * Supplies Android InputFilter objects for text fields. Each call returns a new
 * DecimalDigitsInputFilter limited by one of two ApplicationConstants digit counts, and the holder
 * cannot be instantiated.
 */
package com.elvevan.usbterps.utils;

import android.text.InputFilter;

import com.elvevan.usbterps.ApplicationConstants;

public class DecimalInputFilter {

    private DecimalInputFilter() {
    }

    public static InputFilter numberInputFilter() {
        return new DecimalDigitsInputFilter(ApplicationConstants.MAX_DIGITS_AFTER_DECIMAL_POINT);
    }

    public static InputFilter getInputFilterForCalibration() {
        return new DecimalDigitsInputFilter(ApplicationConstants.MAX_DIGITS_AFTER_DECIMAL_POINT_WITH_MBAR);
    }
}
