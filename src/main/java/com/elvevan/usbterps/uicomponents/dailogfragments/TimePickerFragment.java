/*
 * Shows a time picker that opens at the current local time, in 24-hour or 12-hour form following
 * the device setting, and keeps the chosen hour and minute for callers. onTimeSet stores both
 * values before calling propagatePositiveClick from BaseDialog, so the getters return the new time
 * once that call runs.
 */
package com.elvevan.usbterps.uicomponents.dailogfragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import com.elvevan.usbterps.R;
import com.elvevan.usbterps.uicomponents.dialogs.BaseDialog;

import java.util.Calendar;

public class TimePickerFragment extends BaseDialog
                                implements TimePickerDialog.OnTimeSetListener
{
    private int hour;
    private int minute;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Calendar calendar = Calendar.getInstance();
        return new TimePickerDialog(getActivity(),
                                    R.style.DialogTheme,
                                    this,
                                    calendar.get(Calendar.HOUR_OF_DAY),
                                    calendar.get(Calendar.MINUTE),
                                    DateFormat.is24HourFormat(getActivity())
        );
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
    {
        this.hour = hourOfDay;
        this.minute = minute;
        propagatePositiveClick();
    }

    /**
     * Returns the hour in the 0 to 23 range; both getters return 0 until a time has been set.
     */
    public int getHourOfDay()
    {
        return hour;
    }

    public int getMinute()
    {
        return minute;
    }
}
