package com.elvevan.usbterps.utils;

import android.text.InputFilter;

public class DecimalInputFilter {

    private DecimalInputFilter() {
    }

    public static InputFilter numberInputFilter() {
        // General numeric fields pass 6 to DecimalDigitsInputFilter, and calibration fields pass
        // 2.
        return new DecimalDigitsInputFilter(6);
    }

    public static InputFilter getInputFilterForCalibration() {
        return new DecimalDigitsInputFilter(2);
    }
}
