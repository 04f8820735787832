/*
 * Logs 51 setting-change events through LogUtil.logDetails and checks the configuration log by
 * exporting it. Each export writes the log as a JSON array to configuration_log.txt under
 * Downloads/Terps.
 */
package com.elvevan.usbterps.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import com.elvevan.usbterps.Host;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    private static JSONArray exported(Application application) throws Exception {
        LogUtil.exportFileToSdCard(application);
        File log = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Terps"),
                "configuration_log.txt");
        // Each call exports again and reads the whole file, so it shows the log as it stands at
        // that moment.
        return new JSONArray(FileUtils.readFileToString(log, StandardCharsets.UTF_8));
    }

    /**
     * The configuration log holds at most 50 events: the 51st drops the six oldest.
     */
    @Test
    public void configurationLogKeepsTheLatestEvents() throws Exception {
        Application application = Host.prepare();
        assertEquals(0, exported(application).length());
        for (int event = 1; event <= 51; event++) {
            ConfigurationLogModel model = new ConfigurationLogModel();
            model.setLogDate(new Date());
            model.setEvent(LogUtil.EVENT_SETTING_CHANGED);
            model.setEventDetails("change " + event);
            LogUtil.logDetails(application, model);
            if (event == 50) {
                assertEquals(50, exported(application).length());
            }
        }
        JSONArray log = exported(application);
        // 51 events minus the six oldest leave 45, kept oldest first: index 0 is change 7 and
        // index 44 is change 51.
        assertEquals(45, log.length());
        assertEquals("change 7", log.getJSONObject(0).getString("event_details"));
        assertEquals("change 51", log.getJSONObject(44).getString("event_details"));
        assertEquals(LogUtil.EVENT_SETTING_CHANGED, log.getJSONObject(44).getString("event"));
    }
}
