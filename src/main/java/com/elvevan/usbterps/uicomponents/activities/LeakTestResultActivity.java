/*
 * Shows the outcome of a leak test from the values in its launching Intent. For a completed test
 * it computes the leak rate as pressure drop per test minute, then shows both pressures, the rate
 * and the duration at the selected unit's decimal resolution. For an aborted test it only swaps in
 * the aborted icon and header. extractIntentExtras must run before calculateLeakRate and
 * displayLeakRateDetails, which both read the fields it fills. Close and back both return to
 * MainActivity.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvevan.terpsensor.sensor.units.PressureUnits;
import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.MainActivity;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;

public class LeakTestResultActivity extends AppCompatActivity {

    private static final String TAG = LeakTestResultActivity.class.getSimpleName();

    private Button mCloseButton;
    private TextView mLeakRateValue;
    private TextView mFirstPressureReading;
    private TextView mLastPressureReading;
    private TextView mTestTimeDuration;
    private ImageView mLeakTestStatusImage;
    private TextView mLeakTestHeader;

    private double initialPressureReading = 0d;
    private double finalPressureReading = 0d;
    /**
     * Test length in minutes, used as the leak-rate divisor. calculateLeakRate skips the division
     * when this is not positive, leaving the rate at 0.
     */
    private int totalTestTime = 1;
    private double leakRate = 0d;
    private boolean leakTestStatus = false;

    private String selectedUnitDisplayValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leak_test_result);
        mCloseButton = findViewById(R.id.btn_closeLeakTestResults);
        mLeakRateValue = findViewById(R.id.tv_computedLeak_Value);
        mFirstPressureReading = findViewById(R.id.tv_first_pressure_value);
        mLastPressureReading = findViewById(R.id.tv_last_pressure_value);
        mTestTimeDuration = findViewById(R.id.tv_test_time_duration_value);
        mLeakTestStatusImage = findViewById(R.id.img_leakTestStatus);
        mLeakTestHeader = findViewById(R.id.tv_leak_test_header);

        setOnClickListeners();
        extractIntentExtras();

        // Only a completed test gets a rate. An aborted one keeps leakRate at 0 and never displays
        // it.
        if(leakTestStatus){
            calculateLeakRate();
        }

        displayLeakRateDetails();
    }

    private void displayLeakRateDetails() {
        if(leakTestStatus){
            // The decimal resolution comes from the unit stored in preferences. The unit suffix is
            // the display text passed by the leak test screen.
            int unitPosition = TerpsPreferenceManager.getInstance(this).getInt(ApplicationConstants.SELECTED_UNITS_POSITION, 0);
            PressureUnits selectedPressureUnit = ApplicationConstants.unitsMapArray[unitPosition];
            final String unitDecimalResolutionFormat = "%."+ selectedPressureUnit.getUnitDecimalResolution() + "f";
            final String formattedFirstPressureTxt = String.format(ApplicationConstants.APPLICATION_LOCALE, unitDecimalResolutionFormat, initialPressureReading) +
                    " " + selectedUnitDisplayValue;
            final String formattedLastPressureTxt = String.format(ApplicationConstants.APPLICATION_LOCALE, unitDecimalResolutionFormat, finalPressureReading ) +
                    "  " + selectedUnitDisplayValue;
            final String formattedLeakRateTxt = String.format(ApplicationConstants.APPLICATION_LOCALE,unitDecimalResolutionFormat, leakRate) + "  "+
                    selectedUnitDisplayValue+"/ " + getString(R.string.minutes);

            mFirstPressureReading.setText(formattedFirstPressureTxt);
            mLastPressureReading.setText(formattedLastPressureTxt);
            mLeakRateValue.setText(formattedLeakRateTxt);
            mLeakTestStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_round_check_circle_outline_96));
            mTestTimeDuration.setText(getString(R.string.test_time_duration_with_unit, totalTestTime));
        } else {
            // The aborted branch leaves the value texts as the layout defines them and only
            // changes the icon and header.
            mLeakTestStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_round_highlight_off_96));
            mLeakTestHeader.setText(R.string.leak_test_aborted);
        }
    }

    private void extractIntentExtras() {
        try {
            Intent intent = getIntent();
            // Each read has a default, so a missing status gives the aborted view and missing
            // pressures read as 0.
            leakTestStatus = intent.getBooleanExtra(ApplicationConstants.LEAK_TEST_STATUS, false);
            initialPressureReading = intent.getDoubleExtra(ApplicationConstants.INITIAL_READING, 0d);
            finalPressureReading = intent.getDoubleExtra(ApplicationConstants.FINAL_READING, 0d);
            totalTestTime = intent.getIntExtra(ApplicationConstants.TEST_TIME, ApplicationConstants.LeakTestConstants.DEFAULT_TEST_TIME);
            selectedUnitDisplayValue = intent.getStringExtra(ApplicationConstants.SELECTED_UNIT_DISPLAY_VALUE);
        } catch (Exception e) {
            DLog.e(TAG, "Couldn't extract the extra intent variables");
        }
    }
    private void setOnClickListeners() {
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMainActivity();
            }
        });
    }
    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, then MainActivity is brought forward just as with the Close
        // button.
        super.onBackPressed();
        goToMainActivity();
    }

    private void calculateLeakRate() {
        if(totalTestTime > 0) {
            // A positive rate means the pressure fell. For example, 1000.0 to 997.0 over 10
            // minutes gives 0.3 per minute, and a pressure rise gives a negative rate.
            leakRate = (initialPressureReading - finalPressureReading) / totalTestTime;
        }
    }

}
