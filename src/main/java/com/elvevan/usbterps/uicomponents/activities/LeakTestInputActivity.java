/*
 * Collects a wait time and a test time for a leak test. When Next is pressed, both fields are
 * checked against inclusive min and max constants, and each invalid field is marked with an error.
 * Only when both fields pass does the activity start LeakTestMainActivity with the two values as
 * int extras. The validators store each accepted value as they run, so the values must be checked
 * before the intent is built. Cancel returns to MainActivity.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.MainActivity;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.logger.DLog;

public class LeakTestInputActivity extends AppCompatActivity
{
    private static final String TAG = LeakTestInputActivity.class.getSimpleName();
    private EditText mTestTime;
    private EditText mWaitTime;
    private Button mNextButton;
    private Button mCancelButton;
    /**
     * These defaults are never sent: navigation happens only after both validators have passed,
     * and each one overwrites its field.
     */
    private int waitTimeInput = ApplicationConstants.LeakTestConstants.DEFAULT_WAIT_TIME;
    private int testTimeInput = ApplicationConstants.LeakTestConstants.DEFAULT_TEST_TIME;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leak_test_input);
        setTitle(R.string.leak_test_input_title);
        mTestTime = findViewById(R.id.tv_edit_test_time_text);
        String existingEditText = mTestTime.getText().toString();
        // Places the cursor after any text the layout fills in, so typing appends to it.
        mTestTime.setSelection(existingEditText.length());
        mWaitTime = findViewById(R.id.tv_edit_wait_time_text);
        String existingWaitTimeText = mWaitTime.getText().toString();
        mWaitTime.setSelection(existingWaitTimeText.length());
        mNextButton = findViewById(R.id.btn_next);
        mCancelButton = findViewById(R.id.btn_cancel);
        addEventListeners();
    }

    private void addEventListeners()
    {
        mNextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both validators are run before any branch, so both fields get their error marks
                // in one tap and both values are stored.
                boolean isValidTestTimeInput = isValidTestTimeInput();
                boolean isValidWaitTimeInput = isValidWaitTimeInput();
                if(!isValidWaitTimeInput)
                {
                    mWaitTime.setError(LeakTestInputActivity.this.getString(R.string.wait_time_input_error));
                }
                if(!isValidTestTimeInput)
                {
                    mTestTime.setError(LeakTestInputActivity.this.getString(R.string.test_time_input_error));
                }
                if(isValidTestTimeInput && isValidWaitTimeInput)
                {
                    goToLeakTestActivity();
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                goToMainActivity();
            }
        });
    }

    private void goToMainActivity()
    {
        // No intent flags are set and this activity is not finished, so it stays on the back
        // stack.
        Intent intent = new Intent(LeakTestInputActivity.this, MainActivity.class);
        startActivity(intent);
    }

    private void goToLeakTestActivity()
    {
        Intent intent = new Intent(LeakTestInputActivity.this, LeakTestMainActivity.class);
        // The receiver must read these extras as ints under the same keys.
        intent.putExtra(ApplicationConstants.WAIT_TIME, waitTimeInput);
        intent.putExtra(ApplicationConstants.TEST_TIME, testTimeInput);
        startActivity(intent);
    }

    /**
     * Validates whether the wait time entered is between range 1 and 10
     *
     * @return true if valid, else false
     */
    private boolean isValidWaitTimeInput()
    {
        try
        {
            // Integer.valueOf throws NumberFormatException for empty text, decimals such as "5.5",
            // or numbers beyond int range, and each of these returns false.
            Integer lWaitTimeInput = Integer.valueOf(mWaitTime.getText().toString());
            if (lWaitTimeInput <= ApplicationConstants.LeakTestConstants.MAX_WAIT_TIME && lWaitTimeInput >= ApplicationConstants.LeakTestConstants.MIN_WAIT_TIME)
            {
                // Side effect that goToLeakTestActivity depends on; out-of-range input leaves the
                // previous value in place.
                waitTimeInput = lWaitTimeInput;
                return true;
            }
            else
            {
                return false;
            }

        }
        catch (NumberFormatException lException)
        {
            DLog.e(TAG, "Incorrect Input for a number ");
            return false;
        }
    }

    /**
     * Validates whether the test time entered is between range 1 and 60
     *
     * @return true if valid, else false
     */
    private boolean isValidTestTimeInput()
    {
        try
        {
            // Parsed the same way as the wait time, with the test time bounds applied inclusively.
            Integer lTestTimeInput = Integer.valueOf(mTestTime.getText().toString());
            if (lTestTimeInput <= ApplicationConstants.LeakTestConstants.MAX_TEST_TIME && lTestTimeInput >= ApplicationConstants.LeakTestConstants.MIN_TEST_TIME)
            {
                testTimeInput = lTestTimeInput;
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (NumberFormatException e)
        {
            DLog.e(TAG, "Incorrect Input for a number ");
            return false;
        }
    }
}
