package com.elvevan.usbterps.uicomponents.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.callbacks.CalibrationNavigationCallback;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.service.SensorDataService;
import com.elvevan.usbterps.service.SensorDataServiceBinder;
import com.elvevan.usbterps.uicomponents.dailogfragments.AlertDialogFragment;
import com.elvevan.usbterps.uicomponents.dailogfragments.RequestPinDialogFragment;
import com.elvevan.usbterps.uicomponents.fragments.CalibrationResultFragment;
import com.elvevan.usbterps.uicomponents.fragments.CalibrationSetPointFragment;

/**
 * {@code CalibrationActivity} hosts the fragments to perform the calibration of the Terps sensor.
 *
 * @see AppCompatActivity
 * @see CalibrationNavigationCallback
 * @see AlertDialogFragment
 * @see RequestPinDialogFragment
 */
public class CalibrationActivity extends AppCompatActivity implements
        CalibrationNavigationCallback,
        AlertDialogFragment.AlertActionListener,
        RequestPinDialogFragment.RequestPinActionCallback {


    private static final String TAG = CalibrationActivity.class.getSimpleName();
    /**
     * Bundle key for the PIN saved across recreation.
     */
    private static final String EXTRA_SENSOR_PIN = "EXTRA_SENSOR_PIN";
    private AlertDialogFragment alertDialogFragment;
    private boolean isServiceBound;
    private String sensorPIN;
    private boolean isSensorConnected;
    private SensorDataService terpsDataService;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isServiceBound = false;
        setContentView(R.layout.activity_calibration);

        setupToolbar();
        initView();

        // Default PIN until one is entered. On recreation, onRestoreInstanceState overwrites it
        // with the saved value after onStart.
        sensorPIN = ApplicationConstants.SENSOR_PIN;

        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            // The second argument carries the point 1 reference pressure, as case 1001 shows, so
            // NaN here means none yet.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frml_calibration_container,
                            CalibrationSetPointFragment
                                    .getInstance(ApplicationConstants.CalibrationSetPointType.SET_POINT_ONE, Double.NaN),
                            CalibrationSetPointFragment.TAG_CALIBRATION_SET_POINT)
                    .commit();
        }
    }

    /**
     * Initialize the components in the view.
     */
    private void initView() {
        // Created once and reused by every back press that needs confirmation.
        alertDialogFragment = AlertDialogFragment.getInstance(getString(R.string.title_alert),
                getString(R.string.message_alert), true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();
        // To bind the terps sensor service.
        if (!isServiceBound) {
            Intent intent = new Intent(this, SensorDataService.class);
            // BIND_AUTO_CREATE starts the service if it is not already running.
            // The binding stands from this call until unbindService, whether or not the service
            // has connected yet.
            isServiceBound = bindService(intent, sensorServiceConnection, BIND_AUTO_CREATE);
        } else {
            DLog.i(TAG, "onStart()--> service is already bounded to component.");
        }
    }

    /**
     * ServiceConnection to the Sensor data service. This object datatype used to
     * establish service connection.
     */
    private final ServiceConnection sensorServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Assumes the service's onBind returns a SensorDataServiceBinder. Any other binder
            // type throws ClassCastException here.
            SensorDataServiceBinder binder = (SensorDataServiceBinder) service;
            terpsDataService = binder.getSensorDataService();
            terpsDataService.getTerpSensor();
            isServiceBound = true;
            isSensorConnected = terpsDataService.isSensorConnected();
            updateSensorStatus(isSensorConnected);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays registered and reconnects when the service restarts, so the flag
            // stays for onStop to unbind. terpsDataService keeps its last reference.
        }

        /**
         * Retrieve the {@link CalibrationSetPointFragment} and call its
         * {@link CalibrationSetPointFragment#updateSensorStatusAndViewState(boolean)} to modify
         * the user interface of the calibration module based on the connected sensor switch on status.
         *
         * @param isSensorConnected whether the sensor is connected.
         */
        private void updateSensorStatus(boolean isSensorConnected) {
            // The set point fragment may be absent, so a missing one is skipped rather than
            // updated.
            CalibrationSetPointFragment calibrationSetPointFragment = (CalibrationSetPointFragment)
                    getSupportFragmentManager().findFragmentByTag(CalibrationSetPointFragment.TAG_CALIBRATION_SET_POINT);
            if (null != calibrationSetPointFragment) {
                calibrationSetPointFragment.updateSensorStatusAndViewState(isSensorConnected);
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isServiceBound) {
            unbindService(sensorServiceConnection);
            isServiceBound = false;
        } else {
            DLog.i(TAG, "onStart()--> service is already unbounded to component.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the PIN is saved. The service reference and connection flags are rebuilt on the
        // next bind.
        outState.putString(EXTRA_SENSOR_PIN, sensorPIN);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // getString yields null if the key was never saved.
            sensorPIN = savedInstanceState.getString(EXTRA_SENSOR_PIN);
        } else {
            DLog.i(TAG, "onRestoreInstanceState : save state is null");
        }
    }

    /**
     * Initiate and Setup the toolbar for calibration activity.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_calibration);
        setSupportActionBar(toolbar);

        ActionBar mActionBar = getSupportActionBar();
        if (null != mActionBar) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
        } else {
            DLog.i(TAG, "Action bar is null.");
        }

        setTitle(R.string.title_calibration);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it gets the same exit confirmation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNavigationActionClick(int calibrationFragmentType, double point1ReferencePressure
            , double point2ReferencePressure, String gainParameter, String offsetParameter) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each step replaces the container and is added to the back stack, so back returns to the
        // previous step. Set point fragments reuse one tag, so lookups by that tag find the
        // current one.
        switch (calibrationFragmentType) {
            case ApplicationConstants.CalibrationNavigationType.NAVIGATION_CALIBRATION_SET_POINT_ONE:
                fragmentManager.beginTransaction()
                        .replace(R.id.frml_calibration_container,
                                CalibrationSetPointFragment
                                        .getInstance(ApplicationConstants.CalibrationSetPointType.SET_POINT_ONE, Double.NaN),
                                CalibrationSetPointFragment.TAG_CALIBRATION_SET_POINT)
                        .addToBackStack(null)
                        .commit();
                break;
            case ApplicationConstants.CalibrationNavigationType.NAVIGATION_CALIBRATION_SET_POINT_TWO:
                fragmentManager.beginTransaction()
                        .replace(R.id.frml_calibration_container,
                                CalibrationSetPointFragment
                                        .getInstance(ApplicationConstants.CalibrationSetPointType.SET_POINT_TWO, point1ReferencePressure),
                                CalibrationSetPointFragment.TAG_CALIBRATION_SET_POINT)
                        .addToBackStack(null)
                        .commit();
                break;
            case ApplicationConstants.CalibrationNavigationType.NAVIGATION_RESULT:
                // String.valueOf formats the doubles as they are, e.g. 14.5 becomes "14.5" and NaN
                // becomes "NaN".
                String point1PressureValue = String.valueOf(point1ReferencePressure);
                String point2PressureValue = String.valueOf(point2ReferencePressure);
                fragmentManager.beginTransaction()
                        .replace(R.id.frml_calibration_container,
                                CalibrationResultFragment.getInstance(point1PressureValue,
                                        point2PressureValue, gainParameter, offsetParameter),
                                CalibrationResultFragment.TAG)
                        .addToBackStack(null)
                        .commit();
                break;
            default:
                // Any type other than the three handled codes is rejected rather than ignored.
                throw new IllegalArgumentException("Unexpected Calibration navigation type returned " +
                        "to callback.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNavigationNegativeActionClick() {
        onBackPressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCalibrationCompletion() {
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNegativeClick() {
        // No action needs for Negative button to finish this activity.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPositiveClick() {
        // To finish this activity on press of positive button on alert dialog.
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Ask for confirmation before leaving while the set point fragment is visible.
        FragmentManager fragmentManager = getSupportFragmentManager();
        CalibrationSetPointFragment setPointFragment = (CalibrationSetPointFragment) fragmentManager.findFragmentByTag(CalibrationSetPointFragment.TAG_CALIBRATION_SET_POINT);
        // Leaving from a visible set point step needs confirmation; onPositiveClick then finishes
        // the activity. From the result step, back pops the stack directly.
        if ((null != setPointFragment) && setPointFragment.isVisible()) {
            alertDialogFragment.show(fragmentManager, AlertDialogFragment.TAG);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPositiveButtonClick(String enteredSensorPIN) {

        // update pin value to the local variable
        sensorPIN = enteredSensorPIN;

        // notify the CalibrationSetPointFragment that the pin was entered
        CalibrationSetPointFragment setPointFragment = (CalibrationSetPointFragment) getSupportFragmentManager().findFragmentByTag(CalibrationSetPointFragment.TAG_CALIBRATION_SET_POINT);
        // The PIN is stored even when no set point fragment is present to be notified.
        if (null != setPointFragment) {
            setPointFragment.onPinEnteredSuccessfully(enteredSensorPIN);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNegativeButtonClick() {
        DLog.v(TAG, "Status of shouldReadFromSensor to true --------------------");
    }

    /**
     * Returns the default PIN until a PIN is entered or restored.
     */
    public String getSensorPIN() {
        return sensorPIN;
    }

    /**
     * Null until the service connection callback has run.
     */
    public SensorDataService getTerpsDataService() {
        return terpsDataService;
    }

    /**
     * Reflects the sensor state read at connection time only. It is not updated afterwards.
     */
    public boolean isSensorConnected() {
        return isSensorConnected;
    }
}
