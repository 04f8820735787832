/*
 * Shows live pressure, QNH and QFE readings from a connected sensor. onCreate keeps the screen on,
 * binds the three text views, gets a DisplayParamViewModel through ViewModelFactory and observes
 * its current reading with measurementReadingObserver, tied to this activity's lifecycle. Between
 * onStart and onStop a broadcast receiver listens for USB device detachment and replaces all three
 * values with an ellipsis.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elvevan.terpsensor.sensor.units.PressureUnits;
import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.ViewModelFactory;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.uicomponents.DisplayParamViewModel;

public class DisplayParamActivity extends AppCompatActivity {

    private final static String TAG = "DisplayParamActivity";

    private TextView txtvPressureValue;
    private TextView txtvQFEValue;
    private TextView txtvQNHValue;
    private DisplayParamViewModel displayParamViewModel;
    private BroadcastReceiver detachBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_param);

        // The flag holds only while this window is shown, so the display stays lit during
        // monitoring.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();

        displayParamViewModel = obtainViewModel(this);
        setupLiveData();
    }

    private final Observer<MeasurementReadingDTO> measurementReadingObserver = new Observer<MeasurementReadingDTO>() {
        // Built once from the millibar unit's decimal resolution; a resolution of 2 would give
        // "%.2f", used for all three values.
        final String pressureFormatString = "%."+ PressureUnits.mBar.getUnitDecimalResolution() + "f";

        @Override
        public void onChanged(MeasurementReadingDTO measurementReadingDTO) {
            // A null reading is ignored and the last shown values stay on screen.
            if(measurementReadingDTO == null){
                return;
            }

            txtvPressureValue.setText(String.format(ApplicationConstants.APPLICATION_LOCALE, pressureFormatString,
                    measurementReadingDTO.getPressure()));
            Double qnh = measurementReadingDTO.getQnh_hPa();
            // -1.0 marks an unavailable QNH value
            if (qnh != null && measurementReadingDTO.getQnh_hPa() != -1.0) {
                txtvQNHValue.setText(String.format(ApplicationConstants.APPLICATION_LOCALE, pressureFormatString,
                        qnh));
            } else {
                txtvQNHValue.setText("---");
            }
            Double qfe = measurementReadingDTO.getQfe_hPa();
            if(qfe != null){
                txtvQFEValue.setText(String.format(ApplicationConstants.APPLICATION_LOCALE, pressureFormatString,
                        qfe));
            }

        }
    };

    /**
     * Builds a new receiver each time it is called and registers it for the detach action only, so
     * each onStart has a matching unregister in onStop.
     */
    private void setupBroadcastReceiver(){
        detachBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentAction = intent.getAction();

                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intentAction)) {
                    txtvPressureValue.setText(R.string.ellipsis);
                    txtvQNHValue.setText(R.string.ellipsis);
                    txtvQFEValue.setText(R.string.ellipsis);
                    // TODO do we disconnect automatic and inform the user of that disconnection?
                } else {
                    DLog.v(TAG, "Ignore any other broadcast events.");
                }
            }
        };

        // Setup the intent filters so we're aware if a USB device is detached
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        // The overload that takes an export flag exists only from API 33, so older versions use
        // the two-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            registerReceiver(detachBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }
        else {
            registerReceiver(detachBroadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setupBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(detachBroadcastReceiver);
    }

    private void initView() {
        txtvPressureValue = findViewById(R.id.txtv_pressure_value);
        txtvQFEValue = findViewById(R.id.txtv_qfe_value);
        txtvQNHValue = findViewById(R.id.txtv_qnh_value);

        ImageButton btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupLiveData(){
        // Passing the activity as lifecycle owner delivers readings only while it is started and
        // drops the observer when it is destroyed.
        displayParamViewModel.getCurrentReading().observe(this, measurementReadingObserver);
    }

    /**
     * The provider is scoped to the activity, so the same view model and its live data survive
     * configuration changes.
     */
    private DisplayParamViewModel obtainViewModel(FragmentActivity activity){
        ViewModelFactory viewModelFactory = ViewModelFactory.getInstance(activity.getApplication());
        return new ViewModelProvider(activity, viewModelFactory).get(DisplayParamViewModel.class);
    }
}
