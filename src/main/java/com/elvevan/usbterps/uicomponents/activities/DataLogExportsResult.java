/*
 * Exports the data log samples between two dates and shows the result. onCreate reads the from and
 * to dates (epoch milliseconds) from the intent and builds cache csv and zip files named from the
 * current UTC time. Unless a finished export is recovered from ExportResultStateFragment, it
 * creates the cache files and attaches a TaskFragment with the dates and both files. That task
 * reports back through the TaskCallbacks methods: progress moves the circular bar, success copies
 * the zip into Downloads and records the result for later recreations, and an error shows a
 * dialog. The email and share actions then hand the cached zip to EmailDetailsActivity or to a
 * system chooser.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.MainActivity;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.exception.TERPSAppException;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.uicomponents.dialogs.ErrorDialog;
import com.elvevan.usbterps.uicomponents.fragments.TaskFragment;
import com.elvevan.usbterps.utils.TerpsAppUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;

/**
 * This activity will export the saved samples of Data Log Fragment to a file in the sdcard.
 */
public class DataLogExportsResult extends AppCompatActivity implements TaskFragment.TaskCallbacks {

    private static final String TAG = "DataLogExportsResult";

    private Button btnCancel, btnClose;
    private TextView txtvSendEmail, txtvShare, progressText, exportStatusTitle, fileName, filePath;

    private ProgressBar exportPercent;
    private LinearLayout exportDetailsLayout;
    private FrameLayout totalProgress;
    private ImageView imgvConfirmTick;

    /**
     * Becomes true only in setRetainStateForExportResult or when restored from the retained model,
     * and decides whether onCreate starts a new export or just redraws the finished one.
     */
    private boolean exportFileCreated = false;
    /**
     * Set by the task through exportStatus and cleared when the success view is shown.
     */
    private boolean isExportingFile = false;
    /**
     * Folder in the app cache that holds the csv and zip given to the task; terpsDataExportFile is
     * the user-visible copy placed under Downloads.
     */
    private File terpsCacheDirectory;
    private File terpsCacheFile;
    private File terpsCachedZipFile;
    private File terpsDataExportFile;

    /**
     * Day-month-year, then hours, minutes and seconds separated by dots; getTerpsZipFileFullName
     * formats it in UTC.
     */
    private static final String FILE_PATTERN = "dd-MM-yyyy HH.mm.ss";;
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    private static final String EXTRA_PROGRESS = "EXTRA_PROGRESS";

    /**
     * Subfolder of the public Downloads directory; onSuccess copies the finished zip into it under
     * the same file name.
     */
    private final File terpsDownloadsDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), TerpsAppUtil.TERPPS_FILE_DIRECTORY_NAME);
    //This Dto keeps track of state when there is configuration change
    private ExportResultStateDataModel dataModel;
    private ExportResultStateFragment resultStateFragment;

    private static final String EXTRA_FROM_DATE = "fromDate";
    private static final String EXTRA_TO_DATE = "toDate";
    /**
     * Dates travel as epoch milliseconds under the same keys that onCreate reads back; an absent
     * key reads as 0 through getLong.
     */
    public static Intent getStartIntent(Context context, long fromDate, long toDate){
        Intent startIntent = new Intent(context, DataLogExportsResult.class);
        startIntent.putExtra(EXTRA_FROM_DATE, fromDate);
        startIntent.putExtra(EXTRA_TO_DATE, toDate);
        return startIntent;
    }

    /**
     * Assigned only in createFileInCache, so it stays null on a screen that restored a completed
     * export; onBackPressed checks for that.
     */
    private TaskFragment mTaskFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_log_exports_result);

        btnCancel = findViewById(R.id.btn_exportCancel);
        btnClose = findViewById(R.id.btn_closeExportsResult);
        txtvSendEmail = findViewById(R.id.tv_email);
        txtvShare = findViewById(R.id.tv_share);
        progressText = findViewById(R.id.tv_exportPercent);
        exportPercent = findViewById(R.id.progressBar_circular);
        exportDetailsLayout = findViewById(R.id.layout_exportDetails);
        exportStatusTitle = findViewById(R.id.tv_exportResultTitle);
        fileName = findViewById(R.id.tv_fileName);
        filePath = findViewById(R.id.tv_fileLocation);
        totalProgress = findViewById(R.id.total_progress);
        imgvConfirmTick = findViewById(R.id.img_confirmTick);

        terpsCacheDirectory = new File(getApplicationContext().getCacheDir(), TerpsAppUtil.TERPPS_FILE_DIRECTORY_NAME);
        //creating two files, the csv file and the compressed zip file
        terpsCacheFile = new File(terpsCacheDirectory, getTerpsZipFileFullName() + ".csv");
        // This name is rebuilt from the current time on every onCreate, so after recreation the
        // zip reference is replaced from the retained model below, or in onSuccess by the zip
        // that the running export wrote.
        terpsCachedZipFile = new File(terpsCacheDirectory, getTerpsZipFileFullName() + ".zip");

        setOnClickListeners();
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the state fragment added earlier is found by its tag, and its model
        // is non-null only once an export has succeeded.
        resultStateFragment = (ExportResultStateFragment) fm.findFragmentByTag(ExportResultStateFragment.TAG);

        if(resultStateFragment == null){
            resultStateFragment = ExportResultStateFragment.getInstance();
            fm.beginTransaction().add(resultStateFragment, ExportResultStateFragment.TAG)
                    .commit();
        }else{
            dataModel = resultStateFragment.getDataModel();
            if(dataModel != null){
                exportFileCreated = dataModel.isExportFileCreated();
                terpsCachedZipFile = dataModel.getTerpsCachedZipFile();
                terpsDataExportFile = dataModel.getTerpsDataExportFile();
            }
        }

        // A new export starts only when no completed export was restored; otherwise the else
        // branch redraws the finished state from the restored fields.
        if (!exportFileCreated && !isExportingFile) {
            exportPercent.setProgress(0);
            Intent intent = getIntent();
            long fromDate;
            long toDate;
            try {
                fromDate = Objects.requireNonNull(intent.getExtras()).getLong(EXTRA_FROM_DATE);
                toDate = intent.getExtras().getLong(EXTRA_TO_DATE);

                startExportDataLogService(new Date(fromDate), new Date(toDate));

            }catch (TERPSAppException e) {
                DLog.e(TAG, "EXCEPTION : Couldn't extract bundle extras");
                // Failures while creating the cache files or attaching the task arrive as
                // TERPSAppException and are shown as an error dialog instead of crashing.
                handleException(e);
            }
        }else{
            DLog.d(TAG, "File already has been created, Do nothing !!");
            updateAction();
            displayFileDetails();
            setSuccessfulExportView();
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(mTaskFragment != null){
            mTaskFragment.cancelAsyncTask();
        }
    }

    /**
     * Showing a DialogFragment commits a fragment transaction, which throws IllegalStateException
     * once the activity has saved its state, for example after it went to the background; that
     * case is only logged.
     */
    private void handleException(TERPSAppException appException) {
        try{
            totalProgress.setVisibility(View.GONE);
            exportStatusTitle.setText(R.string.export_unsuccessful);
            ErrorDialog.newInstance(appException).show(getSupportFragmentManager(), "dialog");
        }catch (IllegalStateException e){
            DLog.e(TAG, "getting exception while minimizing process in background");
        }
    }


    private void setOnClickListeners() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity and removes the activities above
                // it, this screen included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        txtvSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), EmailDetailsActivity.class);
                // EmailDetailsActivity reads these two extras by the same keys to show the name
                // and build the attachment URI.
                intent.putExtra("attachmentPath", terpsCachedZipFile.getAbsolutePath());
                intent.putExtra("filename", terpsCachedZipFile.getName());
                startActivity(intent);
            }
        });

        txtvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(terpsCachedZipFile.getAbsolutePath());

                // The file is shared as a content URI from the app's FileProvider authority, and
                // the read-grant flag lets the chosen app open it.
                Uri uri = FileProvider.getUriForFile(
                        DataLogExportsResult.this,
                        ApplicationConstants.EmailDetailsActivityConstants.FILE_PROVIDER_AUTHORITY,
                        file);

                Intent shareIntent = ShareCompat.IntentBuilder.from(DataLogExportsResult.this)
                        .setType("application/zip")
                        .setSubject(terpsCachedZipFile.getName())
                        .setStream(uri)
                        .createChooserIntent()
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Starting only when some activity resolves the chooser avoids
                // ActivityNotFoundException on devices with no handler.
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(shareIntent);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTaskFragment.cancelAsyncTask();
                finish();
            }
        });
    }

    /**
     * The cache folder and csv file must exist before the task fragment is added, because it
     * receives those File objects.
     */
    private void startExportDataLogService(Date fromDate, Date toDate) {
        createTerpsCacheDirectories();
        createFileInCache(fromDate, toDate);
    }

    private void setSuccessfulExportView() {
        isExportingFile = false;
        exportDetailsLayout.setVisibility(View.VISIBLE);
        imgvConfirmTick.setVisibility(View.VISIBLE);
        imgvConfirmTick.setImageDrawable(ContextCompat.getDrawable(DataLogExportsResult.this,
                R.drawable.ic_round_check_circle_outline_96));
        exportStatusTitle.setText(R.string.export_successful);
        totalProgress.setVisibility(View.GONE);
    }


    private void createFileInCache(Date fromDate, Date toDate) {
        try{
            DLog.d("CSV", "CSV Started");
            // Looking the task fragment up by tag first means a recreated screen reuses the
            // running task instead of adding a second one with new file names.
            if(getIntent().getExtras() != null && !exportFileCreated){
                FragmentManager fragmentManager = getSupportFragmentManager();
                mTaskFragment = ((TaskFragment) fragmentManager.findFragmentByTag(TAG_TASK_FRAGMENT));
                if(mTaskFragment == null){
                    //adding the async task fragment
                    mTaskFragment = TaskFragment.getInstance(fromDate, toDate, terpsCacheFile, terpsCachedZipFile);
                    fragmentManager.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
                }
            }
        }catch(Exception e){
            throw new TERPSAppException(new Error(e.getCause().getMessage()));
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // Each percentage is applied in turn, so the last value in the array is what stays
        // visible.
        for(int percent : values ){
            exportPercent.setProgress(percent);
            progressText.setText(getString(R.string.progress_indication_text, percent));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the percentage text is kept here, so a recreated screen shows the last value until
        // the next progress update.
        outState.putString(EXTRA_PROGRESS, progressText.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            progressText.setText(savedInstanceState.getString(EXTRA_PROGRESS));
        }
    }

    @Override
    public void onSuccess(File zipFile) {
        updateAction();
        if (zipFile != null) {
            // The zip the task wrote: after a recreation this screen's own name is a newer one.
            terpsCachedZipFile = zipFile;
            // The Downloads copy keeps the zip's name, so the path shown and the cached attachment
            // share one file name.
            terpsDataExportFile = new File(terpsDownloadsDirectory, terpsCachedZipFile.getName());
            copyFileToExternalDirectory(zipFile, terpsDataExportFile);
            displayFileDetails();
            setRetainStateForExportResult();
            setSuccessfulExportView();
        }
    }

    /**
     * Stores the finished result in the state fragment so onCreate after a configuration change
     * skips a second export and restores these files.
     */
    private void setRetainStateForExportResult() {
        exportFileCreated = true;
        dataModel = new ExportResultStateDataModel();
        dataModel.setExportFileCreated(exportFileCreated);
        dataModel.setTerpsCachedZipFile(terpsCachedZipFile);
        dataModel.setTerpsDataExportFile(terpsDataExportFile);
        resultStateFragment.setDataModel(dataModel);
    }

    @Override
    public void onError() {
        updateAction();
        updateErrorState();
        // The message comes from a string resource and is shown through the same dialog path as
        // other failures.
        handleException(new TERPSAppException(new Error(getResources().getString(R.string.csv_error))));
    }

    private void updateErrorState() {
        totalProgress.setVisibility(View.INVISIBLE);
    }

    private void updateAction() {
        btnCancel.setVisibility(View.GONE);
        btnClose.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the folder, then the empty csv if it is absent; an IOException becomes a
     * TERPSAppException that onCreate catches.
     */
    private void createTerpsCacheDirectories() {
        createCacheDirectory(terpsCacheDirectory);
        if(!terpsCacheFile.exists()){
            try {
                if(terpsCacheFile.createNewFile()){
                    DLog.d(TAG,"File created !");
                }
            } catch (IOException e) {
                throw new TERPSAppException(new Error(e.getMessage()));
            }
        }
    }

    private void createCacheDirectory(File terpsDirectory) {
        // mkdirs also returns false when the folder already exists, so the error branch only logs
        // and the export carries on.
        if (terpsDirectory.mkdirs()) {
            DLog.d(TAG,"Folder created !");
        } else {
            DLog.e(TAG,"Could not create the folder");
        }
    }

    private void copyFileToExternalDirectory(File zipFile, File newFile) {
        try {
            // Commons IO creates the destination's parent folder if needed and overwrites an
            // existing file; a failure is rethrown as TERPSAppException.
            FileUtils.copyFile(zipFile, newFile);
            TerpsAppUtil.refreshSdcardForNewFiles(this, newFile);
        } catch (IOException e) {
            throw new TERPSAppException(new Error(e));
        }
    }

    private void displayFileDetails(){
        fileName.setText(terpsDataExportFile.getName());
        filePath.setText(terpsDataExportFile.getAbsolutePath());
    }

    private String getTerpsZipFileFullName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FILE_PATTERN, ApplicationConstants.APPLICATION_LOCALE);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        // The result is the export name resource, a spaced dash, then the formatted UTC time; the
        // csv and zip names each call this separately.
        return getResources().getString(R.string.data_log_export_file_name) + " - " + simpleDateFormat.format(date);
    }

    @Override
    public void exportStatus(boolean exportStatus) {
        isExportingFile = exportStatus;
    }
}
