/*
 * Runs a two-phase timed leak test on one screen: a wait countdown followed by a test countdown on
 * a CircularTimer, then passes the pressures sampled at the start and end of the test phase to
 * LeakTestResultActivity. Readings come from a LeakTestViewModel LiveData observer, are converted
 * from mbar to the unit chosen in preferences, and are kept in currentPressureReading for
 * startLeakTest and endLeakTest to sample. currentTimerState is the shared state that decides what
 * the timer-finished callback, the cancel button, back presses and USB detach do. Views must be
 * bound in onCreate before the observer, receiver and timer set-up use them, and the phase,
 * durations and recorded pressures survive recreation through the saved instance bundle.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elvevan.terpsensor.sensor.units.PressureUnits;
import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.MainActivity;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.ViewModelFactory;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.receiver.UsbDetachActivityListener;
import com.elvevan.usbterps.receiver.UsbDetachActivityReceiver;
import com.elvevan.usbterps.uicomponents.CircularTimer;
import com.elvevan.usbterps.uicomponents.LeakTestViewModel;
import com.elvevan.usbterps.uicomponents.TimerEventsListener;
import com.elvevan.usbterps.utils.TerpsAppUtil;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;

public class LeakTestMainActivity extends AppCompatActivity implements TimerEventsListener,
        UsbDetachActivityListener {

    private static final String TAG = LeakTestMainActivity.class.getSimpleName();
    /**
     * Values of currentTimerState. onTimerFinished moves WAIT_TIME_RUNNING to TEST_TIME_RUNNING,
     * and endLeakTest moves TEST_TIME_RUNNING back to TIMER_NOT_RUNNING.
     */
    private static final int TIMER_NOT_RUNNING = 0;
    private static final int WAIT_TIME_RUNNING = 1;
    private static final int TEST_TIME_RUNNING = 2;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String SAVE_WAIT_TIME = "SAVE_WAIT_TIME";
    private static final String SAVE_TEST_TIME = "SAVE_TEST_TIME";
    private static final String CURRENT_TIMER_STATE = "CURRENT_TIMER_STATE";
    private static final String REMAINING_SECONDS_KEY = "REMAINING_SECONDS";
    private static final String INITIAL_PRESSURE_READING = "INITIAL_PRESSURE_READING";
    private static final String FINAL_PRESSURE_READING = "FINAL_PRESSURE_READING";
    private Button mCancelButton;
    private Button mStartButton;

    private TextView mPressureReading;
    private TextView mPressureUnit;
    private ConstraintLayout mLeakTestBtnGroupLayout;
    private LinearLayout mLeakTestProgressLayout;
    private LinearLayout mTestLegendLayout;
    private CircularTimer leakTestTimer;
    private LeakTestViewModel leakTestViewModel;
    private TextView mLeakTestHeader;
    private TextView mTestProgressText;
    private ImageButton navBackButton;
    private PressureUnits selectedPressureUnit;
    private String selectedPressureUnitDisplayValue;
    private Toast mBackWarningToast;
    private TextView mTestTime;
    private TextView mWaitTime;

    /**
     * Durations in minutes, multiplied by 60 before they reach the timer. The defaults are
     * replaced by intent extras in onCreate and by the saved bundle on recreation.
     */
    private int testTime = ApplicationConstants.LeakTestConstants.DEFAULT_TEST_TIME;
    private int waitTime = ApplicationConstants.LeakTestConstants.DEFAULT_WAIT_TIME;
    private int currentTimerState = TIMER_NOT_RUNNING;
    /**
     * Latest reading, already in the selected unit. It stays 0 until the observer delivers a
     * reading while data collection has started.
     */
    private double currentPressureReading;
    /**
     * These stay 0 unless their phase actually ends, so an aborted test sends zeros for any
     * pressure it never sampled.
     */
    private double leakTestInitialRecordedPressure = 0d;
    private double leakTestFinalRecordedPressure = 0d;
    /**
     * Built with this activity as its UsbDetachActivityListener. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final UsbDetachActivityReceiver usbDetachActivityReceiver = new UsbDetachActivityReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leak_test_main);

        mCancelButton = findViewById(R.id.btn_cancel_LeakTestMain);
        mStartButton = findViewById(R.id.btn_start);
        mPressureReading = findViewById(R.id.tv_pressureReading);
        mTestProgressText = findViewById(R.id.tv_test_progress_text);
        mTestLegendLayout = findViewById(R.id.test_legend_layout);
        mPressureUnit = findViewById(R.id.tv_pressureUnit);
        mLeakTestProgressLayout = findViewById(R.id.leakTest_progress_layout);
        mLeakTestBtnGroupLayout = findViewById(R.id.leakTest_btnGrpLayout);
        leakTestTimer = findViewById(R.id.leak_test_timer);
        mLeakTestHeader = findViewById(R.id.tv_leak_test_header);
        // Every timer completion is routed to onTimerFinished, whichever phase was running.
        leakTestTimer.setOnFinishedListener(this);
        mTestTime = findViewById(R.id.tv_test_time);
        mWaitTime = findViewById(R.id.tv_wait_time);
        navBackButton = findViewById(R.id.btn_back_leaktest);
        // A Toast with a custom inflated view, shown by onBackPressed while a countdown runs.
        mBackWarningToast = new Toast(this);
        mBackWarningToast.setView(getLayoutInflater().inflate(R.layout.leaktest_warning_toast, findViewById(R.id.leaktest_warning_toast_container)));

        leakTestViewModel = obtainViewModel(this);

        // The observer can only be attached once the ViewModel has been obtained on the line
        // above.
        setUpViewModel();
        // Android 13 and later take an explicit exported flag for receivers registered at runtime.
        // Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(usbDetachActivityReceiver,
                    new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED),
                    Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(usbDetachActivityReceiver,
                    new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        }
        // LiveData delivers values only once the activity is started, so selectedPressureUnit is
        // set before setPressureReading can use it.
        setUpPressureUnitValue();
        setOnClickListeners();
        setInitialView();

        // Extras are read before the labels and the timer maximum are set, so both use the passed
        // durations rather than the defaults.
        extractIntentExtras();
        setUpTestAndWaitTime();
        // The timer is preconfigured for the wait phase, so the Start button only needs to call
        // startTimer.
        setUpTimerForWaitTime();
    }

    private void setInitialView() {
        // The persisted data-collection flag chooses between the ready layout and the disconnected
        // layout.
        if (hasDataCollectionStarted()) {
            setDefaultScreen();
        } else {
            setDisconnectedView();
        }
    }

    private void setUpViewModel() {
        leakTestViewModel.getCurrentReading().observe(this, new Observer<MeasurementReadingDTO>() {
            @Override
            public void onChanged(MeasurementReadingDTO measurementReadingDTO) {
                DLog.d(TAG, "Setting the Pressure Reading in the Leak Test..........");
                // Readings are not shown until data collection has started. A null reading is
                // displayed and stored as 0.
                if (hasDataCollectionStarted()) {
                    double pressureValue = 0d;
                    if (measurementReadingDTO != null) {
                        pressureValue = measurementReadingDTO.getPressure();
                    }
                    setPressureReading(pressureValue);
                } else {
                    mPressureReading.setText(R.string.ellipsis);
                }
            }
        });
    }

    private boolean hasDataCollectionStarted() {
        return TerpsPreferenceManager.getInstance(this).getBoolean(ApplicationConstants.DATA_COLLECTION_STARTED);
    }

    private void extractIntentExtras() {
        // A missing extra falls back to the same default as the field initializer.
        try {
            Intent intent = getIntent();
            testTime = intent.getIntExtra(ApplicationConstants.TEST_TIME, ApplicationConstants.LeakTestConstants.DEFAULT_TEST_TIME);
            waitTime = intent.getIntExtra(ApplicationConstants.WAIT_TIME, ApplicationConstants.LeakTestConstants.DEFAULT_WAIT_TIME);
        } catch (Exception e) {
            DLog.e(TAG, "Couldn't extract the extra intent variables");
        }
    }

    private LeakTestViewModel obtainViewModel(FragmentActivity fragmentActivity) {
        ViewModelFactory factory = ViewModelFactory.getInstance(fragmentActivity.getApplication());
        // The ViewModel is scoped to this activity, so the same instance is returned after a
        // configuration change.
        return new ViewModelProvider(this, factory).get(LeakTestViewModel.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is stopped before the screen goes away. The receiver is then unregistered
        // to match the registration in onCreate.
        leakTestTimer.stopTimer();
        unregisterReceiver(usbDetachActivityReceiver);
    }

    private void setUpPressureUnitValue() {
        // The stored position indexes both unitsMapArray and the unit_array string resource, so
        // the two must stay in the same order. Position 0 is used when nothing is stored.
        int unitPosition = TerpsPreferenceManager.getInstance(this).getInt(ApplicationConstants.SELECTED_UNITS_POSITION, 0);
        selectedPressureUnit = ApplicationConstants.unitsMapArray[unitPosition];
        selectedPressureUnitDisplayValue = getResources().getStringArray(R.array.unit_array)[unitPosition];
        mPressureUnit.setText(selectedPressureUnitDisplayValue);
    }

    private void setOnClickListeners() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before Start is pressed, this button closes the screen and returns to
                // MainActivity. Once a countdown runs, it is labelled Abort and ends the test as
                // not completed.
                if (currentTimerState == TIMER_NOT_RUNNING) {
                    finish();
                    goToMainActivity();
                } else {
                    abortLeakTest();
                }
            }
        });

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the wait phase, then hides Start and relabels Cancel as Abort.
                startTimerForWaitTime();
                setUpAbortButton();
            }
        });

        navBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing through onBackPressed makes the on-screen back button obey the same
                // running-test guard as the system back.
                onBackPressed();
            }
        });
    }

    private void setUpAbortButton() {
        mStartButton.setVisibility(View.GONE);
        mCancelButton.setText(R.string.abort);
    }

    private void abortLeakTest() {
        // Stops the countdown and opens the result screen with status false, which that screen
        // shows as aborted.
        leakTestTimer.stopTimer();
        goToLeakTestResult(false);
    }

    private void startTimerForWaitTime() {
        leakTestTimer.startTimer();
        mLeakTestHeader.setText(R.string.leak_test_waiting_header);
        currentTimerState = WAIT_TIME_RUNNING;
        leakTestTimer.setTimerColor(R.color.wait_time_indicator);
        mTestProgressText.setText(getString(R.string.time_duration_status, getString(R.string.start)));
    }

    private void setUpTestAndWaitTime() {
        String testTimeText = getString(R.string.test_time_main, testTime);
        mTestTime.setText(testTimeText);
        String waitTimeText = getString(R.string.wait_time_main, waitTime);
        mWaitTime.setText(waitTimeText);
    }

    private void setUpTimerForWaitTime() {
        // Converts minutes to seconds. For example, a wait of 5 gives a 300-second maximum.
        leakTestTimer.setMaxTimeInSeconds(waitTime * 60);
    }

    @Override
    public void onTimerFinished() {
        DLog.d(TAG, "Got back the control from Timer ");
        // The timer has one finish callback, so the state tells which phase just ended. The end of
        // the wait starts the test phase, and the end of the test samples the final pressure and
        // opens a successful result. In TIMER_NOT_RUNNING nothing happens.
        if (currentTimerState == WAIT_TIME_RUNNING) {
            DLog.d(TAG, "Starting Leak test");
            startLeakTest();
        } else if (currentTimerState == TEST_TIME_RUNNING) {
            endLeakTest();
            goToLeakTestResult(true);
        }
    }

    private void startLeakTest() {
        startTimerForTestTime();
        mTestProgressText.setText(getString(R.string.time_duration_status, getString(R.string.end)));
        mLeakTestHeader.setText(R.string.leak_test_running_header);
        currentTimerState = TEST_TIME_RUNNING;

        // The initial pressure is the reading at the moment the wait phase ends, in the selected
        // unit.
        leakTestInitialRecordedPressure = currentPressureReading;
        // The screen is kept on only during the test phase, and endLeakTest clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void endLeakTest() {
        leakTestFinalRecordedPressure = currentPressureReading;
        currentTimerState = TIMER_NOT_RUNNING;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void startTimerForTestTime() {
        changeTimerColorForTestTime();
        // The maximum must be reset before restarting, because the timer still holds the wait
        // duration. For example, a testTime of 10 gives 600 seconds.
        leakTestTimer.setMaxTimeInSeconds(testTime * 60);
        leakTestTimer.startTimer();
        currentTimerState = TEST_TIME_RUNNING;
    }

    private void changeTimerColorForTestTime() {
        leakTestTimer.setTimerColor(R.color.test_time_indicator);
    }

    private void goToLeakTestResult(boolean leakTestStatus) {
        Intent intent = new Intent(this, LeakTestResultActivity.class);
        // Pressures are already in the selected unit, and the result screen formats them without
        // converting.
        intent.putExtra(ApplicationConstants.INITIAL_READING, leakTestInitialRecordedPressure);
        intent.putExtra(ApplicationConstants.FINAL_READING, leakTestFinalRecordedPressure);
        intent.putExtra(ApplicationConstants.TEST_TIME, testTime);
        intent.putExtra(ApplicationConstants.SELECTED_UNIT_DISPLAY_VALUE, selectedPressureUnitDisplayValue);
        intent.putExtra(ApplicationConstants.LEAK_TEST_STATUS, leakTestStatus);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The remaining seconds are saved with the phase so the restore step can resume the
        // countdown where it stopped.
        outState.putInt(REMAINING_SECONDS_KEY, leakTestTimer.getRemainingSeconds());
        outState.putDouble(INITIAL_PRESSURE_READING, leakTestInitialRecordedPressure);
        outState.putDouble(FINAL_PRESSURE_READING, leakTestFinalRecordedPressure);
        outState.putInt(CURRENT_TIMER_STATE, currentTimerState);
        outState.putInt(SAVE_WAIT_TIME, waitTime);
        outState.putInt(SAVE_TEST_TIME, testTime);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These values overwrite what onCreate read from the intent, because the restore step runs
        // after onCreate.
        waitTime = savedInstanceState.getInt(SAVE_WAIT_TIME);
        testTime = savedInstanceState.getInt(SAVE_TEST_TIME);
        currentTimerState = savedInstanceState.getInt(CURRENT_TIMER_STATE);
        leakTestInitialRecordedPressure = savedInstanceState.getDouble(INITIAL_PRESSURE_READING);
        leakTestFinalRecordedPressure = savedInstanceState.getDouble(FINAL_PRESSURE_READING);
        int remainingSeconds = savedInstanceState.getInt(REMAINING_SECONDS_KEY);

        // The countdown resumes only if a phase was active with time left. For example,
        // TEST_TIME_RUNNING with testTime 10 and 240 remaining sets a 600-second maximum, restarts
        // at 240 remaining, and shows Abort instead of Start.
        if (remainingSeconds > 0 && currentTimerState != TIMER_NOT_RUNNING) {
            int timerMaxTime;
            if (currentTimerState == WAIT_TIME_RUNNING) {
                timerMaxTime = waitTime;
                leakTestTimer.setTimerColor(R.color.wait_time_indicator);
            } else if (currentTimerState == TEST_TIME_RUNNING) {
                timerMaxTime = testTime;
                leakTestTimer.setTimerColor(R.color.test_time_indicator);
            } else {
                // An unrecognised state falls back to a zero maximum and the wait colour.
                timerMaxTime = 0;
                DLog.w(TAG, "Invalid value for current Timer State");
                leakTestTimer.setTimerColor(R.color.wait_time_indicator);
            }
            leakTestTimer.setMaxTimeInSeconds(timerMaxTime * 60);
            leakTestTimer.startTimer(remainingSeconds);
            setUpAbortButton();
        }

    }

    /**
     * Shows the legend, progress and button areas, with a placeholder reading until the observer
     * replaces it.
     */
    public void setDefaultScreen() {
        DLog.d(TAG, "Setting default Screen in Leak Test Main ....");
        mPressureReading.setText(getString(R.string.ellipsis));
        mTestLegendLayout.setVisibility(View.VISIBLE);
        mLeakTestProgressLayout.setVisibility(View.VISIBLE);
        mLeakTestBtnGroupLayout.setVisibility(View.VISIBLE);
        mTestProgressText.setText(getResources().getString(R.string.test_time_duration));

    }

    /**
     * INVISIBLE rather than GONE keeps the hidden areas' space in the layout while the
     * disconnected status is shown.
     */
    private void setDisconnectedView() {
        mTestLegendLayout.setVisibility(View.INVISIBLE);
        mLeakTestBtnGroupLayout.setVisibility(View.INVISIBLE);
        mLeakTestProgressLayout.setVisibility(View.INVISIBLE);
        mPressureReading.setText(R.string.ellipsis);
        mTestProgressText.setText(getResources().getString(R.string.disconnected));

    }

    private void setPressureReading(double measurementReading) {

        // Stores the converted value for test sampling, then formats it with as many decimals as
        // the unit's resolution. For example, a resolution of 2 builds "%.2f", so 1013.256 shows
        // as 1013.26.
        this.currentPressureReading = getPressureReadingInSelectedUnit(measurementReading);
        String unitDecimalResolutionFormat = "%." + selectedPressureUnit.getUnitDecimalResolution() + "f";
        mPressureReading.setText(String.format(ApplicationConstants.APPLICATION_LOCALE, unitDecimalResolutionFormat, currentPressureReading));
        // The text size is chosen per unit rather than fixed.
        float pressureReadingTextSize = TerpsAppUtil.getPressureReadingTextSize(selectedPressureUnit);
        mPressureReading.setTextSize(pressureReadingTextSize);
    }

    private double getPressureReadingInSelectedUnit(double mbarReading) {
        // The ViewModel's pressure is treated as mbar and converted into the selected unit.
        return selectedPressureUnit.convertFromUnit(mbarReading, PressureUnits.mBar);
    }

    @Override
    public void executeSensorDisconnectSequence() {
        // On USB detach with no countdown running, the disconnected layout is shown and
        // MainActivity is brought forward. During a countdown, the test is aborted and the result
        // screen opened.
        if (currentTimerState == TIMER_NOT_RUNNING) {
            setDisconnectedView();
            goToMainActivity();
        } else {
            abortLeakTest();
        }
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and closes the activities above
        // it, including this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // No super call: it would finish the screen, and with it the countdown, on every press.
        if (currentTimerState == TIMER_NOT_RUNNING) {
            // Back closes the screen only when no countdown runs. Otherwise it only shows the
            // warning.
            this.finish();
        } else {
            // The isShown check keeps repeated presses from re-showing the warning while it is
            // still visible.
            if (mBackWarningToast != null && !mBackWarningToast.getView().isShown()) {
                mBackWarningToast.setDuration(Toast.LENGTH_SHORT);
                mBackWarningToast.show();
            }
        }
    }
}
