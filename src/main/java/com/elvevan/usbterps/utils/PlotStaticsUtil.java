/*
 * Computes summary statistics of one chosen reading field for plotting: maximum, minimum, mean and
 * population standard deviation. Each statistic has two variants with the same body, one taking a
 * List and one taking a CircularFifoQueue for live data; both work because Collections.max,
 * Collections.min and for-each need only a Collection. An int plotting option selects the field.
 * Min and max map an unknown option to 0, while mean and standard deviation throw
 * IllegalArgumentException. The standard deviation methods call the matching mean method first, so
 * they walk the data twice.
 */
package com.elvevan.usbterps.utils;

import androidx.annotation.IntDef;

import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.queue.CircularFifoQueue;

public class PlotStaticsUtil {

    /**
     * Message for the IllegalArgumentException thrown by the mean and standard deviation methods;
     * the min and max methods never use it.
     */
    private static final String ERROR_MESSAGE = "Unexpected plotting option received.";
    /**
     * Option codes that select the reading field: pressure, QFE, QFF, QNH or MSL height. Any other
     * int falls to the default branch of each switch.
     */
    public static final int PLOT_OPTION_PRESSURE = 101;
    public static final int PLOT_OPTION_QFE = 102;
    public static final int PLOT_OPTION_QFF = 103;
    public static final int PLOT_OPTION_QNH = 104;
    public static final int PLOT_OPTION_MSL = 105;

    /**
     * This source-retention IntDef lets lint flag callers of the List-based methods that pass a
     * value outside the five codes. It has no effect at runtime, and the live variants take a
     * plain int without it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PLOT_OPTION_PRESSURE, PLOT_OPTION_QFE, PLOT_OPTION_QFF, PLOT_OPTION_QNH, PLOT_OPTION_MSL})
    private @interface PlotOptions {
    }

    private PlotStaticsUtil() {
    }

    /**
     * Picks the reading whose selected field is largest according to the matching comparator, then
     * reads that field from it. An empty list makes Collections.max throw NoSuchElementException.
     */
    public static double findMaximumValue(List<MeasurementReadingDTO> measurementReadingDTOList, @PlotOptions int plottingOption) {
        double max;
        switch (plottingOption) {
            case PLOT_OPTION_PRESSURE:
                max = Collections.max(measurementReadingDTOList, new PressureComparator()).getPressure();
                break;
            case PLOT_OPTION_QFE:
                max = Collections.max(measurementReadingDTOList, new QfeComparator()).getQfe_hPa();
                break;
            case PLOT_OPTION_QFF:
                max = Collections.max(measurementReadingDTOList, new QffComparator()).getQff_hPa();
                break;
            case PLOT_OPTION_QNH:
                max = Collections.max(measurementReadingDTOList, new QnhComparator()).getQnh_hPa();
                break;
            case PLOT_OPTION_MSL:
                max = Collections.max(measurementReadingDTOList, new MslComparator()).getMsl_height();
                break;
            // An unrecognised option yields 0 rather than an error, so a caller cannot tell it
            // apart from a real maximum of 0.
            default:
                max = 0;
                break;
        }
        return max;
    }

    /**
     * Same as findMaximumValue but over the live queue, including NoSuchElementException when the
     * queue is empty and 0 for an unknown option.
     */
    public static double findMaximumValueForLive(CircularFifoQueue<MeasurementReadingDTO> measurementReadingDTOList, int plottingOption) {
        double max;
        switch (plottingOption) {
            case PLOT_OPTION_PRESSURE:
                max = Collections.max(measurementReadingDTOList, new PressureComparator()).getPressure();
                break;
            case PLOT_OPTION_QFE:
                max = Collections.max(measurementReadingDTOList, new QfeComparator()).getQfe_hPa();
                break;
            case PLOT_OPTION_QFF:
                max = Collections.max(measurementReadingDTOList, new QffComparator()).getQff_hPa();
                break;
            case PLOT_OPTION_QNH:
                max = Collections.max(measurementReadingDTOList, new QnhComparator()).getQnh_hPa();
                break;
            case PLOT_OPTION_MSL:
                max = Collections.max(measurementReadingDTOList, new MslComparator()).getMsl_height();
                break;
            default:
                max = 0;
                break;
        }
        return max;
    }

    /**
     * Mirror of findMaximumValue using Collections.min. Empty input throws NoSuchElementException,
     * and an unknown option returns 0.
     */
    public static double findMinimumValue(List<MeasurementReadingDTO> measurementReadingDTOList, @PlotOptions int plottingOption) {
        double min;
        switch (plottingOption) {
            case PLOT_OPTION_PRESSURE:
                min = Collections.min(measurementReadingDTOList, new PressureComparator()).getPressure();
                break;
            case PLOT_OPTION_QFE:
                min = Collections.min(measurementReadingDTOList, new QfeComparator()).getQfe_hPa();
                break;
            case PLOT_OPTION_QFF:
                min = Collections.min(measurementReadingDTOList, new QffComparator()).getQff_hPa();
                break;
            case PLOT_OPTION_QNH:
                min = Collections.min(measurementReadingDTOList, new QnhComparator()).getQnh_hPa();
                break;
            case PLOT_OPTION_MSL:
                min = Collections.min(measurementReadingDTOList, new MslComparator()).getMsl_height();
                break;
            default:
                min = 0;
                break;
        }
        return min;
    }

    /**
     * Live-queue counterpart of findMinimumValue, with the same behaviour for an empty queue and
     * an unknown option.
     */
    public static double findMinimumValueForLive(CircularFifoQueue<MeasurementReadingDTO> measurementReadingDTOList, int plottingOption) {
        double min;
        switch (plottingOption) {
            case PLOT_OPTION_PRESSURE:
                min = Collections.min(measurementReadingDTOList, new PressureComparator()).getPressure();
                break;
            case PLOT_OPTION_QFE:
                min = Collections.min(measurementReadingDTOList, new QfeComparator()).getQfe_hPa();
                break;
            case PLOT_OPTION_QFF:
                min = Collections.min(measurementReadingDTOList, new QffComparator()).getQff_hPa();
                break;
            case PLOT_OPTION_QNH:
                min = Collections.min(measurementReadingDTOList, new QnhComparator()).getQnh_hPa();
                break;
            case PLOT_OPTION_MSL:
                min = Collections.min(measurementReadingDTOList, new MslComparator()).getMsl_height();
                break;
            default:
                min = 0;
                break;
        }
        return min;
    }

    /**
     * Sums the chosen field over every reading and divides by the count. The switch sits inside
     * the loop, so an unknown option throws only when the list has at least one element. An empty
     * list never enters the loop and returns NaN instead of throwing. Example: pressures 1000,
     * 1002 and 1004 sum to 3006, and 3006 / 3 = 1002.
     */
    public static double calculateMean(List<MeasurementReadingDTO> measurementReadingDTOList, @PlotOptions int plottingOption) {
        double total = 0;
        int count = measurementReadingDTOList.size();
        for (MeasurementReadingDTO data : measurementReadingDTOList) {
            switch (plottingOption) {
                case PLOT_OPTION_PRESSURE:
                    total += data.getPressure();
                    break;
                case PLOT_OPTION_MSL:
                    total += data.getMsl_height();
                    break;
                case PLOT_OPTION_QFE:
                    total += data.getQfe_hPa();
                    break;
                case PLOT_OPTION_QFF:
                    total += data.getQff_hPa();
                    break;
                case PLOT_OPTION_QNH:
                    total += data.getQnh_hPa();
                    break;
                default:
                    throw new IllegalArgumentException(ERROR_MESSAGE);
            }
        }
        // total is a double, so this is floating-point division, and a zero count gives NaN rather
        // than an ArithmeticException.
        return total / count;
    }

    /**
     * Live-queue copy of calculateMean. It also returns NaN for an empty queue, and its
     * unknown-option check fires only when an element is present.
     */
    public static double calculateMeanForLive(CircularFifoQueue<MeasurementReadingDTO> measurementReadingDTOList, int plottingOption) {
        double total = 0;
        int count = measurementReadingDTOList.size();
        for (MeasurementReadingDTO data : measurementReadingDTOList) {
            switch (plottingOption) {
                case PLOT_OPTION_PRESSURE:
                    total += data.getPressure();
                    break;
                case PLOT_OPTION_MSL:
                    total += data.getMsl_height();
                    break;
                case PLOT_OPTION_QFE:
                    total += data.getQfe_hPa();
                    break;
                case PLOT_OPTION_QFF:
                    total += data.getQff_hPa();
                    break;
                case PLOT_OPTION_QNH:
                    total += data.getQnh_hPa();
                    break;
                default:
                    throw new IllegalArgumentException(ERROR_MESSAGE);
            }
        }
        return total / count;
    }

    /**
     * Population standard deviation: the square root of the mean of squared deviations from
     * calculateMean, dividing by n rather than n - 1. Example: values 1, 2 and 3 have mean 2 and
     * squared deviations 1, 0 and 1 summing to 2, so the variance is 2 / 3 ≈ 0.667 and the result
     * ≈ 0.816. Unlike calculateMean, the switch sits outside the loops, so an unknown option
     * throws even for an empty list.
     */
    public static double calculateSD(List<MeasurementReadingDTO> measurementReadingDTOList, @PlotOptions int plottingOption) {
        double mean;
        double sum = 0;
        int size = measurementReadingDTOList.size();
        double standardDeviation;
        switch (plottingOption) {
            case PLOT_OPTION_PRESSURE:
                mean = calculateMean(measurementReadingDTOList, PLOT_OPTION_PRESSURE);
                for (MeasurementReadingDTO data : measurementReadingDTOList) {
                    sum += Math.pow(data.getPressure() - mean, 2);
                }
                break;
            case PLOT_OPTION_MSL:
                mean = calculateMean(measurementReadingDTOList, PLOT_OPTION_MSL);
                for (MeasurementReadingDTO data : measurementReadingDTOList) {
                    sum += Math.pow(data.getMsl_height() - mean, 2);
                }
                break;
            case PLOT_OPTION_QFE:
                mean = calculateMean(measurementReadingDTOList, PLOT_OPTION_QFE);
                for (MeasurementReadingDTO data : measurementReadingDTOList) {
                    sum += Math.pow(data.getQfe_hPa() - mean, 2);
                }
                break;
            case PLOT_OPTION_QFF:
                mean = calculateMean(measurementReadingDTOList, PLOT_OPTION_QFF);
                for (MeasurementReadingDTO data : measurementReadingDTOList) {
                    sum += Math.pow(data.getQff_hPa() - mean, 2);
                }
                break;
            case PLOT_OPTION_QNH:
                mean = calculateMean(measurementReadingDTOList, PLOT_OPTION_QNH);
                for (MeasurementReadingDTO data : measurementReadingDTOList) {
                    sum += Math.pow(data.getQnh_hPa() - mean, 2);
                }
                break;
            default:
                throw new IllegalArgumentException(ERROR_MESSAGE);
        }
        // standardDeviation holds the variance at this point, and the square root is taken on
        // return. An empty list arrives with a NaN mean and computes 0 / 0, so NaN is returned; a
        // single reading returns 0.
        standardDeviation = sum / size;
        return Math.sqrt(standardDeviation);
    }

    /**
     * Live-queue copy of calculateSD. It takes the mean from calculateMeanForLive and returns the
     * same population figure, with NaN for an empty queue.
     */
    public static double calculateSDForLive(CircularFifoQueue<MeasurementReadingDTO> measurementReadingDTOList, int plottingOption) {
        double mean;
        double sum = 0;
        int size = measurementReadingDTOList.size();
        double standardDeviation;
        switch (plottingOption) {
            case PLOT_OPTION_PRESSURE:
                mean = calculateMeanForLive(measurementReadingDTOList, PLOT_OPTION_PRESSURE);
                for (MeasurementReadingDTO data : measurementReadingDTOList) {
                    sum += Math.pow(data.getPressure() - mean, 2);
                }
                break;
            case PLOT_OPTION_MSL:
                mean = calculateMeanForLive(measurementReadingDTOList, PLOT_OPTION_MSL);
                for (MeasurementReadingDTO data : measurementReadingDTOList) {
                    sum += Math.pow(data.getMsl_height() - mean, 2);
                }
                break;
            case PLOT_OPTION_QFE:
                mean = calculateMeanForLive(measurementReadingDTOList, PLOT_OPTION_QFE);
                for (MeasurementReadingDTO data : measurementReadingDTOList) {
                    sum += Math.pow(data.getQfe_hPa() - mean, 2);
                }
                break;
            case PLOT_OPTION_QFF:
                mean = calculateMeanForLive(measurementReadingDTOList, PLOT_OPTION_QFF);
                for (MeasurementReadingDTO data : measurementReadingDTOList) {
                    sum += Math.pow(data.getQff_hPa() - mean, 2);
                }
                break;
            case PLOT_OPTION_QNH:
                mean = calculateMeanForLive(measurementReadingDTOList, PLOT_OPTION_QNH);
                for (MeasurementReadingDTO data : measurementReadingDTOList) {
                    sum += Math.pow(data.getQnh_hPa() - mean, 2);
                }
                break;
            default:
                throw new IllegalArgumentException(ERROR_MESSAGE);
        }
        standardDeviation = sum / size;
        return Math.sqrt(standardDeviation);
    }
}
