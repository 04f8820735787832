/*
 * Displays the outcome of a calibration run and records it in the configuration log. getInstance
 * stores two actual input readings and the gain and offset texts as arguments; once the view
 * exists, onViewCreated binds the views, applies HTML-styled labels, fills in the values and picks
 * a success or failure icon. Each time that path runs with arguments, a log entry naming the
 * sensor serial number and the shown gain and offset is written. The host must be a
 * CalibrationActivity that also implements CalibrationNavigationCallback, which the close button
 * notifies.
 */
package com.elvevan.usbterps.uicomponents.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.callbacks.CalibrationNavigationCallback;
import com.elvevan.usbterps.uicomponents.activities.CalibrationActivity;
import com.elvevan.usbterps.utils.ConfigurationLogModel;
import com.elvevan.usbterps.utils.LogUtil;

import java.util.Date;

public class CalibrationResultFragment extends Fragment {

    private static final String EXTRA_ACT_INT_ONE = "EXTRA_ACT_INT_ONE";
    private static final String EXTRA_ACT_INT_TWO = "EXTRA_ACT_INT_TWO";
    private static final String EXTRA_PRESSURE_GAIN = "EXTRA_PRESSURE_GAIN";
    private static final String EXTRA_PRESSURE_OFFSET = "EXTRA_PRESSURE_OFFSET";

    public static final String TAG = CalibrationResultFragment.class.getSimpleName();

    private Context context;
    private CalibrationActivity calibrationActivity;
    private CalibrationNavigationCallback calibrationNavigationCallback;
    private TextView txtvSetPoint;
    private TextView txtvActualInput;
    private TextView txtvPressureGain;
    private TextView txtvPressureOffset;
    private TextView txtvActualInputOneValue;
    private TextView txtvActualInputTwoValue;
    private ImageView imgvReportStatus;

    /**
     * Any of the four values may be null; a null gain is what later selects the failure icon.
     */
    public static CalibrationResultFragment getInstance(String actualInputOne, String actualInputTwo, String reportGain, String reportOffset) {
        CalibrationResultFragment calibrationResultFragment = new CalibrationResultFragment();
        Bundle argument = new Bundle();
        argument.putString(EXTRA_ACT_INT_ONE, actualInputOne);
        argument.putString(EXTRA_ACT_INT_TWO, actualInputTwo);
        argument.putString(EXTRA_PRESSURE_GAIN, reportGain);
        argument.putString(EXTRA_PRESSURE_OFFSET, reportOffset);
        calibrationResultFragment.setArguments(argument);
        return calibrationResultFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // This cast has no catch, so a host that is not a CalibrationActivity fails here with a
        // plain ClassCastException before the callback check below runs.
        calibrationActivity = (CalibrationActivity) context;
        try {
            calibrationNavigationCallback = (CalibrationNavigationCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    "must implement CalibrationNavigationCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calibration_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews assigns the view fields the other two methods dereference, and
        // setResultValues must fill the gain and offset views before the log reads their text.
        initViews(view);
        setStyledText();
        setResultValues();
    }

    // Initialize the views
    private void initViews(View view) {
        txtvSetPoint = view.findViewById(R.id.txtv_set_point);
        txtvActualInput = view.findViewById(R.id.txtv_actual_input);
        txtvPressureGain = view.findViewById(R.id.txtv_pressure_gain);
        txtvPressureOffset = view.findViewById(R.id.txtv_pressure_offset);
        txtvActualInputOneValue = view.findViewById(R.id.txtv_actual_input_left_first);
        txtvActualInputTwoValue = view.findViewById(R.id.txtv_actual_input_left_second);
        imgvReportStatus = view.findViewById(R.id.imgv_report_status);
        view.findViewById(R.id.btn_close_cal_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibrationNavigationCallback.onCalibrationCompletion();
            }
        });
    }

    // Set Styled formatting to dynamic string content
    private void setStyledText() {
        // Parses the label resources as HTML so any markup in them is shown as styling rather than
        // as raw tags.
        txtvSetPoint.setText(Html.fromHtml(getResources().getString(R.string.txtv_set_point)));
        txtvActualInput.setText(Html.fromHtml(getResources().getString(R.string.txtv_actual_input)));
    }

    // set dynamic result values
    private void setResultValues() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            txtvActualInputOneValue.setText(bundle.getString(EXTRA_ACT_INT_ONE));
            txtvActualInputTwoValue.setText(bundle.getString(EXTRA_ACT_INT_TWO));
            // Gain and offset are inserted as format arguments into their label resources, and the
            // resulting text is what createAndSaveLog copies into the log.
            txtvPressureGain.setText(getString(R.string.txtv_pressure_gain, bundle.getString(EXTRA_PRESSURE_GAIN)));
            txtvPressureOffset.setText(getString(R.string.txtv_pressure_offset, bundle.getString(EXTRA_PRESSURE_OFFSET)));
            // Only the presence of a gain value decides success; the offset is not checked.
            if (bundle.getString(EXTRA_PRESSURE_GAIN) != null) {
                imgvReportStatus.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_round_check_circle_outline_96));
            } else {
                imgvReportStatus.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_round_highlight_off_96));
            }
            createAndSaveLog();
        }
    }

    private void createAndSaveLog() {
        ConfigurationLogModel configurationLogModel = new ConfigurationLogModel();
        configurationLogModel.setLogDate(new Date());
        configurationLogModel.setEvent(LogUtil.EVENT_CALIBRATION);
        ITERPSensor iterpSensor = null;
        // The data service or its sensor may be absent, in which case the log records the sensor
        // as disconnected instead of a serial number.
        if (calibrationActivity.getTerpsDataService() != null) {
            iterpSensor = calibrationActivity.getTerpsDataService().getTerpSensor();
        }
        // Example: serial S1 with views showing "Gain 1.2" and "Offset 0.3" yields "Sensor SN: S1
        // Gain 1.2 Offset 0.3".
        configurationLogModel.setEventDetails("Sensor SN: " + (iterpSensor != null ? iterpSensor.getSerialNumber() : "TERP SENSOR DISCONNECTED") + " " + txtvPressureGain.getText().toString() + " " + txtvPressureOffset.getText().toString());
        LogUtil.logDetails(context, configurationLogModel);
    }
}
