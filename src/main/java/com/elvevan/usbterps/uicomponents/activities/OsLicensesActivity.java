/*
 * Displays the bundled notices_report.txt asset as scrollable text under a toolbar that shows an
 * up arrow.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elvevan.usbterps.R;
import com.elvevan.usbterps.logger.DLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OsLicensesActivity extends AppCompatActivity {

    private static final String TAG = OsLicensesActivity.class.getSimpleName();
    private TextView txtvOsLicenses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_os_licenses);
        setupToolbar();
        txtvOsLicenses = findViewById(R.id.txtv_os_licenses);
        // ScrollingMovementMethod lets the TextView scroll its own content without a surrounding
        // ScrollView.
        txtvOsLicenses.setMovementMethod(new ScrollingMovementMethod());
        setOsLicenses();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is enabled only if the toolbar actually became the support action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        setTitle("OSS Licenses and Notices");
    }

    private void setOsLicenses() {
        AssetManager assetManager = getAssets();
        BufferedReader r;
        String line;
        StringBuilder buf = new StringBuilder();
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream inputStream = assetManager.open("notices_report.txt")) {
            // Without a charset argument, InputStreamReader decodes with the platform default
            // charset.
            r = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = r.readLine()) != null) {
                // readLine strips line endings, so a newline is appended after each line to keep
                // the text's layout.
                buf.append(line).append("\n");
            }
        } catch (IOException e) {
            // On an IOException, whatever was read so far is still shown, which may be nothing.
            DLog.e(TAG,"EXCEPTION "+e);
        }
        txtvOsLicenses.setText(buf.toString());
    }
}
