/*
 * Lets the user pick a from and to date and time, checks that range, and starts the export screen
 * with it. The two Calendar fields hold the chosen range; the date and time pickers edit them only
 * through onDialogPositiveClick, which tells the four picker instances apart by identity. An
 * Export click goes through validateDateInputs, then a reading count from the view model, then
 * initiateDataLogExport. That method clears the cache folder and, on API 32 and below, may first
 * ask for storage permission. Once permission is granted or not needed,
 * navigateToDataExportProcess passes the range as epoch milliseconds to DataLogExportsResult.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.ViewModelFactory;
import com.elvevan.usbterps.exception.TERPSAppException;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.uicomponents.DataLogExportViewModel;
import com.elvevan.usbterps.uicomponents.dailogfragments.DatePickerFragment;
import com.elvevan.usbterps.uicomponents.dailogfragments.TimePickerFragment;
import com.elvevan.usbterps.uicomponents.dialogs.DialogListener;
import com.elvevan.usbterps.uicomponents.dialogs.ErrorDialog;
import com.elvevan.usbterps.utils.TerpsAppUtil;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements DialogListener so the picker fragments can report a confirmed choice back to this
 * activity.
 */
public class DataLogExports extends AppCompatActivity implements DialogListener {

    private static final String TAG = DataLogExports.class.getSimpleName();
    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored there.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST = 5;

    private TextView tvSelectedFromDate;
    private TextView tvSelectedFromTime;
    private TextView tvSelectedToDate;
    private TextView tvSelectedToTime;
    private Button btnExport;
    private Button btnCancel;
    private DatePickerFragment fromDateFragment;
    private DatePickerFragment toDateFragment;
    private TimePickerFragment fromTimeFragment;
    private TimePickerFragment toTimeFragment;
    /**
     * Each tag is used both to show a picker and to find it again, so show and lookup must use the
     * same string.
     */
    private static final String TAG_FROM_DATEPICKER = "fromDatePicker";
    private static final String TAG_TO_DATEPICKER = "toDatePicker";
    private static final String TAG_FROM_TIMEPICKER = "fromTimePicker";
    private static final String TAG_TO_TIMEPICKER = "toTimePicker";
    /**
     * One Toast is kept and reused so that repeated errors update a single message rather than
     * queueing new ones.
     */
    private Toast toast;
    /**
     * Both calendars are created in setDefaultDateTime and then only changed field by field by the
     * pickers. They are read directly when the count is checked and when the export starts.
     */
    private Calendar fromDateCalendar;
    private Calendar toDateCalendar;
    /**
     * Scoped to this activity through ViewModelProvider, so the same instance survives a
     * configuration change.
     */
    private DataLogExportViewModel dataLogExportViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_log_exports_preferences);
        btnCancel = findViewById(R.id.btn_closeExports);
        btnExport = findViewById(R.id.btn_export);
        tvSelectedFromDate = findViewById(R.id.tv_from_date_display);
        tvSelectedFromTime = findViewById(R.id.tv_from_time_display);
        tvSelectedToDate = findViewById(R.id.tv_to_date_display);
        tvSelectedToTime = findViewById(R.id.tv_to_time_display);
        // Must run before any click can reach checkEmptyDatabase, which dereferences this field.
        dataLogExportViewModel = obtainViewModel(this);
        setButtonClickListeners();
        // A picker left open across a rotation comes back under its tag. Its result is matched
        // against these fields, so the restored instance is kept.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fromDateFragment = (DatePickerFragment) fragmentManager.findFragmentByTag(TAG_FROM_DATEPICKER);
        toDateFragment = (DatePickerFragment) fragmentManager.findFragmentByTag(TAG_TO_DATEPICKER);
        fromTimeFragment = (TimePickerFragment) fragmentManager.findFragmentByTag(TAG_FROM_TIMEPICKER);
        toTimeFragment = (TimePickerFragment) fragmentManager.findFragmentByTag(TAG_TO_TIMEPICKER);
        // A missing fragment gets a fresh instance, so each field is non-null before any picker
        // can be shown or matched.
        if (fromDateFragment == null) fromDateFragment = new DatePickerFragment();
        if (toDateFragment == null) toDateFragment = new DatePickerFragment();
        if (fromTimeFragment == null) fromTimeFragment = new TimePickerFragment();
        if (toTimeFragment == null) toTimeFragment = new TimePickerFragment();
        // Runs last because it writes into the text views looked up above and creates the
        // calendars the click handlers read.
        setDefaultDateTime();
    }


    /**
     * The factory comes from the application, and the provider is keyed to this activity.
     * Rotations therefore get the existing view model back instead of a new one.
     */
    private DataLogExportViewModel obtainViewModel(FragmentActivity dataExportActivity) {
        // Use a Factory to inject dependencies into the ViewModel
        ViewModelFactory factory = ViewModelFactory.getInstance(dataExportActivity.getApplication());
        return new ViewModelProvider(this, factory).get(DataLogExportViewModel.class);
    }


    private void setDefaultDateTime() {
        /*
         * Set the default **From date & time** to 00:00 of yesterday
         * Set the default **To date & time** to current system date & time
         */
        fromDateCalendar = Calendar.getInstance();
        toDateCalendar = Calendar.getInstance();

        Date nowDate = new Date();
        // The lenient Calendar rolls day 0 back into the previous month: on 1 March, DAY_OF_MONTH
        // 0 becomes the last day of February. Hour, minute and second are zeroed by this call.
        fromDateCalendar.set(fromDateCalendar.get(Calendar.YEAR),
                fromDateCalendar.get(Calendar.MONTH),
                fromDateCalendar.get(Calendar.DAY_OF_MONTH) - 1,
                0,
                0,
                0);

        // Seconds and milliseconds are cleared so the end of the range is the start of the current
        // minute. That keeps the default strictly before now, so it passes isInValidDateTimeInput.
        toDateCalendar.setTime(nowDate);
        toDateCalendar.set(Calendar.SECOND, 0);
        toDateCalendar.set(Calendar.MILLISECOND, 0);

        //@preparing Date Strings for display
        tvSelectedFromDate.setText(getDateInSpecificFormat(fromDateCalendar.getTime()));
        tvSelectedToDate.setText(getDateInSpecificFormat(toDateCalendar.getTime()));
        //@prepare Time Strings for display
        tvSelectedFromTime.setText(getTimeDisplayString(fromDateCalendar));
        // The time text follows the device's 12 or 24 hour setting, unlike the date text, which
        // always uses one fixed pattern.
        tvSelectedToTime.setText(getTimeDisplayString(toDateCalendar));
    }

    private void setButtonClickListeners() {

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Export runs only when the range is valid and holds at least one reading; otherwise the
        // user sees either red fields or an error dialog.
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateDateInputs()) //validating date
                {
                    // A zero count for the selected range shows an error dialog instead of
                    // starting the export.
                    if (checkEmptyDatabase() != 0) {
                        initiateDataLogExport();
                    } else {
                        //No readings in the selected range
                        handleException(new TERPSAppException(new Error(getString(R.string.empty_database)), "!024"));
                    }
                }
            }
        });

        // Every picker tap first resets all four fields to gray, clearing any red error left by a
        // failed validation.
        tvSelectedFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDateTimeError();
                showFromDatePickerDialog();
            }
        });


        tvSelectedToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDateTimeError();
                showToDatePickerDialog();
            }
        });


        tvSelectedFromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDateTimeError();
                DataLogExports.this.showFromTimePickerDialog();
            }
        });

        tvSelectedToTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDateTimeError();
                DataLogExports.this.showToTimePickerDialog();

            }
        });

    }

    /**
     * Returns the number of stored readings between the two calendar instants as reported by the
     * view model; only zero versus non-zero matters to the caller.
     */
    private int checkEmptyDatabase() {

        return dataLogExportViewModel.getTotalNumberOfReadings(fromDateCalendar.getTime(), toDateCalendar.getTime());
    }

    /**
     * Shows the error as a dialog fragment tagged "dialog" on the support fragment manager.
     */
    private void handleException(TERPSAppException tex) {
        ErrorDialog.newInstance(tex).show(getSupportFragmentManager(), "dialog");
    }

    private void initiateDataLogExport() {
        File cacheDIRECTORY = new File(getApplicationContext().getCacheDir(), TerpsAppUtil.TERPPS_FILE_DIRECTORY_NAME);
        // Cached export files are removed on every export attempt, before the permission check.
        // This happens even if the permission request later ends in denial.
        TerpsAppUtil.deleteCachedFiles(cacheDIRECTORY);
        //the storage permission is only requested up to API level 32
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) && (isStoragePermissionMissing())) {
            // Permission is missing: either show the rationale dialog first, or request directly.
            // Both paths end in onRequestPermissionsResult.
            DLog.d(TAG, "we dont have any permission");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRequirementExplanationDialog();
            } else {
                requestExternalStoragePermission();
            }
        } else {
            // permission granted or not needed, initiate
            navigateToDataExportProcess();
        }
    }

    /**
     * Reads the calendars at call time, so a permission round trip uses whatever range is set when
     * the result arrives.
     */
    void navigateToDataExportProcess() {
        startActivity(DataLogExportsResult.getStartIntent(this, fromDateCalendar.getTimeInMillis(), toDateCalendar.getTimeInMillis()));
    }

    // Returns true when the storage permission has NOT been granted
    private boolean isStoragePermissionMissing() {
        // Compared against PERMISSION_GRANTED, so any other state counts as missing.
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED);
    }

    private void requestExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST);
    }

    /**
     * Permission result callback. Only the export request code is handled; a grant starts the
     * export immediately without the user pressing Export again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DLog.i(TAG, "inside onRequestPermissionsResult data log exports " + requestCode);
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST) {
            // An empty grantResults array, as when the request is interrupted, is treated the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DLog.i(TAG, "inside onRequestPermissionsResult switch");
                navigateToDataExportProcess();
            } else {
                DLog.d(TAG, "Storage Permission was denied !!!!");
                showGrantRequiredStoragePermissionDialog();
            }
        }
    }

    /*Show this dialog when the storage permission is denied*/
    private void showGrantRequiredStoragePermissionDialog() {
        // The OK button does nothing beyond the dialog's default dismiss; the user must press
        // Export again to retry.
        new AlertDialog.Builder(this)
                .setTitle(R.string.data_log_permission)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setMessage(R.string.data_log_permission_message)
                .show();
    }

    /*Show this dialog when the user is asked for explanation of the required permission*/
    private void showPermissionRequirementExplanationDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.file_storage_permission)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming the rationale is what actually triggers the system permission
                        // prompt.
                        requestExternalStoragePermission();
                    }
                })
                .setMessage(R.string.file_storage_message)
                .show();
    }

    /**
     * Returns false and marks fields red on the first failing check, so the from fields are
     * reported before any problem with the to fields.
     */
    private boolean validateDateInputs() {
        /*To validate the date inputs .
         * i. FromDate needs to be less than the ToDate
         * ii. ToDate & FromDate selected must be before the current Date and Time
         * */
        boolean isValidDateRangeSelected = true;

        // A from time at or after the current moment fails here, and the to fields are not checked
        // in that case.
        if (isInValidDateTimeInput(fromDateCalendar))
        {
            displayError(tvSelectedFromDate);
            displayError(tvSelectedFromTime);
            isValidDateRangeSelected = false;

        }
        else if  (isInValidDateTimeInput(toDateCalendar) || !isValidDateTimeRage(fromDateCalendar,toDateCalendar))
        {
            // Reached when the to time is not in the past or the range is not increasing. For
            // example, from 10:00 with to 10:00 fails because equal instants are rejected.
            displayError(tvSelectedToDate);
            displayError(tvSelectedToTime);
            isValidDateRangeSelected = false;
        }
        else {
            DLog.d(TAG,"Initiate the Data Log Service");
        }
        return isValidDateRangeSelected;
    }

    /**
     * Compares the full instants in milliseconds; true only when from is strictly earlier than to.
     */
    private boolean isValidDateTimeRage(Calendar fromDateParam, Calendar toDateParam) {
        return (fromDateParam.compareTo(toDateParam) < 0);

    }

    /**
     * Colours one field red and shows the shared message. Two calls in a row during one validation
     * leave a single toast on screen.
     */
    private void displayError(TextView dateTextViewParam) {
        dateTextViewParam.setTextColor(Color.RED);
        //check is toast instance already exists, if yes set the msg
        if (toast != null) {
            // Reuses the existing toast by replacing its text before showing it again.
            toast.setText(R.string.invalid_date_time);
        } else {
            // initialize toast
            toast = Toast.makeText(this, R.string.invalid_date_time, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Resets all four fields regardless of which one was tapped, since an error may sit on either
     * the from or the to pair.
     */
    private void removeDateTimeError() {
        tvSelectedToDate.setTextColor(Color.GRAY);
        tvSelectedToTime.setTextColor(Color.GRAY);
        tvSelectedFromDate.setTextColor(Color.GRAY);
        tvSelectedFromTime.setTextColor(Color.GRAY);
    }

    /**
     * Invalid means not strictly in the past: an instant equal to new Date() counts as invalid
     * too.
     */
    private boolean isInValidDateTimeInput(Calendar dateParam) {
        return (dateParam.getTime().compareTo(new Date()) >= 0);

    }

    private void showToTimePickerDialog() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag(TAG_TO_TIMEPICKER);
        /*
         * Display the picker only when no previous instances exist.
         */
        if (prev == null || (prev.isDetached() && toTimeFragment.isNotShowing())) {
            // Shows the field's instance, which after a rotation is the restored one, so its
            // result still matches in onDialogPositiveClick. The tag check above keeps a quick
            // double tap from opening a second copy.
            toTimeFragment.show(getSupportFragmentManager(), TAG_TO_TIMEPICKER);
        }
    }

    private void showFromTimePickerDialog() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag(TAG_FROM_TIMEPICKER);
        /*
         * Display the picker only when no previous instances exist.
         */
        if (prev == null || (prev.isDetached() && fromTimeFragment.isNotShowing())) {
            fromTimeFragment.show(getSupportFragmentManager(), TAG_FROM_TIMEPICKER);
        }
    }

    private void showToDatePickerDialog() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag(TAG_TO_DATEPICKER);
        /*
         * Display the picker only when no previous instances exist.
         */
        if (prev == null || (prev.isDetached() && toDateFragment.isNotShowing())) {
            toDateFragment.show(getSupportFragmentManager(), TAG_TO_DATEPICKER);
        }
    }

    private void showFromDatePickerDialog() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag(TAG_FROM_DATEPICKER);
        /*
         * Display the picker only when no previous instances exist.
         * This condition is to avoid creation of duplicate instances of the Dialog.
         */
        if (prev == null || (prev.isDetached() && fromDateFragment.isNotShowing())) {
            fromDateFragment.show(getSupportFragmentManager(), TAG_FROM_DATEPICKER);
        }

    }

    /**
     * A new formatter is built on each call from the app's pattern and locale constants.
     */
    private String getDateInSpecificFormat(Date datePickerTimeParam) {

        Format simpleDateFormat = new SimpleDateFormat(ApplicationConstants.FORMAT_DATE_PICKER, ApplicationConstants.APPLICATION_LOCALE);
        return simpleDateFormat.format(datePickerTimeParam);
    }

    /**
     * Formats only hour and minute from the calendar. For example, 15:05 shows as 15:05 in 24 hour
     * mode, or as 03:05 plus the locale's day-half marker otherwise.
     */
    private String getTimeDisplayString(Calendar dateParam) {
        String dateString;
        Date datePickerTime = dateParam.getTime();
        // Reads the device setting each time, so a change in system settings shows on the next
        // update.
        boolean is24HourFormat = DateFormat.is24HourFormat(getApplication());
        if (is24HourFormat) {
            Format simpleDateFormat = get24HourTimeFormat();
            dateString = simpleDateFormat.format(datePickerTime);
        } else {
            Format simpleDateFormat = get12HourTimeFormat();
            dateString = simpleDateFormat.format(datePickerTime);
        }
        return (dateString);
    }

    /**
     * The hh pattern renders 12 hour values, so midnight shows as 12 with the morning marker.
     */
    private SimpleDateFormat get12HourTimeFormat() {
        return new SimpleDateFormat("hh:mm a", ApplicationConstants.APPLICATION_LOCALE);
    }

    private SimpleDateFormat get24HourTimeFormat() {
        return new SimpleDateFormat("HH:mm", ApplicationConstants.APPLICATION_LOCALE);
    }

    private void setDateDetailsInCalendar(Calendar fromDateParam, int year, int month, int dayOfMonth) {
        DLog.d(TAG, "From Date Details " + year + " month " + month + " Day of Month " + dayOfMonth);
        // Sets only year, month and day, leaving the hour and minute from the time picker intact.
        // Calendar expects a zero-based month here.
        fromDateParam.set(year, month, dayOfMonth);

    }

    /**
     * Sets only HOUR_OF_DAY and MINUTE, so the date part and the zeroed seconds of the to calendar
     * are left unchanged.
     */
    private void setTimeDetailsInCalendar(Calendar dateParam, int userSetHour, int userSetMinute) {
        dateParam.set(Calendar.HOUR_OF_DAY, userSetHour);
        dateParam.set(Calendar.MINUTE, userSetMinute);
    }

    /**
     * Routes a confirmed picker back to the calendar and text view it belongs to.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialogParam) {

        // Matching is by reference, so a dialog instance other than these four fields falls
        // through every branch and changes nothing.
        if (dialogParam == fromDateFragment) {
            setDateDetailsInCalendar(fromDateCalendar, fromDateFragment.getUserSetYear(), fromDateFragment.getUserSetMonth(), fromDateFragment.getUserSetDay());
            tvSelectedFromDate.setText(getDateInSpecificFormat(fromDateCalendar.getTime()));
        } else if (dialogParam == toDateFragment) {
            setDateDetailsInCalendar(toDateCalendar, toDateFragment.getUserSetYear(), toDateFragment.getUserSetMonth(), toDateFragment.getUserSetDay());
            tvSelectedToDate.setText(getDateInSpecificFormat(toDateCalendar.getTime()));

        } else if (dialogParam == fromTimeFragment) {
            setTimeDetailsInCalendar(fromDateCalendar, fromTimeFragment.getHourOfDay(), fromTimeFragment.getMinute());
            tvSelectedFromTime.setText(getTimeDisplayString(fromDateCalendar));
        } else if (dialogParam == toTimeFragment) {
            setTimeDetailsInCalendar(toDateCalendar, toTimeFragment.getHourOfDay(), toTimeFragment.getMinute());
            tvSelectedToTime.setText(getTimeDisplayString(toDateCalendar));
        }


    }


}
