/*
 * Bound Android service that owns the TERPS sensor connection and its background work. A client
 * binds, gets this object through SensorDataServiceBinder, calls connectWithSensor and then
 * startReadingData. startReadingData schedules a read task and a forwarding task on a two-thread
 * executor and puts the service in the foreground with a notification. One-off jobs such as
 * fetching sensor info or resetting are given this service as their listener, and onFinished and
 * onException pass results on to the listener set with setAsyncTaskListenerForSensorTasks.
 * Unbinding clears notifications and stops the scheduled tasks.
 */
package com.elvevan.usbterps.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.elvevan.terpsensor.channel.ChannelType;
import com.elvevan.terpsensor.driver.DriverType;
import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.terpsensor.sensor.TerpsBuilder;
import com.elvevan.usbterps.async.GetTerpsInfo;
import com.elvevan.usbterps.async.ResetSensor;
import com.elvevan.usbterps.exception.TERPSAppException;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.service.jobs.ReadFromSensorTask;
import com.elvevan.usbterps.service.jobs.SendDataToApplication;
import com.elvevan.usbterps.utils.ConfigurationLogModel;
import com.elvevan.usbterps.utils.LogUtil;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SensorDataService extends Service implements AsyncTaskListener {

    private static final ChannelType TerpsChannelType = ChannelType.USB;
    private static final int PORT_INDEX = 0;
    private static final int CORE_POOL_SIZE = 2;
    /**
     * Delay in milliseconds between the end of one run of each scheduled task and the start of its
     * next run.
     */
    private static final int SCHEDULED_EXECUTOR_DELAY = 100;
    public static final String RESET_SENSOR = "RESET_SENSOR";
    public static final String GET_TERPS_INFO = "GET_TERPS_INFO";
    private final String lTag = SensorDataService.class.getName();
    private ITERPSensor terpSensor;
    /**
     * Set by createNotification and never cleared, so startForeground is called only on the first
     * startReadingData.
     */
    private boolean createdNotification = false;
    private IBinder sensorDataServiceBinder;
    private ScheduledExecutorService executorService;
    private ReadFromSensorTask readTask;
    private AsyncTaskListener asyncTaskListenerForSensorTasks;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance; onBind returns this same binder to every client.
        sensorDataServiceBinder = new SensorDataServiceBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sensorDataServiceBinder;
    }

    /**
     * Called once all clients have unbound; it clears notifications and stops the scheduled tasks
     * so nothing keeps reading without a client.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        NotificationUtils.clearAllNotifications(this);
        // stop Data service
        stopSensorDataService();
        return super.onUnbind(intent);
    }

    public boolean isSensorConnected() {
        DLog.d(lTag, "IsSensorConnected Call !!! " + toString());
        boolean isSensorconnected = false;
        if (terpSensor != null) {
            isSensorconnected = terpSensor.isConnected();
        }
        return isSensorconnected;
    }

    public boolean connectWithSensor() throws TERPSAppException {
        // Builds a new sensor object on every call, replacing any earlier one, then opens port 0.
        terpSensor = TerpsBuilder.build(this, TerpsChannelType, DriverType.FTDI);
        return terpSensor.connect(PORT_INDEX);
    }

    public void collectSensorInfo() throws TERPSAppException {
        // Hands the current terpSensor to the task, which is null if connectWithSensor has not run
        // yet.
        GetTerpsInfo getTerpsInfo = new GetTerpsInfo(terpSensor, this);
        getTerpsInfo.setGetTerpsInfoTag(GET_TERPS_INFO);
        getTerpsInfo.execute();
    }

    public void sensorDisconnect() {
        // Disconnects only a sensor that exists and reports itself connected; a failed disconnect
        // is only logged.
        if (terpSensor != null && terpSensor.isConnected()) {
            if (!terpSensor.disconnect()) {
                DLog.d(lTag, "Sensor failed to disconnect");
            }
        }
    }

    public void stopSensorDataService() {
        DLog.d(lTag, "inside stopSensorDataReader");
        if (terpSensor != null) {
            // shutdownNow interrupts running tasks and drops pending runs; the next
            // startReadingData creates a fresh executor rather than reusing this one.
            if (executorService != null && !executorService.isShutdown()) {
                executorService.shutdownNow();
            }
        }
        if (readTask != null) {
            readTask.unregisterEventBus();
        }
    }

    private void createNotification(Service service) {
        // On API 33 and later the connected-device foreground service type is passed explicitly;
        // older versions use the two-argument call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            service.startForeground(NotificationUtils.TERPS_SERVICE_NOTIFICATION_ID, NotificationUtils.getServiceRunningNotification(service));
        } else {
            service.startForeground(NotificationUtils.TERPS_SERVICE_NOTIFICATION_ID, NotificationUtils.getServiceRunningNotification(service), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        }
        createdNotification = true;
    }

    public void resetSensor() throws TERPSAppException {
        ResetSensor resetSensorTask = new ResetSensor(terpSensor, this);
        resetSensorTask.setTag(RESET_SENSOR);
        resetSensorTask.execute();
    }

    public void startReadingData(ReadDataFromServiceListener readDataFromServiceListener) {
        // Stops any earlier executor and read task first, so repeated calls never leave two sets
        // of tasks running.
        stopSensorDataService();
        if (terpSensor != null) {
            SendDataToApplication sendDataToActivity = new SendDataToApplication(new ServiceMessageHandler(readDataFromServiceListener));
            readTask = new ReadFromSensorTask(terpSensor);
            // Pool size 2 gives each of the two repeating tasks its own thread; both start at once
            // and run again 100 ms after each run ends.
            executorService = Executors.newScheduledThreadPool(CORE_POOL_SIZE);
            executorService.scheduleWithFixedDelay(sendDataToActivity, 0, SCHEDULED_EXECUTOR_DELAY, TimeUnit.MILLISECONDS);
            executorService.scheduleWithFixedDelay(readTask, 0, SCHEDULED_EXECUTOR_DELAY, TimeUnit.MILLISECONDS);
            // Logs a connected event with the sensor's serial number each time reading starts.
            logConfigurationModel(LogUtil.EVENT_CONNECTED, "sensor serial no. " + terpSensor.getSerialNumber());
        }
        // Start the foreground notification once
        if (!createdNotification) {
            // Reached even when terpSensor is null, so the service can enter the foreground
            // without any reading tasks.
            createNotification(this);
        }
    }

    private void logConfigurationModel(String event, String eventDetails) {
        ConfigurationLogModel configurationLogModel = new ConfigurationLogModel();
        configurationLogModel.setLogDate(new Date());
        configurationLogModel.setEvent(event);
        configurationLogModel.setEventDetails(eventDetails);
        LogUtil.logDetails(this, configurationLogModel);
    }

    @Override
    public void onFinished(String message) {
        DLog.d(lTag, "got Call on the onFinished !!! " + message);
        // Results are dropped when no listener has been set.
        if (asyncTaskListenerForSensorTasks != null) {
            asyncTaskListenerForSensorTasks.onFinished(message);
        }
    }

    @Override
    public void onException(TERPSAppException exceptionMessage) {
        DLog.d(lTag, "got Call on the onException !!! ");
        if (asyncTaskListenerForSensorTasks != null) {
            asyncTaskListenerForSensorTasks.onException(exceptionMessage);
        }
    }

    public ITERPSensor getTerpSensor() {
        return terpSensor;
    }

    public void setAsyncTaskListenerForSensorTasks(AsyncTaskListener asyncTaskListenerForSensorTasks) {
        this.asyncTaskListenerForSensorTasks = asyncTaskListenerForSensorTasks;
    }
}
