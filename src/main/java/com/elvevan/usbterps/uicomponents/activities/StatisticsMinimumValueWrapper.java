/*
 * Shows the minimum of one reading series in the TextView supplied at construction. A switch on
 * the spinner position chooses the PlotStaticsUtil series option, the utility finds the minimum,
 * and String.valueOf formats it. The pressure series is the one case converted with PressureUnits.
 * Stored readings arrive as a List, and live readings arrive as a CircularFifoQueue through the
 * ForLive method.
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
class StatisticsMinimumValueWrapper {
	
	/**
	 * Instance of {@link TextView}
	 */
	private final TextView txtvMinimumValue;
	
	/**
	 * String for TAG
	 */
	private static final String TAG = "StatisticsMinimumValueWrapper";
	
	/**
	 * Parameterized constructor
	 *
	 * @param txtvMinimumValue
	 *            {@link TextView} Instance
	 */
	public StatisticsMinimumValueWrapper(TextView txtvMinimumValue) {
		// Stored in a final field, so every later call updates this view. Because it is an Android
		// view, calls must come from the thread that created it.
		this.txtvMinimumValue = txtvMinimumValue;
	}
	
	/**
	 * Position 0 is converted from mBar into the selected pressure unit; positions 1 to 4 map to value
	 * codes 102 to 105.
	 *
	 * @param spinnerItemPosition
	 *            {@link Integer}
	 * @param readingDTOS
	 *            {@link List} of {@link MeasurementReadingDTO}
	 * @param pressureUnits
	 *            {@link PressureUnits}
	 */
	public void setMinimumValue(int spinnerItemPosition, List<MeasurementReadingDTO> readingDTOS,
			PressureUnits pressureUnits) {
		// Matching depends on the spinner order agreeing with the DisplayParameters constants. A
		// non-matching position reaches the default branch, which logs and writes nothing.
		switch (spinnerItemPosition) {
			case ApplicationConstants.DisplayParameters.PRESSURE:
				// The minimum is computed from the readings first and then passed to
				// convertFromUnit on the chosen unit with PressureUnits.mBar, so the readings'
				// pressure is assumed to be in mBar.
				txtvMinimumValue.setText(String.valueOf(pressureUnits.convertFromUnit(
						PlotStaticsUtil.findMinimumValue(readingDTOS, PlotStaticsUtil.PLOT_OPTION_PRESSURE),
						PressureUnits.mBar)));
				break;
			
			// No unit handling on this and the following series cases: their value is shown as the
			// utility returns it, whatever unit the user picked.
			case ApplicationConstants.DisplayParameters.QFE:
				txtvMinimumValue.setText(String.valueOf(
						PlotStaticsUtil.findMinimumValue(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFE)));
				break;
			
			case ApplicationConstants.DisplayParameters.QFF:
				txtvMinimumValue.setText(String.valueOf(
						PlotStaticsUtil.findMinimumValue(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFF)));
				break;
			
			case ApplicationConstants.DisplayParameters.QNH:
				txtvMinimumValue.setText(String.valueOf(
						PlotStaticsUtil.findMinimumValue(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QNH)));
				break;
			
			case ApplicationConstants.DisplayParameters.MSL:
				txtvMinimumValue.setText(String
						.valueOf(PlotStaticsUtil.findMinimumValue(readingDTOS, PlotStaticsUtil.PLOT_OPTION_MSL)));
				break;
			
			// Leaving the text untouched means a bad position keeps showing the last valid
			// minimum.
			default:
				DLog.d(TAG, "Default Case for spinner Item Position for Set Min Value");
				break;
		}
	}
	
	/**
	 * @param spinnerItemPosition
	 *            {@link Integer}
	 * @param readingDTOS
	 *            {@link CircularFifoQueue} of {@link MeasurementReadingDTO}
	 * @param pressureUnits
	 *            {@link PressureUnits}
	 */
	public void setMinimumValueForLive(int spinnerItemPosition, CircularFifoQueue<MeasurementReadingDTO> readingDTOS,
			PressureUnits pressureUnits) {
		// The CircularFifoQueue evicts its oldest reading once full, so the live minimum is taken
		// only over the readings currently held.
		switch (spinnerItemPosition) {
			case ApplicationConstants.DisplayParameters.PRESSURE:
				// Uses the same mBar-based conversion as setMinimumValue, so stored and live
				// pressure minimums appear in the same unit.
				txtvMinimumValue.setText(String.valueOf(pressureUnits.convertFromUnit(
						PlotStaticsUtil.findMinimumValueForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_PRESSURE),
						PressureUnits.mBar)));
				break;
			
			case ApplicationConstants.DisplayParameters.QFE:
				txtvMinimumValue.setText(String.valueOf(
						PlotStaticsUtil.findMinimumValueForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFE)));
				break;
			
			case ApplicationConstants.DisplayParameters.QFF:
				txtvMinimumValue.setText(String.valueOf(
						PlotStaticsUtil.findMinimumValueForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFF)));
				break;
			
			case ApplicationConstants.DisplayParameters.QNH:
				txtvMinimumValue.setText(String.valueOf(PlotStaticsUtil.findMinimumValueForLive(readingDTOS,
						PlotStaticsUtil.PLOT_OPTION_QNH)));
				break;
			
			case ApplicationConstants.DisplayParameters.MSL:
				txtvMinimumValue.setText(String.valueOf(
						PlotStaticsUtil.findMinimumValueForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_MSL)));
				break;
			
			default:
				DLog.d(TAG, "Default Case for spinner Item Position for Set Min Value for Live");
				break;
		}
	}
}
