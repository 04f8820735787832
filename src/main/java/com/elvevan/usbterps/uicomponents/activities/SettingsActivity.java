/*
 * Lets the user choose a one-second or one-minute logging interval and stores it under the
 * KEY_LOGGING_INTERVAL preference. A warning dialog opens when the activity is first created.
 * Apply writes the chosen interval, records a settings-changed event in the configuration log and
 * closes the screen. Cancel, or the warning's negative answer, closes without saving.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.uicomponents.dailogfragments.AlertDialogFragment;
import com.elvevan.usbterps.utils.ConfigurationLogModel;
import com.elvevan.usbterps.utils.LogUtil;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;

import java.util.Date;

public class SettingsActivity extends AppCompatActivity implements AlertDialogFragment.AlertActionListener {
    private RadioGroup rbtngLoggingSize;
    private AlertDialogFragment alertDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        initViews();
        setClickListeners();
        // On recreation, such as rotation, the warning is skipped so it is not shown a second
        // time.
        if (savedInstanceState == null) {
            showWarning();
        }
    }

    private void showWarning() {
        alertDialogFragment = AlertDialogFragment.getInstance(
                getResources().getString(R.string.message_settings_title),
                getResources().getString(R.string.warning_message_settings),
                true);
        alertDialogFragment.show(getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    private void setClickListeners() {
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no button checked the id is -1, so no interval is written. The event is
                // still logged, but without details.
                int checkedId = rbtngLoggingSize.getCheckedRadioButtonId();
                ConfigurationLogModel model = new ConfigurationLogModel();
                model.setLogDate(new Date());
                model.setEvent(LogUtil.EVENT_SETTING_CHANGED);
                if (checkedId == R.id.rbtn_1_second) {
                    model.setEventDetails("Saving Data - Current Settings in seconds");
                    TerpsPreferenceManager.getInstance(SettingsActivity.this).put("KEY_LOGGING_INTERVAL", ApplicationConstants.StoragePropertyConstants.LoggingInterval.SECOND.getInterval());
                } else if (checkedId == R.id.rbtn_1_minute) {
                    model.setEventDetails("Saving Data - Current Logging interval is in Minute");
                    TerpsPreferenceManager.getInstance(SettingsActivity.this).put("KEY_LOGGING_INTERVAL",
                            ApplicationConstants.StoragePropertyConstants.LoggingInterval.MINUTE.getInterval());
                }
                LogUtil.logDetails(SettingsActivity.this, model);
                finish();
            }
        });
        findViewById(R.id.btn_cancel_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * An unset preference counts as the minute interval. Any stored value other than the minute
     * interval selects the one-second button.
     */
    private void initViews() {
        rbtngLoggingSize = findViewById(R.id.rbtng_logging_interval);
        int loggingInterval;
        TerpsPreferenceManager helper = TerpsPreferenceManager.getInstance(this);
        loggingInterval = helper.getInt("KEY_LOGGING_INTERVAL",
                ApplicationConstants.StoragePropertyConstants.LoggingInterval.MINUTE.getInterval());
        if (loggingInterval == ApplicationConstants.StoragePropertyConstants.LoggingInterval.MINUTE.getInterval()) {
            rbtngLoggingSize.check(R.id.rbtn_1_minute);
        } else {
            rbtngLoggingSize.check(R.id.rbtn_1_second);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_calibration);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        setTitle(R.string.title_settings);
    }

    @Override
    public void onNegativeClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPositiveClick() {
        //stub method
    }
}
