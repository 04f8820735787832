package com.elvevan.usbterps.uicomponents.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.exception.TERPSAppException;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.uicomponents.dialogs.ErrorDialog;
import com.elvevan.usbterps.utils.LogUtil;
import com.elvevan.usbterps.utils.TerpsAppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@code AboutActivity} is responsible to display software information.
 *
 * @see AppCompatActivity
 */
public class AboutActivity extends AppCompatActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();

    /**
     * Define request code to request WRITE_EXTERNAL_STORAGE.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 5;
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_FOR_LOG = 6;

    private TextView mAppVersion;
    private ImageButton mBackButton;
    private LinearLayout mLicensesLayout;
    private TextView txtvHelp;
    private TextView txtvExpoCalLog;

    /**
     * Resolved once, when the activity is constructed, to a "Terps" folder inside the public
     * Downloads directory. The user manual is written here and its path is shown in the toast.
     */
    private final File terpsDownloadsDirectory = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS), TerpsAppUtil.TERPPS_FILE_DIRECTORY_NAME);

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mLicensesLayout = findViewById(R.id.layout_licenses);
        mAppVersion = findViewById(R.id.tv_app_version);
        mBackButton = findViewById(R.id.btn_back_about);
        txtvHelp = findViewById(R.id.txtv_help);
        txtvExpoCalLog = findViewById(R.id.txtv_export_cal_log);


        setOnClickListeners();
        setApplicationVersion();
    }

    /**
     * Create Terps folder inside download directory.
     */
    private void createDownloadDirectory() {

        // mkdir creates only the final "Terps" level, so it fails if Downloads itself is missing.
        // The result is only logged, and the copy is attempted either way.
        if (!terpsDownloadsDirectory.exists()) {
            boolean isCreated = terpsDownloadsDirectory.mkdir();

            if (isCreated) {
                DLog.i(TAG, "Download directory successfully created.");
            } else {
                DLog.i(TAG, "Failed to create directory or it is already exist.");
            }
        } else {
            DLog.i(TAG, "Failed to create directory or it is already exist.");
        }
    }


    /**
     * Initiates the user manual read in the application.
     */
    private void initiateUserManualRead() {
        // isStoragePermissionMissing returns true when the permission is missing. So this
        // branch runs only on API 32 (S_V2) or lower without the grant. On newer releases the
        // request is skipped and the copy runs directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                && isStoragePermissionMissing()) {
            DLog.d(TAG, "we dont have any permission");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Provide an additional rationale to the user. This would happen if the user
                // denied the
                // request previously, but didn't enable the "Don't ask again" checkbox
                //
                // Display a dialog with rationale and ask for permission
                showPermissionRequirementExplanationDialog();
            } else {
                // WRITE_EXTERNAL_STORAGE permission has not been granted yet. Request it directly.
                requestExternalStoragePermission();
            }
        } else {
            // Permission has already been granted, copy and read assets
            createDownloadDirectory();
            // The folder must exist before the copy writes into it, and the toast reports the path
            // the copy used.
            copyAndReadAssets();
            // read user manual from downloads directory
            readPdfUsingPdfViewer();
        }
    }

    /**
     * Provides an additional explanation to the user before requesting to enable the permission
     * to write to external storage.
     */
    private void showPermissionRequirementExplanationDialog() {

        // Rationale dialog for the manual flow. OK re-requests with code 5, so the result is
        // routed to the manual copy.
        new AlertDialog.Builder(AboutActivity.this)
                .setTitle(R.string.file_storage_permission)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        requestExternalStoragePermission();
                    }
                })
                .setMessage(R.string.file_user_manual_message)
                .show();
    }

    /**
     * Provides an additional explanation to the user before requesting to enable the permission
     * to write the calibration log to external storage.
     */
    private void showPermissionRequirementExplanationDialogForLog() {
        // Same wording as the manual dialog, but OK requests with code 6, so the result is routed
        // to the log export instead.
        new AlertDialog.Builder(AboutActivity.this)
                .setTitle(R.string.file_storage_permission)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestExternalStoragePermissionForCalLog();
                    }
                })
                .setMessage(R.string.file_user_manual_message)
                .show();
    }

    /**
     * Checks if the permission to write to external storage is missing.
     *
     * @return {@code true} if write permission is not granted, {@code false} otherwise.
     */
    private boolean isStoragePermissionMissing() {

        // True means the permission is not granted. Both callers rely on this meaning.
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests permission for writing to the external storage.
     */
    private void requestExternalStoragePermission() {

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * A separate request code lets onRequestPermissionsResult tell a log export apart from a
     * manual download.
     */
    private void requestExternalStoragePermissionForCalLog() {

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_FOR_LOG);
    }

    /**
     * callback received when a permission request has been completed.
     *
     * @param requestCode  The request code returned when you requested this permission.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults Either PERMISSION_GRANTED or PERMISSION_DENIED for each permission. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        DLog.i(TAG, "inside onRequestPermissionsResult data log exports " + requestCode);
        // The request code alone selects which flow resumes after the system permission dialog
        // closes.
        switch (requestCode) {

            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_FOR_LOG:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportLogFileToDownload();
                } else {
                    showGrantRequiredStoragePermissionDialog();
                }
                break;

            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                // An empty grantResults array, as when the request is interrupted, is treated the
                // same as a denial.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DLog.i(TAG, "inside onRequestPermissionsResult switch");

                    createDownloadDirectory();
                    copyAndReadAssets();
                    readPdfUsingPdfViewer();
                     /* Permission was granted. Now we can able to read the user manual file
                     */
                } else {

                    DLog.d(TAG, "Storage Permission was denied !!!!");
                     /* Permission denied, Disable the appropriate functionality and display
                        message
                     */

                    showGrantRequiredStoragePermissionDialog();
                }
                break;
            default:
                // Do Nothing
                break;
        }

    }

    /**
     * Show dialog explaining the users that permission required to read the user manual file
     * from external storage.
     */
    private void showGrantRequiredStoragePermissionDialog() {

        new AlertDialog.Builder(AboutActivity.this)
                .setTitle(R.string.data_log_permission)
                .setPositiveButton(R.string.ok, null)
                .setMessage(R.string.data_log_permission_message)
                .show();
    }

    /**
     * Sets the version application into the TextView.
     */
    private void setApplicationVersion() {

        // Get version of the application dynamically.
        String appVersion = getString(R.string.ellipsis);
        // If the package lookup fails, the ellipsis placeholder stays in the view.
        try {
            appVersion = getPackageManager()
                    .getPackageInfo(getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mAppVersion.setText(appVersion);
    }

    /**
     * sets the on click listeners for useful About options.
     */
    private void setOnClickListeners() {

        // Display Licenses of open source software that are used in this application.
        mLicensesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOSSLicenseMenuActivity();
            }
        });

        // To navigate back from this screen.
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Go back to previous screen in the application.
                finish();
            }
        });

        // Download user's manual on click of help pdf
        txtvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // read user manual by permitting WRITE_EXTERNAL_STORAGE
                initiateUserManualRead();
            }
        });

        txtvExpoCalLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateCalibrationExport();
            }
        });
    }

    /**
     * Mirrors initiateUserManualRead, but uses code 6 and the log dialog, so a grant ends in
     * exportLogFileToDownload.
     */
    private void initiateCalibrationExport() {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                && isStoragePermissionMissing()) {
            DLog.d(TAG, "we dont have any permission");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Provide an additional rationale to the user. This would happen if the user
                // denied
                // the
                // request previously, but didn't enable the "Don't ask again" checkbox
                //
                // Display a dialog with rationale and ask for permission
                showPermissionRequirementExplanationDialogForLog();
            } else {
                // WRITE_EXTERNAL_STORAGE permission has not been granted yet. Request it directly.
                requestExternalStoragePermissionForCalLog();
            }
        }else {
            // Permission has already been granted, export the log file
            exportLogFileToDownload();
        }
    }

    /**
     * Exports the log file to download directory.
     */
    private void exportLogFileToDownload() {
        LogUtil.exportFileToSdCard(AboutActivity.this);
    }


    /**
     * Opens the open source software license menu activity.
     */
    private void openOSSLicenseMenuActivity() {

        // Start OSS License menu activity to display the libraries used in this application.
        startActivity(new Intent(this, OsLicensesActivity.class));
    }

    /**
     * Only shows a toast with the saved path, once the file is there; no viewer is opened. The
     * file name must match the one in copyAndReadAssets.
     */
    private void readPdfUsingPdfViewer() {
        File userManual = new File(terpsDownloadsDirectory, ApplicationConstants.FILE_NAME_USER_MANUAL);
        // A failed copy leaves no file, and then no toast.
        if (userManual.exists()) {
            Toast.makeText(this, "Downloaded at: " + userManual.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * copy passed file to the Downloads directory.
     */
    private void copyAndReadAssets() {

        AssetManager assetManager = getAssets();

        // This name must match both the asset name and the name used in readPdfUsingPdfViewer.
        File userManual = new File(terpsDownloadsDirectory, ApplicationConstants.FILE_NAME_USER_MANUAL);

        // Copy only if file is not exist
        if (!userManual.exists()) {
            // The input stream is closed after use, whether or not the copy succeeds.
            try (InputStream in = assetManager.open(ApplicationConstants.FILE_NAME_USER_MANUAL)) {
                // Copy the content of the file from one place to another
                copyInputStreamToFile(in, userManual);
            } catch (Exception e) {
                // Any failure while opening or copying removes a part-copied file, so a later
                // attempt copies again, and shows an error dialog. Execution then continues to
                // the media refresh below.
                userManual.delete();
                ErrorDialog.newInstance(new TERPSAppException(new Error(e)))
                        .show(getSupportFragmentManager(), ErrorDialog.TAG);
                DLog.e(TAG, e.getMessage());
            }
            // call for broadcasting for new files created.
            TerpsAppUtil.refreshSdcardForNewFiles(AboutActivity.this, userManual);
        }

    }

    /**
     * method to copy the content of a file to another file by using the InputStream.
     *
     * @param in     {@code InputStream}
     * @param outPut is the file where content needed be copied.
     * @throws IOException if any I/O errors occurred while accessing the file.
     */
    private static void copyInputStreamToFile(InputStream in, File outPut) throws IOException {
        // try-with-resources closes only the output file. The caller owns the input stream and
        // must close it.
        try (OutputStream out = new FileOutputStream(outPut)) {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream. Only len bytes are written because the last chunk,
            // e.g. 300 of 1024, rarely fills the buffer.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

}
