/*
 * Drives a USB pressure sensor from binding to live data collection. bindToSensorDataService binds
 * to SensorDataService, and once the binding arrives the activity connects to the sensor. It then
 * shows a security warning, checks free storage and requests sensor info. The service reports each
 * finished task through onFinished with a tag: GET_TERPS_INFO leads to firmware and calibration
 * checks and a sensor reset, and RESET_SENSOR starts the data reader. Shared state is
 * terpsDataService, which stays null until the connection callback, and isServiceBound. Every
 * failure becomes a TERPSAppException that switches to the disconnected view and shows an error
 * dialog.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.elvevan.terpsensor.exception.TERPSException;
import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.terpsensor.sensor.TerpsCommStatusList;
import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.ViewModelFactory;
import com.elvevan.usbterps.engine.ReadingParser;
import com.elvevan.usbterps.exception.TERPSAppException;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.receiver.UsbDetachActivityListener;
import com.elvevan.usbterps.receiver.UsbDetachActivityReceiver;
import com.elvevan.usbterps.service.ActivityListener;
import com.elvevan.usbterps.service.AsyncTaskListener;
import com.elvevan.usbterps.service.ManageDevices;
import com.elvevan.usbterps.service.SensorDataService;
import com.elvevan.usbterps.service.SensorDataServiceBinder;
import com.elvevan.usbterps.service.SensorServiceConnection;
import com.elvevan.usbterps.uicomponents.SensorConnectionViewModel;
import com.elvevan.usbterps.uicomponents.dialogs.ErrorDialog;
import com.elvevan.usbterps.utils.TerpsAppUtil;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;
import com.elvevan.usbterps.utils.ValidationUtils;
import com.google.android.material.snackbar.Snackbar;


/**
 * Serves as the callback target for service tasks, USB detach broadcasts and readings, so most of
 * the flow runs in callbacks rather than in one method.
 */
public class SensorConnectionActivity extends BaseActivity implements ActivityListener, UsbDetachActivityListener,
        AsyncTaskListener {
    private static final String TAG = SensorConnectionActivity.class.getSimpleName();
    /**
     * True from a successful bindService until unbindFromSensorDataService. It stops a second bind
     * and an unbind when nothing is bound.
     */
    private boolean isServiceBound = false;
    /**
     * Null until onServiceConnected, so any path that can run before then must check it.
     */
    private SensorDataService terpsDataService;
    /**
     * Kept so a second security warning is not stacked on a visible one, and so onDestroy can
     * dismiss it.
     */
    private AlertDialog securityDialogMsg;
    /**
     * Kept so a second reset prompt is not stacked and closeAllDialogs can dismiss it.
     */
    private AlertDialog resetDialog;
    private SensorConnectionViewModel sensorConnectionViewModel;
    /**
     * Built with this activity as its listener, registered in onCreate and unregistered in
     * onDestroy.
     */
    private final UsbDetachActivityReceiver usbDetachActivityReceiver = new UsbDetachActivityReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorConnectionViewModel = obtainViewModel();

        // From Android 13 on, registerReceiver needs an explicit export flag, and older releases
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(usbDetachActivityReceiver,
                    new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(usbDetachActivityReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        }
    }

    /**
     * Goes through the application-scoped factory so the same view model instance is returned for
     * this activity across configuration changes.
     */
    private SensorConnectionViewModel obtainViewModel() {
        ViewModelFactory factory = ViewModelFactory.getInstance(getApplication());
        return new ViewModelProvider(this, factory).get(SensorConnectionViewModel.class);
    }

    /**
     * Acts only when the sensor status is GOT_INFO. With compatible firmware, an expired
     * calibration date shows a warning but does not stop the flow. An unregistered sensor then
     * needs the user's permission before the reset, and a registered one is reset at once.
     * Incompatible firmware only falls back to the default screen.
     */
    private void validateTerpsInfo(ITERPSensor terpSensor) {
        if (terpSensor.getCurrentStatus() == TerpsCommStatusList.GOT_INFO) {
            if (ValidationUtils.isCompatible(terpSensor.getFirmwareVersion())) {
                if (!ValidationUtils.isValidCalibrationDate(terpSensor.getCalibrationDate())) {
                    displayOutOfCalibrationWarning();
                }
                if (!isSensorAlreadyRegistered(terpSensor)) {
                    getPermissionForResetToDefault();
                } else {
                    try {
                        resetSensorAndStartDataReader();
                    } catch (TERPSAppException tae) {
                        handleTERPSAppException(tae);
                    }
                }
            } else {
                setDefaultScreen();
            }
        }
    }

    /**
     * The reader starts in onFinished once the reset is done, so only one reader runs.
     */
    private void resetSensorAndStartDataReader() {
        terpsDataService.resetSensor();
    }

    /**
     * The stored size defaults to 0, so an unset preference takes the first branch. Any value up
     * to MAX_DB_SIZE_IN_MB uses that limit, and exactly MAX_DB_SIZE_IN_128_MB uses the larger one.
     * Any other larger value leaves the row count as it was.
     */
    private void setDBMaxRowCount() {
        TerpsPreferenceManager preferenceHelper = TerpsPreferenceManager.getInstance(this);
        int maxDBSize = preferenceHelper.getInt("KEY_MAX_DB_SIZE_IN_MB", 0);
        if (maxDBSize <= ApplicationConstants.StoragePropertyConstants.MAX_DB_SIZE_IN_MB) {
            TerpsAppUtil.setMaxRowCount(ApplicationConstants.StoragePropertyConstants.MAX_DB_SIZE_IN_MB);
        } else if (maxDBSize == ApplicationConstants.StoragePropertyConstants.MAX_DB_SIZE_IN_128_MB) {
            TerpsAppUtil.setMaxRowCount(ApplicationConstants.StoragePropertyConstants.MAX_DB_SIZE_IN_128_MB);
        }
    }

    private boolean validateStorageConstraints() {
        // Passes when the reported free internal memory is at least 64, in whatever unit
        // getAvailableInternalMemorySize returns.
        return TerpsAppUtil.getAvailableInternalMemorySize() >= 64L;
    }

    /**
     * The warning keeps appearing until the stored counter reaches the maximum. The counter grows
     * only when the warning's OK button is pressed.
     */
    private boolean areMaxNoOfSecurityWarningShown() {
        return TerpsAppUtil.numberOfWarningMessageShown(this) >= ApplicationConstants.MAX_NO_OF_SECURITY_WARNINGS;
    }

    private void incrementSecurityWarningDialogNumber() {
        TerpsAppUtil.editNumberOfWarningMessageShown(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming only logs. Binding starts only when bindToSensorDataService is called.
        DLog.i(TAG, "SensorConnection Activity onResume - reconnect");
    }

    /**
     * The first call binds. Later calls while bound only retry the sensor connection, and only if
     * the service is already connected and the sensor is not.
     */
    protected void bindToSensorDataService() {
        DLog.d(TAG, "Start Binding service from onResume " + "\tisServiceBound = " + isServiceBound);
        if (!isServiceBound) {
            DLog.d(TAG, "Started Binding service from onResume");
            Intent binderIntent = new Intent(this, SensorDataService.class);
            // The binding stands from this call until unbindService, even before it connects.
            isServiceBound = bindService(binderIntent, sensorServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            DLog.d(TAG, "Already bound to service !!");
            // Before the connection arrives there is no service yet; onServiceConnected connects.
            if (terpsDataService != null && !terpsDataService.isSensorConnected()) {
                connectToSensor();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The security dialog is dismissed so its window does not outlive the activity. The reader
        // is stopped and the sensor disconnected before unbinding, while the service reference is
        // still usable.
        super.onDestroy();
        DLog.i(TAG, "On Destroy of SensorConnectionActivity....");
        if (securityDialogMsg != null) {
            securityDialogMsg.dismiss();
            securityDialogMsg = null;
        }
        unregisterReceiver(usbDetachActivityReceiver);
        executeSensorDisconnectSequence();
        disconnectSensorAndSetDefaultView();
        unbindFromSensorDataService();
    }

    /**
     * Needs at least one permitted USB device, otherwise it only logs. After a successful connect,
     * the security warning is shown until its limit is reached, after which the flow goes straight
     * to the storage check. A library TERPSException is wrapped with its error so both exception
     * types reach the same handler.
     */
    private void connectToSensor() {
        int connectedDeviceCount = ManageDevices.getPermittedDeviceCount(this);
        DLog.i(TAG, "Connected Devices count - " + connectedDeviceCount);
        if (connectedDeviceCount > 0) {
            showCommunicationProgress();
            try {
                if (terpsDataService.connectWithSensor()) {
                    if (!areMaxNoOfSecurityWarningShown())
                        showSecurityWarningDialog();
                    else {
                        DLog.d(TAG, "Connect To Sensor --- Current Thread Id : " + Thread.currentThread().getId());
                        setStorageConstraintAndRequestSensorInfo();
                    }
                } else {
                    DLog.d(TAG, "Set the Disconnected Screen");
                    setDisconnectedView();
                }
            } catch (TERPSAppException tae) {
                handleTERPSAppException(tae);
            } catch (TERPSException terpsException) {
                handleTERPSAppException(new TERPSAppException(terpsException.getError()));
            }
        } else {
            DLog.i(TAG, "No FTDI Device Found ");
        }
    }

    /**
     * Runs asynchronously, and its result comes back through onFinished with the GET_TERPS_INFO
     * tag.
     */
    private void requestSensorInfo() {
        try {
            terpsDataService.collectSensorInfo();
        } catch (TERPSAppException tae) {
            handleTERPSAppException(tae);
        }
    }

    @Override
    public boolean isSensorAlreadyRegistered(ITERPSensor terpSensor) {
        return (sensorConnectionViewModel.isSensorAlreadyRegistered(terpSensor));
    }

    /**
     * Reached when the RESET_SENSOR task finishes. DATA_COLLECTION_STARTED is set true here, and
     * both stopSensorDataReader and unbindFromSensorDataService set it false.
     */
    @Override
    public void startSensorDataReader() {
        DLog.d(TAG, "Start Sensor Data Reading from Sensor Connection Activity...");
        hideCommunicationProgress();
        terpsDataService.startReadingData(new ReadingParser(this));
        TerpsPreferenceManager preferenceHelper = TerpsPreferenceManager.getInstance(this);
        preferenceHelper.put(ApplicationConstants.DATA_COLLECTION_STARTED, true);
    }

    protected void stopSensorDataReader() {
        DLog.d(TAG, "Stop Sensor Data Reading from Sensor Connection Activity...");
        // the service may not have connected yet
        if (terpsDataService != null) {
            terpsDataService.stopSensorDataService();
        }
        TerpsPreferenceManager preferenceHelper = TerpsPreferenceManager.getInstance(this);
        preferenceHelper.put(ApplicationConstants.DATA_COLLECTION_STARTED, false);
    }

    @Override
    public void executeSensorDisconnectSequence() {
        closeAllDialogs();
        stopSensorDataReader();
    }

    @Override
    public void setDefaultScreen() {
        DLog.d(TAG, "Set Default Screen called ...");
    }

    protected void setDisconnectedView() {
        DLog.d(TAG, "Setting the disconnected view ...........................");
    }

    protected void hideCommunicationProgress() {
        DLog.d(TAG, "Hide Communication Progress called ...");
    }


    @Override
    public void handleTERPSAppException(TERPSAppException e) {
        try {
            setDisconnectedView();
            ErrorDialog.newInstance(e).show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ie) {
            DLog.e(TAG, "getting exception while minimizing process in background");
        }
    }

    private void displayStorageConstraintWarning() {
        // Anchored to the content view, which is there whether or not a view has focus.
        final Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content), R.string.OutOfMemory, Snackbar.LENGTH_INDEFINITE);
        // The sensor was already disconnected by setStorageConstraintAndRequestSensorInfo, so OK
        // only resets the screen.
        mySnackbar.setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySnackbar.dismiss();
                setDefaultScreen();

            }
        });
        mySnackbar.show();
    }

    private void showSecurityWarningDialog() {
        // Skips creating a new dialog while one is visible. Cancelling with back or a touch
        // outside disconnects, the same as the Cancel button.
        if (securityDialogMsg == null || !securityDialogMsg.isShowing()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogLayout = inflater.inflate(R.layout.security_warning, null);
            securityDialogMsg = new AlertDialog.Builder(this)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            disconnectSensorAndSetDefaultView();
                        }
                    }).create();
            securityDialogMsg.setView(dialogLayout);
            dialogLayout.findViewById(R.id.btn_sec_wrn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View parentView) {
                    securityDialogMsg.dismiss();
                    // The sensor may have dropped while the dialog was open, so the connection is
                    // checked again before continuing. The shown-count is incremented either way.
                    if (terpsDataService.isSensorConnected()) {
                        showCommunicationProgress();
                        setStorageConstraintAndRequestSensorInfo();
                    } else {
                        setDefaultScreen();
                    }
                    incrementSecurityWarningDialogNumber();
                }
            });
            dialogLayout.findViewById(R.id.btn_sec_wrn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disconnectSensorAndSetDefaultView();
                    securityDialogMsg.dismiss();
                }
            });
            securityDialogMsg.show();
        }
    }


    /**
     * If storage passes, the row limit is set and sensor info is requested. If it fails, the user
     * is warned and the sensor is disconnected, so no info request is sent.
     */
    private void setStorageConstraintAndRequestSensorInfo() {
        if (validateStorageConstraints()) {
            setDBMaxRowCount();
            requestSensorInfo();
        } else {
            displayStorageConstraintWarning();
            disconnectSensorAndSetDefaultView();
        }
    }

    @Override
    public void displayOutOfCalibrationWarning() {
        // A new dialog is made on each call and is not stored, so it cannot be dismissed from
        // outside. Its only button closes it.
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.warning, null);
        final AlertDialog dialogMsg = new AlertDialog.Builder(this).create();
        dialogMsg.setView(dialogLayout);
        dialogMsg.setIcon(R.drawable.warning);
        dialogLayout.findViewById(R.id.btn_wrndialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMsg.dismiss();
            }
        });
        dialogMsg.show();
    }

    @Override
    public void getPermissionForResetToDefault() {
        // Accept stores the sensor info through the view model before the reset starts. Decline
        // and cancel both disconnect.
        if (resetDialog == null || !resetDialog.isShowing()) {
            resetDialog = new AlertDialog.Builder(this).setTitle(R.string.factory_default_setting_permission).setPositiveButton(getString(R.string.accept),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sensorConnectionViewModel.saveSensorInfo(terpsDataService.getTerpSensor());
                            resetSensorAndStartDataReader();
                        }
                    }).setNegativeButton(getString(R.string.decline), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            disconnectSensorAndSetDefaultView();
                        }
                    }).setMessage(getString(R.string.factory_reset)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            disconnectSensorAndSetDefaultView();
                        }
                    }).show();
        }
    }

    private void disconnectSensorAndSetDefaultView() {
        // Null-checked because this can run from onDestroy or a dialog before the service has
        // connected.
        if (terpsDataService != null)
            terpsDataService.sensorDisconnect();
        setDefaultScreen();
    }

    protected void unbindFromSensorDataService() {
        // Clears the flag so a later bindToSensorDataService binds again, and marks data
        // collection as stopped.
        if (isServiceBound) {
            DLog.d(TAG, "Unbinding from Sensor...");
            unbindService(sensorServiceConnection);
            isServiceBound = false;
            TerpsPreferenceManager preferenceHelper = TerpsPreferenceManager.getInstance(this);
            preferenceHelper.put(ApplicationConstants.DATA_COLLECTION_STARTED, false);
        }
    }

    public void closeAllDialogs() {
        if (resetDialog != null && resetDialog.isShowing())
            resetDialog.dismiss();
    }

    @Override
    public void onFinished(String tag) {
        DLog.d(TAG, "Received the onFinished Call in SensorConnectionActivity... " + tag);
        if (tag.equals(SensorDataService.GET_TERPS_INFO)) {
            validateTerpsInfo(terpsDataService.getTerpSensor());
        } else if (tag.equals(SensorDataService.RESET_SENSOR)) {
            startSensorDataReader();
        }
    }

    @Override
    public void onException(TERPSAppException exception) {
        handleTERPSAppException(exception);
        setDisconnectedView();   // if exception occurred, set disconnected view
    }

    /**
     * Empty hook that connectToSensor and the security dialog call before long-running steps.
     */
    protected void showCommunicationProgress() {

    }

    protected SensorDataService getTerpsDataService() {
        return terpsDataService;
    }

    /**
     * isServiceBound is already true from bindService; terpsDataService is set only here.
     */
    private final SensorServiceConnection sensorServiceConnection = new SensorServiceConnection(this) {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            DLog.d(TAG, "Setting isServiceBound to true");
            SensorDataServiceBinder binder = (SensorDataServiceBinder) service;
            terpsDataService = binder.getSensorDataService();
            // The listener is set before connectToSensor so that results of the tasks it starts
            // are delivered to this activity.
            terpsDataService.setAsyncTaskListenerForSensorTasks(getActivityListener());
            isServiceBound = true;
            // Skips connecting when the service already holds a connected sensor.
            if (!terpsDataService.isSensorConnected()) {
                connectToSensor();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the service's process goes away. The binding stays registered and
            // reconnects when the service restarts, so the flag stays for
            // unbindFromSensorDataService. terpsDataService keeps its old reference.
        }
    };

    /**
     * Both reading callbacks do nothing in this class.
     */
    @Override
    public void savePressureReadingWithDerivedParameters(double pressureValue) {

    }

    @Override
    public void sendPressureReadingError(String errorCode) {

    }
}
