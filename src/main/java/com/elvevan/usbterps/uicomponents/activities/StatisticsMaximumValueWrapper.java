/*
 * Shows the maximum of one reading series in the single TextView given at construction. A switch
 * on the spinner position picks a PlotStaticsUtil series option, the utility finds the maximum,
 * and String.valueOf turns it into the shown text. Only the pressure series goes through
 * PressureUnits conversion. The List method serves stored readings, and the ForLive method serves
 * the bounded live queue.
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
class StatisticsMaximumValueWrapper {
	
	/**
	 * Instance of {@link TextView}
	 */
	private final TextView txtvMaximumValue;
	
	/**
	 * String for TAG
	 */
	private static final String TAG = "StatisticsMaximumValueWrapper";
	
	/**
	 * Parameterized constructor
	 *
	 * @param txtvMaximumValue
	 */
	StatisticsMaximumValueWrapper(TextView txtvMaximumValue) {
		// Final and set once, so every call writes to the same view. setText is an Android view
		// call, so it must run on the thread that owns the view.
		this.txtvMaximumValue = txtvMaximumValue;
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
	public void setMaximumValue(int spinnerItemPosition, List<MeasurementReadingDTO> readingDTOS, PressureUnits pressureUnits) {
		// The spinner's item positions must equal the DisplayParameters constants. A position that
		// matches none only logs and leaves the earlier text on screen.
		switch (spinnerItemPosition) {
			case ApplicationConstants.DisplayParameters.PRESSURE:
				// The maximum is found first and then passed with PressureUnits.mBar to
				// convertFromUnit on the selected unit, so the readings' pressure values are
				// treated as mBar.
				txtvMaximumValue.setText(String.valueOf(pressureUnits.convertFromUnit(
						PlotStaticsUtil.findMaximumValue(readingDTOS, PlotStaticsUtil.PLOT_OPTION_PRESSURE),
						PressureUnits.mBar)));
				break;
			
			// QFE, QFF, QNH and MSL never touch pressureUnits, so their text does not change with
			// the unit choice.
			case ApplicationConstants.DisplayParameters.QFE:
				txtvMaximumValue.setText(String.valueOf(
						PlotStaticsUtil.findMaximumValue(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFE)));
				break;
			
			case ApplicationConstants.DisplayParameters.QFF:
				txtvMaximumValue.setText(String.valueOf(
						PlotStaticsUtil.findMaximumValue(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFF)));
				break;
			
			case ApplicationConstants.DisplayParameters.QNH:
				txtvMaximumValue.setText(String.valueOf(
						PlotStaticsUtil.findMaximumValue(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QNH)));
				break;
			
			case ApplicationConstants.DisplayParameters.MSL:
				txtvMaximumValue.setText(String.valueOf(
						PlotStaticsUtil.findMaximumValue(readingDTOS, PlotStaticsUtil.PLOT_OPTION_MSL)));
				break;
			
			default:
				DLog.d(TAG, "Default Case for spinner Item Position for Set Max Value");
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
	public void setMaximumValueForLive(int spinnerItemPosition, CircularFifoQueue<MeasurementReadingDTO> readingDTOS,
			PressureUnits pressureUnits) {
		// A CircularFifoQueue drops its oldest element once it is full, so this maximum covers
		// only the readings still held, not every reading taken.
		switch (spinnerItemPosition) {
			case ApplicationConstants.DisplayParameters.PRESSURE:
				txtvMaximumValue.setText(String.valueOf(pressureUnits.convertFromUnit(
						PlotStaticsUtil.findMaximumValueForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_PRESSURE),
						PressureUnits.mBar)));
				break;
			
			case ApplicationConstants.DisplayParameters.QFE:
				txtvMaximumValue.setText(String.valueOf(
						PlotStaticsUtil.findMaximumValueForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFE)));
				break;
			
			case ApplicationConstants.DisplayParameters.QFF:
				txtvMaximumValue.setText(String.valueOf(
						PlotStaticsUtil.findMaximumValueForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_QFF)));
				break;
			
			case ApplicationConstants.DisplayParameters.QNH:
				txtvMaximumValue.setText(String.valueOf(PlotStaticsUtil.findMaximumValueForLive(readingDTOS,
						PlotStaticsUtil.PLOT_OPTION_QNH)));
				break;
			
			case ApplicationConstants.DisplayParameters.MSL:
				txtvMaximumValue.setText(String.valueOf(
						PlotStaticsUtil.findMaximumValueForLive(readingDTOS, PlotStaticsUtil.PLOT_OPTION_MSL)));
				break;
			
			default:
				DLog.d(TAG, "Default Case for spinner Item Position for Set Max Value for Live");
				break;
		}
	}
}
