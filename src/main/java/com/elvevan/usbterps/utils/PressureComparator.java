/*
 * Orders measurement readings by their pressure value, smallest first.
 */
package com.elvevan.usbterps.utils;

import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;

import java.util.Comparator;

class PressureComparator implements Comparator<MeasurementReadingDTO> {

    @Override
    public int compare(MeasurementReadingDTO o1, MeasurementReadingDTO o2) {
        // Double.compare puts NaN last and -0.0 before 0.0.
        return Double.compare(o1.getPressure(), o2.getPressure());
    }
}
