/*
 * Shows the mean of one reading series, as computed by PlotStaticsUtil, in the TextView passed to
 * the constructor. The caller's spinner position selects the series option through a switch, and
 * the mean is written with String.valueOf. The pressure case alone is run through the selected
 * PressureUnits. The List variant handles stored readings, and the ForLive variant handles the
 * capacity-bounded live queue.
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

/**
 * Class For Setting {@link TextView} By provided Parameters
 */
class StatisticsMeanValueWrapper {
	
	/**
	 * Instance of {@link TextView}
	 */
	private final TextView txtvMean;
	
	/**
	 * String tag
	 */
	private static final String TAG = "StatisticsMeanValueWrapper";
	
	/**
	 * Parameterized constructor
	 *
	 * @param txtvMean
	 *            {@link TextView}
	 */
	StatisticsMeanValueWrapper(TextView txtvMean) {
		// Held for the object's lifetime; both set methods write only to this view, and only from
		// the view's UI thread.
		this.txtvMean = txtvMean;
	}
	
	/**
	 * Method For Setting mean Value by spinner Item Number selected
	 *
	 * @param spinnerItemPosition
	 *            {@link Integer}
	 * @param readingDTOS
	 *            {@link List} of {@link MeasurementReadingDTO}
	 * @param pressureUnits
	 *            {@link PressureUnits}
	 */
	void setMeanValue(int spinnerItemPosition, List<MeasurementReadingDTO> readingDTOS, PressureUnits pressureUnits) {
		// Positions are compared with the DisplayParameters constants, so reordering the spinner
		// items without changing those constants shows the wrong series. Unknown positions only
		// log, and the text stays as it was.
		switch (spinnerItemPosition) {
			case ApplicationConstants.DisplayParameters.PRESSURE:
				// The mean is taken on the raw readings and only then given to convertFromUnit
				// with PressureUnits.mBar as the source unit.
				txtvMean.setText(String.valueOf(pressureUnits.convertFromUnit(
						PlotStaticsUtil.calculateMean(readingDTOS, PlotStaticsUtil.PLOT_OPTION_PRESSURE),
						PressureUnits.mBar)));
				break;
			
			// These series are displayed exactly as calculateMean returns them; the pressureUnits
			// argument is unused on this path.
			case ApplicationConstants.DisplayParameters.QFE:
				txtvMean.setText(String.valueOf(
						PlotStaticsUtil.calculateMean(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFE)));
				break;
			
			case ApplicationConstants.DisplayParameters.QFF:
				txtvMean.setText(String.valueOf(
						PlotStaticsUtil.calculateMean(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFF)));
				break;
			
			case ApplicationConstants.DisplayParameters.QNH:
				txtvMean.setText(String.valueOf(
						PlotStaticsUtil.calculateMean(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QNH)));
				break;
			
			case ApplicationConstants.DisplayParameters.MSL:
				txtvMean.setText(String
						.valueOf(PlotStaticsUtil.calculateMean(readingDTOS, PlotStaticsUtil.PLOT_OPTION_MSL)));
				break;
			
			default:
				DLog.d(TAG, "Default Case for spinner Item Position for Set Mean Value");
				break;
		}
	}
	
	/**
	 * Method For Setting mean Value by spinner Item Number selected for live graph
	 *
	 * @param spinnerItemPosition
	 *            {@link Integer}
	 * @param readingDTOS
	 *            {@link CircularFifoQueue} of {@link MeasurementReadingDTO}
	 * @param pressureUnits
	 *            {@link PressureUnits}
	 */
	void setMeanValueForLive(int spinnerItemPosition, CircularFifoQueue<MeasurementReadingDTO> readingDTOS,
			PressureUnits pressureUnits) {
		// The queue keeps only its most recent elements up to capacity, so the live mean reflects
		// that window rather than the full run.
		switch (spinnerItemPosition) {
			case ApplicationConstants.DisplayParameters.PRESSURE:
				txtvMean.setText(String.valueOf(pressureUnits.convertFromUnit(
						PlotStaticsUtil.calculateMeanForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_PRESSURE),
						PressureUnits.mBar)));
				break;
			
			case ApplicationConstants.DisplayParameters.QFE:
				txtvMean.setText(String.valueOf(
						PlotStaticsUtil.calculateMeanForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFE)));
				break;
			
			case ApplicationConstants.DisplayParameters.QFF:
				txtvMean.setText(String.valueOf(PlotStaticsUtil.calculateMeanForLive(readingDTOS,
						PlotStaticsUtil.PLOT_OPTION_QFF)));
				break;
			
			case ApplicationConstants.DisplayParameters.QNH:
				txtvMean.setText(String.valueOf(PlotStaticsUtil.calculateMeanForLive(readingDTOS,
						PlotStaticsUtil.PLOT_OPTION_QNH)));
				break;
			
			case ApplicationConstants.DisplayParameters.MSL:
				txtvMean.setText(String
						.valueOf(PlotStaticsUtil.calculateMeanForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_MSL)));
				break;
			
			default:
				DLog.d(TAG, "Default Case for spinner Item Position for Set Mean Value for Live");
				break;
		}
	}
}
