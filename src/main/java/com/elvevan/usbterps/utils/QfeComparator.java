/*
 * Orders measurement readings by their QFE value in hPa, smallest first.
 */
package com.elvevan.usbterps.utils;

import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;

import java.util.Comparator;

class QfeComparator implements Comparator<MeasurementReadingDTO> {

    @Override
    public int compare(MeasurementReadingDTO o1, MeasurementReadingDTO o2) {
        // With Double.compare, NaN sorts after every number.
        return Double.compare(o1.getQfe_hPa(), o2.getQfe_hPa());
    }
}
