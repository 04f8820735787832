/*
 * Guides the user through one step of a two-point sensor calibration. It shows the live pressure
 * reading, checks a typed applied pressure against the sensor's range, and sends that pressure to
 * the sensor through a background calibration request. The step (set point one or two) comes from
 * the arguments built by getInstance, and for step two so does the first step's pressure. A click
 * validates the input, disables the button and starts a request. onResponse enables the button
 * again and then either moves the host on or shows an error dialog, while two observers on an
 * activity-scoped view model feed in live readings and pressure errors.
 */
package com.elvevan.usbterps.uicomponents.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elvevan.terpsensor.exception.TERPSException;
import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.ViewModelFactory;
import com.elvevan.usbterps.async.CalibrationRequestAsync;
import com.elvevan.usbterps.callbacks.CalibrationNavigationCallback;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.exception.TERPSAppException;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.service.SensorDataService;
import com.elvevan.usbterps.uicomponents.activities.CalibrationActivity;
import com.elvevan.usbterps.uicomponents.activities.CalibrationResponse;
import com.elvevan.usbterps.uicomponents.dailogfragments.RequestPinDialogFragment;
import com.elvevan.usbterps.uicomponents.dialogs.ErrorDialog;
import com.elvevan.usbterps.utils.DecimalInputFilter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *This is a fragment to calibrate a terp sensor
 */
public class CalibrationSetPointFragment extends Fragment implements View.OnClickListener, CalibrationRequestAsync.CalibrationResultCallback {

    public static final String TAG_CALIBRATION_SET_POINT = "TAG_CALIBRATION_SET_POINT";
    private static final String TAG = CalibrationSetPointFragment.class.getSimpleName();

    /**
     * Matches at least two digits with an optional dot between them, so "5" or "5." alone is not
     * matched; getGainAndOffsetStrings adds an optional leading minus sign to it.
     */
    private static final String PATTERN_DIGIT_ONLY = "\\d+\\.?\\d+";

    private static final String EXTRA_SET_POINT_TYPE = "EXTRA_SET_POINT_TYPE";
    private static final String EXTRA_ACTUAL_INPUT_ONE = "EXTRA_ACTUAL_INPUT_ONE";

    private TextView txtvCurrentPressureReading;
    private EditText etxtActualAppliedPressure;
    private Button btnCalibrate;
    private TextView txtvPressureUnit;
    private TextView txtvSetPointTitle;
    private ConstraintLayout cnslSetPointParent;

    private CalibrationSetPointViewModel viewModel;
    private MeasurementReadingDTO currentMeasurementReading;
    /**
     * Last connection state given by the host through updateSensorStatusAndViewState; the reading
     * observer shows a value only while it is true.
     */
    private boolean isSensorConnected;


    /**
     * Set point one or two, read from the arguments in initBundleValues; the click handler uses it
     * to choose which request to send.
     */
    private int setPointType;
    /**
     * Pressure confirmed at set point one; it is only read for set point two, otherwise stays 0.0,
     * and is passed with the second pressure when moving to the result.
     */
    private double actualInputOne;

    /**
     * Kept so onDestroy can cancel any request still running when the fragment goes away.
     */
    private CalibrationRequestAsync setPointOneRequest, setPointTwoRequest;
    private CalibrationNavigationCallback calibrationNavigationCallback;
    private CalibrationActivity calibrationActivity;
    /**
     * Writes each new reading to the view; it is registered on the view lifecycle in
     * setCurrentReading, after initViews has found the views it writes to.
     */
    private final Observer<MeasurementReadingDTO> observer = new Observer<MeasurementReadingDTO>() {
        @Override
        public void onChanged(MeasurementReadingDTO measurementReadingDTO) {
            currentMeasurementReading = measurementReadingDTO;
            setCurrentReadingToView();
        }

        private void setCurrentReadingToView() {
            // Restores the normal colour and the unit label, which an earlier pressure error may
            // have turned red and hidden.
            txtvCurrentPressureReading.setTextColor(ContextCompat.getColor(calibrationActivity, R.color.default_black));
            txtvPressureUnit.setVisibility(View.VISIBLE);


            ITERPSensor iterpSensor = getIterpSensor();
            // The pressure is shown only when the host reports a connection and a sensor is
            // reachable; a null reading shows 0.0, and otherwise an ellipsis is shown.
            if (isSensorConnected && iterpSensor != null) {
                double pressure = currentMeasurementReading != null ? currentMeasurementReading.getPressure() : 0.0;
                txtvCurrentPressureReading.setText(String.valueOf(pressure));
            } else {
                txtvCurrentPressureReading.setText(R.string.ellipsis);
            }
        }
    };

    private final Observer<String> pressureErrorObserver = new Observer<String>() {
        @Override
        public void onChanged(String errorCode) {
            // A null or empty code is ignored and the display stays as it is; the normal style
            // comes back with the next reading.
            if (!TextUtils.isEmpty(errorCode)) {
                showPressureReadingError(errorCode);
            }
        }

        private void showPressureReadingError(String errorCode) {
            txtvCurrentPressureReading.setTextColor(ContextCompat.getColor(calibrationActivity, R.color.alert_red));
            txtvPressureUnit.setVisibility(View.GONE);

            // A code other than these two only recolours the text and hides the unit, keeping the
            // last value on screen.
            if (ApplicationConstants.UNDER_PRESSURE.equals(errorCode)) {
                txtvCurrentPressureReading.setText(R.string.message_under_pressure);
            } else if (ApplicationConstants.OVER_PRESSURE.equals(errorCode)) {
                txtvCurrentPressureReading.setText(R.string.message_over_pressure);
            }
        }
    };

    public CalibrationSetPointFragment() {
        // Required empty public constructor
    }

    /**
     * Values go into the arguments bundle rather than fields so they survive the fragment being
     * recreated; actualInputOne is only read back for set point two.
     */
    public static CalibrationSetPointFragment getInstance(int setPointType, double actualInputOne) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SET_POINT_TYPE, setPointType);
        bundle.putDouble(EXTRA_ACTUAL_INPUT_ONE, actualInputOne);
        CalibrationSetPointFragment calibrationSetPointFragment = new CalibrationSetPointFragment();
        calibrationSetPointFragment.setArguments(bundle);

        return calibrationSetPointFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_calibration_set_point, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be both a CalibrationActivity and a CalibrationNavigationCallback; the
        // activity is later asked for the data service, the stored PIN and the connection state.
        calibrationActivity = (CalibrationActivity) context;

        try {
            calibrationNavigationCallback = ((CalibrationNavigationCallback) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement CalibrationNavigationCallback");
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the view model and views must exist before the observers are registered,
        // since LiveData can deliver its current value at once and the observers write to the
        // views.
        viewModel = obtainViewModel(requireActivity());
        initViews(view);
        updateSensorStatusAndViewState(calibrationActivity.isSensorConnected());
        setCurrentReading();
        setErrorReading();
    }

    private CalibrationSetPointViewModel obtainViewModel(FragmentActivity fragmentActivity) {
        // Use a Factory to inject dependencies into the ViewModel
        ViewModelFactory factory = ViewModelFactory.getInstance(fragmentActivity.getApplication());

        // Scoped to the activity, so every set point fragment in the same activity gets the same
        // view model and the same readings.
        return new ViewModelProvider(fragmentActivity, factory).get(CalibrationSetPointViewModel.class);
    }

    private void initViews(View view) {
        txtvCurrentPressureReading = view.findViewById(R.id.txtv_current_pressure_reading);
        etxtActualAppliedPressure = view.findViewById(R.id.etxt_actual_applied_pressure);
        txtvPressureUnit = view.findViewById(R.id.txtv_current_pressure_unit);
        etxtActualAppliedPressure.requestFocus();
        // Typing is limited by the calibration decimal filter; validateActualAppliedPressure still
        // checks the format and range on click.
        etxtActualAppliedPressure.setFilters(new InputFilter[]{DecimalInputFilter.getInputFilterForCalibration()});
        txtvSetPointTitle = view.findViewById(R.id.txtv_set_point_title);
        btnCalibrate = view.findViewById(R.id.btn_calibrate);
        cnslSetPointParent = view.findViewById(R.id.cnsl_set_point_parent);

        btnCalibrate.setOnClickListener(this);
        view.findViewById(R.id.btn_enter_range_cancel).setOnClickListener(this);

        initBundleValues();
    }

    /**
     * Without arguments both fields keep their defaults and the title is not set; a type other
     * than the two known ones makes a click throw in performActionOnClickCalibrate.
     */
    private void initBundleValues() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            setPointType = bundle.getInt(EXTRA_SET_POINT_TYPE);
            if (setPointType == ApplicationConstants.CalibrationSetPointType.SET_POINT_ONE) {
                txtvSetPointTitle.setText(R.string.title_set_point_one);
            } else if (setPointType == ApplicationConstants.CalibrationSetPointType.SET_POINT_TWO) {
                actualInputOne = bundle.getDouble(EXTRA_ACTUAL_INPUT_ONE);
                txtvSetPointTitle.setText(R.string.title_set_point_two);
            }
        }
    }

    /**
     * Sends set point one again using the PIN given here instead of the one stored in the
     * activity; the text is parsed without validation, so the field must still hold the value that
     * passed the earlier check. Here a missing sensor goes to the error dialog instead of only to
     * the log.
     */
    public void onPinEnteredSuccessfully(String sensorPIN) {
        double enteredPressure = Double.parseDouble(etxtActualAppliedPressure.getText().toString());
        try {
            ITERPSensor terpSensor = getTERPSensor();
            if (terpSensor != null) {
                setPointOneRequest = getSetPointRequest(terpSensor, enteredPressure, CalibrationRequestAsync.CalibrationPointType.CALIBRATION_SET_POINT_ONE, sensorPIN, Double.NaN);
                setPointOneRequest.execute();
            } else {
                showExceptionForFailedTransaction(new TERPSException(new Error(getResources().getString(R.string.error_message_sensor_not_connectec))));
            }


        } catch (TERPSException exception) {
            showExceptionForFailedTransaction(exception);
        }
    }


    private void setCurrentReading() {
        // Bound to the view lifecycle, so updates stop when the view is destroyed and start again
        // for a new view.
        viewModel.getCurrentReading().observe(getViewLifecycleOwner(), observer);
    }

    private void setErrorReading() {
        viewModel.getPressureReadingError().observe(getViewLifecycleOwner(), pressureErrorObserver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_calibrate:
                performActionOnClickCalibrate();
                break;

            case R.id.btn_enter_range_cancel:
                calibrationNavigationCallback.onNavigationNegativeActionClick();
                break;

            default:
                throw new IllegalArgumentException("Unexpected view id received for onClick callback.");
        }
    }

    private void performActionOnClickCalibrate() {
        if (validateActualAppliedPressure()) {
            // Disabled so a second tap cannot start another request; onResponse enables it again
            // after both success and failure.
            btnCalibrate.setEnabled(false);
            switch (setPointType) {
                case ApplicationConstants.CalibrationSetPointType.SET_POINT_ONE:
                    makeSetPointOneRequest();
                    break;

                case ApplicationConstants.CalibrationSetPointType.SET_POINT_TWO:
                    makeSetPointTwoRequest();
                    break;

                default:
                    throw new IllegalArgumentException("Unexpected view set point received.");
            }
        } else {
            DLog.i(TAG, "Invalid input parameters entered by user for calibration set point.");
        }
    }

    private void makeSetPointTwoRequest() {
        double pressure = Double.parseDouble(etxtActualAppliedPressure.getText().toString());
        ITERPSensor terpSensor = getTERPSensor();
        if (terpSensor != null) {
            // Set point two sends NaN as the first input and the newly entered pressure as the
            // second; the first pressure stays in actualInputOne for the result screen.
            setPointTwoRequest = getSetPointRequest(terpSensor, Double.NaN, CalibrationRequestAsync.CalibrationPointType.CALIBRATION_SET_POINT_TWO, calibrationActivity.getSensorPIN(), pressure);
            setPointTwoRequest.execute();

        } else {
            DLog.i(TAG, "Terp sensor is null abort the operation");
        }
    }

    private void makeSetPointOneRequest() {
        DLog.v(TAG, "Set shouldReadFromSensor to false --------------------");
        ITERPSensor terpSensor = getTERPSensor();
        if (terpSensor != null) {
            double enteredPressure = Double.parseDouble(etxtActualAppliedPressure.getText().toString());
            // Set point one sends the entered pressure as the first input and NaN as the second,
            // using the PIN stored in the activity.
            setPointOneRequest = getSetPointRequest(terpSensor, enteredPressure, CalibrationRequestAsync.CalibrationPointType.CALIBRATION_SET_POINT_ONE, calibrationActivity.getSensorPIN(), Double.NaN);
            setPointOneRequest.execute();

        } else {
            DLog.i(TAG, "Terp sensor is null abort the operation");
        }
    }

    /**
     * The parameter order differs from the CalibrationRequestAsync constructor, which takes the
     * type first and the two inputs after the PIN; this fragment is passed as the result callback.
     */
    private CalibrationRequestAsync getSetPointRequest(ITERPSensor iterpSensor, double actualInputOne,int setPointType, String sensorPin,double actualInputTwo) {
        return new CalibrationRequestAsync(setPointType, this, iterpSensor, sensorPin, actualInputOne, actualInputTwo);
    }

    /**
     * Same lookup as getIterpSensor, but it logs when the data service is missing; both return
     * null in that case.
     */
    private ITERPSensor getTERPSensor() {
        ITERPSensor iterpSensor = null;
        if (calibrationActivity.getTerpsDataService() != null) {
            iterpSensor = calibrationActivity.getTerpsDataService().getTerpSensor();
        } else {
            DLog.i(TAG, "Sensor data service is null so as terp sensor abort operation.");
        }
        return iterpSensor;
    }

    /**
     * Method to convert string of gain and offset into List<String>
     *
     * @param gainAndOffset : String of gain and offset
     * @return List<String>
     */
    private List<String> getGainAndOffsetStrings(String gainAndOffset) {
        List<String> list = new ArrayList<>();
        // Adds every match in order, keeping a minus sign. For example, "a=1.25,b=-30" gives
        // ["1.25", "-30"], and "a7b12" gives only ["12"].
        Matcher matcher = Pattern.compile("-?" + PATTERN_DIGIT_ONLY).matcher(gainAndOffset);
        while (matcher.find())
            list.add(matcher.group());
        return list;
    }

    /**
     * When the exception carries an Error, that Error is used with the exception's own code or, if
     * there is none, entry 2 of the GENERAL_ERROR array. Without an Error, that same entry becomes
     * the message and the code is null.
     */
    private void showExceptionForFailedTransaction(TERPSException exception) {
        Error error;
        String errorCode;
        if (exception.getError() != null) {
            error = exception.getError();
            errorCode = exception.getErrorCode() != null ? exception.getErrorCode() : getResources().getStringArray(R.array.GENERAL_ERROR)[2];
        } else {
            error = new Error(getResources().getStringArray(R.array.GENERAL_ERROR)[2]);
            errorCode = null;
        }
        TERPSAppException appException = new TERPSAppException(error, errorCode);
        ErrorDialog.newInstance(appException).show(requireFragmentManager(), "error");
    }

    /**
     * Checks in order that a sensor is reachable, the text is non-empty, it is an unsigned
     * decimal, and it lies within the sensor's minimum and maximum, bounds included. Each failure
     * shows a snackbar and returns false. Example: with a range of 0 to 100, "100" passes while
     * "100.5" and "-1" fail.
     */
    private boolean validateActualAppliedPressure() {
        // Created at the start with the empty-text message; the later branches replace the text
        // before showing it.
        Snackbar snackbar = Snackbar.make(cnslSetPointParent, "Applied pressure should not be empty.", Snackbar.LENGTH_SHORT);
        String appliedPressureText = etxtActualAppliedPressure.getText().toString();

        ITERPSensor iterpSensor = getIterpSensor();
        if (iterpSensor != null) {
            // Both limits are converted with the sensor's own pressure unit, so the typed value is
            // compared in the common unit.
            double minPressure = iterpSensor.getPressureUnit().convertToCommonUnit(iterpSensor.getMinPressure());
            double maxPressure = iterpSensor.getPressureUnit().convertToCommonUnit(iterpSensor.getMaxPressure());

            if (TextUtils.isEmpty(appliedPressureText)) {
                snackbar.show();
                return false;
            } else if (!appliedPressureText.matches("\\d+(\\.\\d+)?")) { // e.g. 5, 1000 or 1000.5
                snackbar.setText(R.string.error_message_valid_pressure_range);
                snackbar.show();
                return false;
            } else if (!TextUtils.isEmpty(appliedPressureText)) {
                double appliedPressure = Double.parseDouble(appliedPressureText);
                if (appliedPressure < minPressure || appliedPressure > maxPressure) {
                    snackbar.setText(R.string.error_message_valid_pressure_range);
                    snackbar.show();
                    return false;
                }
            } else {
                if (!isSensorConnected) {
                    snackbar.setText(R.string.error_message_sensor_not_connectec);
                    snackbar.show();
                    return false;
                }
            }

            return true;
        } else {
            snackbar.setText(R.string.error_message_sensor_not_connectec);
            snackbar.show();
        }
        return false;
    }

    private ITERPSensor getIterpSensor() {
        ITERPSensor iterpSensor = null;
        SensorDataService sensorDataService = calibrationActivity.getTerpsDataService();
        if (sensorDataService != null) {
            iterpSensor = sensorDataService.getTerpSensor();
        }
        return iterpSensor;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending and allows interruption; a request that is already
        // cancelled is left alone.
        if (setPointOneRequest != null && !setPointOneRequest.isCancelled()) {
            setPointOneRequest.cancel(true);
        }
        if (setPointTwoRequest != null && !setPointTwoRequest.isCancelled()) {
            setPointTwoRequest.cancel(true);
        }
    }

    @Override
    public void onResponse(CalibrationResponse response) {
        // Enabled first so that every response, success or failure, lets the user try again.
        btnCalibrate.setEnabled(true);
        switch (response.getCalibrationPointType()) {
            case CalibrationRequestAsync.CalibrationPointType.CALIBRATION_SET_POINT_ONE:
                responseSetPointOne(response);
                break;
            case CalibrationRequestAsync.CalibrationPointType.CALIBRATION_SET_POINT_TWO:
                DLog.i(TAG, "CALIBRATION SET POINT TWO RESPONSE--> " + response.getResponse());
                responseSetPointTwo(response);
                break;
            default:
                throw new IllegalStateException("Unexpected calibration point type received.");
        }
    }

    /**
     * On success, moves the host to set point two with the entered pressure as the first value,
     * read from the field again at response time, NaN as the second, and no strings.
     */
    private void responseSetPointOne(CalibrationResponse response) {
        if (response.getTerpsException() == null) {
            double enteredPressure = Double.parseDouble(etxtActualAppliedPressure.getText().toString());
            calibrationNavigationCallback.onNavigationActionClick(ApplicationConstants.CalibrationNavigationType.NAVIGATION_CALIBRATION_SET_POINT_TWO, enteredPressure, Double.NaN, null, null);
            DLog.i(TAG, "CALIBRATION SET POINT ONE RESPONSE--> " + response.getResponse());
        } else {
            TERPSException terpsException = response.getTerpsException();
            if (terpsException != null) {
                // This error code opens the PIN dialog instead of the error dialog; every other
                // code goes to showExceptionForFailedTransaction.
                if ("!010".equalsIgnoreCase(terpsException.getErrorCode())) {
                    RequestPinDialogFragment.getInstance(terpsException.getErrorCode(), terpsException.getError().getMessage()).show(requireFragmentManager(), RequestPinDialogFragment.TAG);
                } else {
                    showExceptionForFailedTransaction(terpsException);
                }
            }
        }
    }

    /**
     * On success, the response text is split into numbers, and the first two are passed in order
     * to the result navigation along with both pressures. A null response does nothing further.
     * Example: a response giving ["1.25", "-30"] passes "1.25" and then "-30".
     */
    private void responseSetPointTwo(CalibrationResponse response) {
        if (response.getTerpsException() == null) {
            double enteredPressure = Double.parseDouble(etxtActualAppliedPressure.getText().toString());
            String responseStr = response.getResponse();

            if (responseStr != null) {
                List<String> stringList = getGainAndOffsetStrings(responseStr);

                calibrationNavigationCallback.onNavigationActionClick(ApplicationConstants.CalibrationNavigationType.NAVIGATION_RESULT, actualInputOne, enteredPressure,
                        stringList.get(0),stringList.get(1));
            }
        } else {
            showExceptionForFailedTransaction(response.getTerpsException());
        }
    }

    /**
     * Called by the host and once in onViewCreated; it only stores the flag, and the display
     * changes with the next reading.
     */
    public void updateSensorStatusAndViewState(boolean isSensorConnected) {
        this.isSensorConnected = isSensorConnected;
    }
}
