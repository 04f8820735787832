/*
 * Shows a sensor's identifying details in five text views. onCreateView inflates the layout and
 * keeps the views, and setSensorDetails copies the sensor's serial number, pressure range,
 * firmware version, port setting and formatted calibration date into them.
 */
package com.elvevan.usbterps.uicomponents.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.utils.TerpsAppUtil;

public class SensorDetailsView extends BaseFragment {
    private static final String TAG = SensorDetailsView.class.getName();
    private TextView mSerialNumber;
    private TextView mPressureRange;
    private TextView mFirmwareVersion;
    private TextView mComPortSetting;
    private TextView mCalibrationDate;

    public static SensorDetailsView getInstance() {
        return new SensorDetailsView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here and kept in fields for setSensorDetails.
        View view = inflater.inflate(R.layout.sensor_details, container, false);
        mSerialNumber = view.findViewById(R.id.tv_serialNumber);
        mPressureRange = view.findViewById(R.id.tv_pressureRange);
        mFirmwareVersion = view.findViewById(R.id.tv_firmwareVersion);
        mComPortSetting = view.findViewById(R.id.tv_comPortSetting);
        mCalibrationDate = view.findViewById(R.id.tv_calibrationDate);
        DLog.v(TAG, "SensorDetailsView : " + this);
        DLog.v(TAG, "View of SensorDetailsView : " + view);
        return view;
    }

    /**
     * Writes only while the fragment is resumed, when the views from onCreateView exist; a call at
     * any other time is dropped and not stored for later. The calibration date uses the shared
     * format from TerpsAppUtil.
     */
    public void setSensorDetails(ITERPSensor sensor) {
        if (isResumed()) {
            mSerialNumber.setText(sensor.getSerialNumber());
            mPressureRange.setText(sensor.getPressureRange());
            mFirmwareVersion.setText(sensor.getFirmwareVersion());
            mComPortSetting.setText(sensor.getComPortSetting());
            String calibrationDate = TerpsAppUtil.getSimpleDateFormat().format(sensor.getCalibrationDate());
            mCalibrationDate.setText(calibrationDate);
        }
    }
}
