package com.elvevan.usbterps.uicomponents.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.elvevan.usbterps.TerpsApplication;
import com.elvevan.usbterps.ViewModelFactory;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.uicomponents.DataLogExportViewModel;
import com.elvevan.usbterps.uicomponents.activities.ExportDataToFileAsync;

import java.io.File;
import java.util.Date;
import java.util.Objects;

/**
 * <p>
 * This Fragment manages a single background task and retains
 * itself across configuration changes.
 */

public class TaskFragment extends Fragment implements ExportDataToFileAsync.ExportStatusCallback {

    /**
     * These argument keys are read back in getBundleDataAndExecuteAsync. Dates travel as epoch
     * milliseconds and files as absolute paths.
     */
    private static final String FROM_DATE = "FROM_DATE";
    private static final String TO_DATE = "TO_DATE";
    private static final String CACHE_FILE = "CACHE_FILE";
    private static final String CACHE_FILE_ZIPPED = "CACHE_FILE_ZIPPED";
    private ExportDataToFileAsync dataToFileAsync;

    /**
     * Callback interface through which the fragment can report the task's
     * progress and results back to the Activity.
     */
    public interface TaskCallbacks {
        void onProgressUpdate(Integer... percent);

        void onSuccess(File compressedFile);

        void onError();

        void exportStatus(boolean isExporting);
    }

    private TaskCallbacks mCallbacks;

    /**
     * Hold a reference to the parent Activity so we can report the
     * task's current progress and results. The Android framework
     * will call this method every time the fragment is attached
     * to an activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement TaskCallbacks, or this cast throws ClassCastException.
        mCallbacks = (TaskCallbacks) context;
    }

    private DataLogExportViewModel obtainViewModel() {
        ViewModelFactory dataLogFactory = ViewModelFactory.getInstance(TerpsApplication.getInstance());
        // The provider is scoped to this fragment, so the view model lives as long as the retained
        // fragment does.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, dataLogFactory);
        return viewModelProvider.get(DataLogExportViewModel.class);
    }

    public static TaskFragment getInstance(Date fromDate, Date toDate, File cachFile, File cachFileZipped) {
        Bundle args = new Bundle();
        // A null date or file throws NullPointerException here, before the fragment is created.
        args.putLong(FROM_DATE, fromDate.getTime());
        args.putLong(TO_DATE, toDate.getTime());
        args.putString(CACHE_FILE, cachFile.getAbsolutePath());
        args.putString(CACHE_FILE_ZIPPED, cachFileZipped.getAbsolutePath());
        TaskFragment fragment = new TaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This method will only be called once when the retained
     * Fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataLogExportViewModel viewModel = obtainViewModel();
        // Retaining the instance keeps the running export and its view model across configuration
        // changes, so a second export is not started.
        setRetainInstance(true);
        getBundleDataAndExecuteAsync(viewModel);
    }

    private void getBundleDataAndExecuteAsync(DataLogExportViewModel viewModel) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            Date fromDate = new Date(arguments.getLong(FROM_DATE));
            Date toDate = new Date(arguments.getLong(TO_DATE));
            // A missing path argument throws NullPointerException. A fragment with no arguments at
            // all throws IllegalArgumentException below.
            File cacheFile = new File(Objects.requireNonNull(arguments.getString(CACHE_FILE)));
            File cacheFileZipped = new File(Objects.requireNonNull(arguments.getString(CACHE_FILE_ZIPPED)));
            dataToFileAsync = new ExportDataToFileAsync(fromDate, toDate, viewModel, cacheFile, cacheFileZipped, this);
            dataToFileAsync.execute();
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void cancelAsyncTask() {
        DLog.d("TaskFragment", "Export: Cancelling Async Task");
        if (dataToFileAsync != null && !(dataToFileAsync.isCancelled())) {
            // Passing true lets the task's running thread be interrupted. A task that was never
            // created or is already cancelled is left alone.
            dataToFileAsync.cancel(true);
        }
    }

    /**
     * Set the callback to null so we don't accidentally leak the
     * Activity instance. The task's reports are then dropped.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }


    @Override
    public void onProgressUpdate(Integer... percent) {
        if (mCallbacks != null) {
            mCallbacks.onProgressUpdate(percent);
        }
    }

    @Override
    public void onSuccess(File file) {
        if (mCallbacks != null) {
            mCallbacks.onSuccess(file);
        }
    }

    @Override
    public void onError() {
        if (mCallbacks != null) {
            mCallbacks.onError();
        }
    }

    @Override
    public void exportStatus(boolean isExporting) {
        if (mCallbacks != null) {
            mCallbacks.exportStatus(isExporting);
        }
    }
}
