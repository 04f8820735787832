/*
 * Input filter that rebuilds the field's text as it would read after the edit and accepts or drops
 * the edit as a whole, depending on whether that text matches the pattern.
 */
package com.elvevan.usbterps.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets through an edit only when the text it gives is a number, optionally signed, with at most
 * the given count of digits after the decimal point.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsAfterDecimalPoint) {
        // With 2 digits the pattern is -?\d*(\.\d{0,2})?, which accepts "", "-", "12.", "-0.5" and
        // "3.14" but rejects "3.141", "1e3" and "+1".
        pattern = Pattern.compile("-?\\d*(\\.\\d{0," + digitsAfterDecimalPoint + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The kept start of dest, then the inserted part of source, then the kept end of dest.
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        // Returning null keeps the edit as typed; returning "" drops the inserted characters. A
        // deletion therefore always goes through, because replacing an empty source with ""
        // changes nothing.
        return pattern.matcher(result).matches() ? null : "";
    }
}
