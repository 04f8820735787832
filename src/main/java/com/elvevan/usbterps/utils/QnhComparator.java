/*
 * Orders measurement readings by their QNH value in hPa, smallest first.
 */
package com.elvevan.usbterps.utils;

import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;

import java.util.Comparator;

class QnhComparator implements Comparator<MeasurementReadingDTO> {

    @Override
    public int compare(MeasurementReadingDTO o1, MeasurementReadingDTO o2) {
        // Equal values return 0, so a stable sort keeps their order.
        return Double.compare(o1.getQnh_hPa(), o2.getQnh_hPa());
    }
}
