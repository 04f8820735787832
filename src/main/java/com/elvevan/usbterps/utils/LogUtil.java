/*
 * Keeps a rolling log of configuration events as a JSON array string in app preferences, and can
 * write that log out to a text file. logDetails turns a ConfigurationLogModel into a JSON object,
 * appends it to the array stored under KEY_CONFIG_LOGGING and trims the oldest entries.
 * exportFileToSdCard reads the same key and writes its text to a file under the public Downloads
 * directory. Both use an empty array when nothing is stored yet.
 */
package com.elvevan.usbterps.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.elvevan.usbterps.R;
import com.elvevan.usbterps.logger.DLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil {
    /**
     * Event names offered to callers for building a ConfigurationLogModel; nothing in this class
     * reads them.
     */
    public final static String EVENT_CONNECTED = "EVENT_CONNECTED";
    public final static String EVENT_DISCONNECTED = "EVENT_DISCONNECTED";
    public final static String EVENT_CALIBRATION = "EVENT_CALIBRATION";
    public final static String EVENT_SETTING_CHANGED = "EVENT_SETTING_CHANGED";
    public final static String EVENT_UNDER_PRESSURE = "EVENT_UNDER_PRESSURE";
    public final static String EVENT_OVER_PRESSURE = "EVENT_OVER_PRESSURE";

    private static final String TERPS_CALIBRATION_LOG_FILE_NAME = "configuration_log.txt";
    private static final String TAG = LogUtil.class.getSimpleName();

    static class LogJsonKeys {
        static final String DATE = "date";
        static final String EVENT = "event";
        static final String EVENT_DETAILS = "event_details";

        private LogJsonKeys() {
        }
    }

    private LogUtil() {
    }

    /**
     * The FileWriter is opened without append, so configuration_log.txt is replaced on each
     * export. If the folder cannot be created the method carries on. A write failure is only
     * logged and no toast appears, but the media refresh still runs.
     */
    private static void generateNoteOnSD(Context context, String sBody) {
        File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), TerpsAppUtil.TERPPS_FILE_DIRECTORY_NAME);
        if (!root.exists()) {
            if (root.mkdirs()) {
                DLog.i(TAG, "generateNoteOnSD: directory created successfully.");
            } else {
                DLog.i(TAG, "generateNoteOnSD: failed to create directory create.");
            }
        }
        File logFile = new File(root, TERPS_CALIBRATION_LOG_FILE_NAME);
        try (FileWriter writer = new FileWriter(logFile)) {
            writer.append(sBody);
            writer.flush();
            Toast.makeText(context, R.string.message_log_saved, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            DLog.e(TAG, e.getMessage());
        }

        TerpsAppUtil.refreshSdcardForNewFiles(context, logFile);
    }

    public static void exportFileToSdCard(Context context) {
        TerpsPreferenceManager preferenceManager = TerpsPreferenceManager.getInstance(context);

        String defValue = "[]";
        String storedLog = preferenceManager.getString("KEY_CONFIG_LOGGING", defValue);

        generateNoteOnSD(context, storedLog);
    }


    /**
     * If a put fails, the stack trace is printed and the partly filled object is still returned
     * and stored.
     */
    private static JSONObject generateLogJsonObject(ConfigurationLogModel logModel) {
        JSONObject logJsonObject = new JSONObject();
        try {
            logJsonObject.put(LogJsonKeys.DATE, logModel.getLogDate().toString());
            logJsonObject.put(LogJsonKeys.EVENT, logModel.getEvent());
            logJsonObject.put(LogJsonKeys.EVENT_DETAILS, logModel.getEventDetails());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return logJsonObject;
    }

    /**
     * Entries are only ever appended, so the first six are the oldest. Example: 50 stored entries
     * plus one give 51, which is trimmed to 45. Six more calls bring the array back to 51 and it
     * is trimmed again, so the stored array never holds more than 50.
     */
    private static String addJsonObjectToArrayAndRetrieveResponse(String jsonArrayResponse, JSONObject logJsonObject) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonArrayResponse);
        jsonArray.put(logJsonObject);

        if (jsonArray.length() > 50) {
            /*
             * Remove the oldest log entries.
             * */
            for (int i = 0; i < 6; i++) {
                jsonArray.remove(0);
            }
        }
        return jsonArray.toString();
    }

    /**
     * A stored value that is not a valid JSON array makes parsing throw; the error is logged and
     * the preference is left unchanged.
     */
    public static void logDetails(Context context, ConfigurationLogModel logModel) {
        TerpsPreferenceManager preferenceManager = TerpsPreferenceManager.getInstance(context);

        String defValue = "[]";
        String storedLog = preferenceManager.getString("KEY_CONFIG_LOGGING", defValue);
        /*
         * Json format for the log
         * [{ date:"", event: "", event_details: ""},{  date:"", event:"", event_details: ""}]
         * */
        try {
            JSONObject logJsonObject = generateLogJsonObject(logModel);
            String update = addJsonObjectToArrayAndRetrieveResponse(storedLog, logJsonObject);


            preferenceManager.put("KEY_CONFIG_LOGGING", update);
        } catch (JSONException e) {
            DLog.e(TAG, "Exception " + e);
        }
    }
}
