/*
 * Orders readings by ascending getMsl_height through Double.compare, which ranks NaN above every
 * number and -0.0 below 0.0.
 */
package com.elvevan.usbterps.utils;

import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;

import java.util.Comparator;

class MslComparator implements Comparator<MeasurementReadingDTO> {
    @Override
    public int compare(MeasurementReadingDTO left, MeasurementReadingDTO right) {
        return Double.compare(left.getMsl_height(), right.getMsl_height());
    }
}
