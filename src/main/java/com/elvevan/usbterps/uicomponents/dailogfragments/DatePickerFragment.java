/*
 * Shows a date picker that opens on today's date. When the user confirms, it stores the chosen
 * year, month and day in fields and then calls propagatePositiveClick from BaseDialog, so a caller
 * reads the getters from that callback. The month is zero-based, as with Calendar.MONTH, so March
 * is 2. Before any date is set, all three getters return 0.
 */
package com.elvevan.usbterps.uicomponents.dailogfragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.elvevan.usbterps.R;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.uicomponents.dialogs.BaseDialog;

import java.util.Calendar;
import java.util.Objects;

public class DatePickerFragment extends BaseDialog implements DatePickerDialog.OnDateSetListener {

    /**
     * Uses DatePickerDialog's simple name, so log lines appear under "DatePickerDialog" rather
     * than this class.
     */
    private static final String TAG = DatePickerDialog.class.getSimpleName();

    private int userSetDay;
    private int userSetMonth;
    private int userSetYear;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Gives the current date in the device's default time zone.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(Objects.requireNonNull(getActivity()), R.style.DialogTheme, this, year, month, day);
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
        DLog.d(TAG, "year " + year + " month " + month + " day " + dayOfMonth);
        // The fields are set before propagatePositiveClick so the listener reads the new date.
        userSetYear = year;
        userSetMonth = month;
        userSetDay = dayOfMonth;
        propagatePositiveClick();
    }

    public int getUserSetDay() {
        return userSetDay;
    }

    public int getUserSetMonth() {
        return userSetMonth;
    }

    public int getUserSetYear() {
        return userSetYear;
    }
}
