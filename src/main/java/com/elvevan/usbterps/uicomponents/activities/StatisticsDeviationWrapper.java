/*
 * Shows the standard deviation of stored or live readings in one TextView, for the display
 * parameter selected by a spinner position. The list method handles stored readings and the queue
 * method handles the rolling live window, and both map positions to parameters the same way. For
 * pressure, the deviation is computed and then passed, with mBar as the source unit, to the
 * selected unit's conversion. QFE, QFF, QNH and MSL are shown exactly as computed, with no unit
 * conversion. An unknown position only logs and leaves the existing text on screen.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.widget.TextView;

import com.elvevan.terpsensor.sensor.units.PressureUnits;
import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.utils.PlotStaticsUtil;

import java.util.List;

import org.apache.commons.collections4.queue.CircularFifoQueue;

class StatisticsDeviationWrapper {
    private static final String TAG = StatisticsDeviationWrapper.class.getSimpleName();
    /**
     * The one view that both methods write into.
     */
    private final TextView txtvDeviation;

    public StatisticsDeviationWrapper(TextView txtvDeviation) {
        this.txtvDeviation = txtvDeviation;
    }

    /**
     * The spinner position picks the PlotStaticsUtil option. String.valueOf prints the double
     * unrounded, so a deviation of 0.1 plus 0.2 would show as 0.30000000000000004.
     */
    public void setDeviationValue(int spinnerItemPosition, List<MeasurementReadingDTO> readingDTOS,
                                  PressureUnits unit) {
        switch (spinnerItemPosition) {
            case ApplicationConstants.DisplayParameters.PRESSURE:
                // The unit passed in only affects the pressure case, and the other parameters
                // ignore it.
                txtvDeviation.setText(String.valueOf(
                        unit.convertFromUnit(PlotStaticsUtil.calculateSD(
                                readingDTOS, PlotStaticsUtil.PLOT_OPTION_PRESSURE),
                                PressureUnits.mBar)));
                break;
            case ApplicationConstants.DisplayParameters.QFE:
                txtvDeviation.setText(String.valueOf(PlotStaticsUtil
                        .calculateSD(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFE)));
                break;
            case ApplicationConstants.DisplayParameters.QFF:
                txtvDeviation.setText(String.valueOf(PlotStaticsUtil
                        .calculateSD(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFF)));
                break;
            case ApplicationConstants.DisplayParameters.QNH:
                txtvDeviation.setText(String.valueOf(PlotStaticsUtil
                        .calculateSD(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QNH)));
                break;
            case ApplicationConstants.DisplayParameters.MSL:
                txtvDeviation.setText(String.valueOf(PlotStaticsUtil
                        .calculateSD(readingDTOS, PlotStaticsUtil.PLOT_OPTION_MSL)));
                break;
            default:
                DLog.d(TAG, "Default Case for spinner Item Position for Set Deviation Value");
                break;
        }
    }

    /**
     * CircularFifoQueue drops its oldest element when full, so this variant only covers the most
     * recent readings the queue holds.
     */
    public void setDeviationValueForLive(int spinnerItemPosition,
                                         CircularFifoQueue<MeasurementReadingDTO> readingDTOS,
                                         PressureUnits unit) {
        switch (spinnerItemPosition) {
            case ApplicationConstants.DisplayParameters.PRESSURE:
                txtvDeviation.setText(String.valueOf(
                        unit.convertFromUnit(PlotStaticsUtil.calculateSDForLive(
                                readingDTOS, PlotStaticsUtil.PLOT_OPTION_PRESSURE),
                                PressureUnits.mBar)));
                break;
            case ApplicationConstants.DisplayParameters.QFE:
                txtvDeviation.setText(String.valueOf(PlotStaticsUtil
                        .calculateSDForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFE)));
                break;
            case ApplicationConstants.DisplayParameters.QFF:
                txtvDeviation.setText(String.valueOf(PlotStaticsUtil
                        .calculateSDForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFF)));
                break;
            case ApplicationConstants.DisplayParameters.QNH:
                txtvDeviation.setText(String.valueOf(PlotStaticsUtil
                        .calculateSDForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QNH)));
                break;
            case ApplicationConstants.DisplayParameters.MSL:
                txtvDeviation.setText(String.valueOf(PlotStaticsUtil
                        .calculateSDForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_MSL)));
                break;
            // Leaves the previous deviation text unchanged.
            default:
                DLog.d(TAG, "Default Case for spinner Item Position for Set Deviation Value for Live");
                break;
        }
    }
}
