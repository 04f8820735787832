/*
 * Shows a dialog where the user picks historical or live plotting, a sensor and a from/to
 * date-time range, then reports the choice to the hosting context. Building the view wires the
 * widgets, starts a background sensor-list fetch through the view model, and fills the two
 * calendars with defaults. When the fetch returns, its result fills the spinner and enables or
 * disables the Plot button. Four child picker dialogs write into the shared from and to calendars
 * through onDialogPositiveClick, which also refreshes the matching labels. Plot checks the range
 * and the connection flag, sends the dates, the sensor text and a DataPlottingOption code to
 * OnPlotClickListener, then dismisses; Cancel dismisses and reports the first-time flag.
 */
package com.elvevan.usbterps.uicomponents.dailogfragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.TerpsApplication;
import com.elvevan.usbterps.ViewModelFactory;
import com.elvevan.usbterps.async.FetchSenorListAsync;
import com.elvevan.usbterps.data.dto.TerpSensorDTO;
import com.elvevan.usbterps.logger.DLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlotSettingDialogFragment extends DialogFragment implements View.OnClickListener,
        FetchSenorListAsync.OnSensorListLoadListener {
    private static final String TAG = PlotSettingDialogFragment.class.getSimpleName();
    private static final String TAG_FROM_DATEPICKER = "fromDatePicker";
    private static final String TAG_FROM_TIMEPICKER = "fromTimePicker";
    private static final String TAG_TO_DATEPICKER = "toDatePicker";
    private static final String TAG_TO_TIMEPICKER = "toTimePicker";
    /**
     * Argument keys written by getInstance and read back in onCreateView; both sides must use the
     * same constant.
     */
    private static final String EXTRA_SENSOR_SATUS = "EXTRA_SENSOR_SATUS";
    private static final String EXTRA_FLAG_FIRST_TIME = "EXTRA_FLAG_FIRST_TIME";
    private TextView txtvLiveSensorDataMessage;
    private RadioGroup rbgPlottingOtpion;
    private Button btnPlot;
    private Button btnPlotCancel;
    private LinearLayout lnrlContainerPlotDate;
    private TextView tvSelectedFromDate;
    private TextView tvSelectedToDate;
    private TextView tvSelectedFromTime;
    private TextView tvSelectedToTime;
    private DatePickerFragment fromDateFragment;
    private DatePickerFragment toDateFragment;
    private TimePickerFragment fromTimeFragment;
    private TimePickerFragment toTimeFragment;
    private Spinner spnrSensorSerialNumber;
    private TextView txtvSensorStatus, txtvLiveSensorStaus;
    /**
     * The selected range, changed in place by the pickers; their getTime values are what
     * onPlotClick receives.
     */
    private Calendar fromDateCalendar, toDateCalendar;
    /**
     * isSensorListAvailable is set by onSensorListLoaded and read by togglePlotOptionViewStatus to
     * decide whether the spinner shows in historical mode.
     */
    private boolean isSensorConnnected, isSensorListAvailable;
    private Context context;
    private OnPlotClickListener onPlotClickListener;
    private boolean isFirstTime;
    private FetchSenorListAsync fetchSenorListAsync;

    public PlotSettingDialogFragment() {
    }

    /**
     * Stores both flags in the arguments bundle rather than in fields, so the values are still
     * there when onCreateView reads them.
     */
    public static PlotSettingDialogFragment getInstance(boolean isSentorConnected,
                                                        boolean isFirstTime) {
        PlotSettingDialogFragment plotSettingDialogFragment = new PlotSettingDialogFragment();
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_SENSOR_SATUS, isSentorConnected);
        extras.putBoolean(EXTRA_FLAG_FIRST_TIME, isFirstTime);
        plotSettingDialogFragment.setArguments(extras);
        return plotSettingDialogFragment;
    }

    /**
     * In live mode the warning is shown only while no sensor is connected.
     */
    private void updateSensorStatusForLive(boolean isSensorConnnected) {
        if (isSensorConnnected) {
            txtvLiveSensorStaus.setVisibility(View.GONE);
        } else {
            txtvLiveSensorStaus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the 24-hour setting check, the adapter and the colour lookup in
        // onSensorListLoaded.
        this.context = context;
        try {
            onPlotClickListener = (OnPlotClickListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement OnPlotClickListener");
        }
    }

    /**
     * The provider is scoped to this fragment, and the application-wide factory supplies the
     * constructor arguments PlotSettingViewModel needs, since it has no no-argument constructor.
     */
    private PlotSettingViewModel obtainViewModel(Fragment fragment) {
        ViewModelFactory factory = ViewModelFactory.getInstance(TerpsApplication.getInstance());
        return new ViewModelProvider(fragment, factory).get(PlotSettingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This calls initViews below. It runs before the arguments are read, so the sensor fetch
        // and default dates start before the connection flag is set.
        View view = inflater.inflate(R.layout.dialog_fragment_plots_settings, container, false);
        initViews(view);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Stored only in the field; it affects the screen once the radio selection changes or
            // Plot is pressed.
            setSensorConnnected(arguments.getBoolean(EXTRA_SENSOR_SATUS));
            isFirstTime = arguments.getBoolean(EXTRA_FLAG_FIRST_TIME);
        }
        return view;

    }

    private void initViews(View view) {
        PlotSettingViewModel plotSettingViewModel = obtainViewModel(this);
        btnPlotCancel = view.findViewById(R.id.btn_plots_cancel);
        btnPlot = view.findViewById(R.id.btn_plots_plot);
        tvSelectedFromDate = view.findViewById(R.id.tv_from_date_display);
        tvSelectedFromTime = view.findViewById(R.id.tv_from_time_display);
        tvSelectedToDate = view.findViewById(R.id.tv_to_date_display);
        tvSelectedToTime = view.findViewById(R.id.tv_to_time_display);
        txtvLiveSensorStaus = view.findViewById(R.id.txtv_sensor_status_for_live);
        rbgPlottingOtpion = view.findViewById(R.id.rbg_plot_view_option);
        txtvLiveSensorDataMessage = view.findViewById(R.id.txtv_live_data_message);
        lnrlContainerPlotDate = view.findViewById(R.id.date_range_layout);
        spnrSensorSerialNumber = view.findViewById(R.id.spnr_plots_sensor_serail_no);
        txtvSensorStatus = view.findViewById(R.id.txt_sensor_serial_no);
        // A new fetch is made each time the view is built; onStop cancels this instance.
        fetchSenorListAsync = new FetchSenorListAsync(plotSettingViewModel, this);
        fromDateFragment = new DatePickerFragment();
        toDateFragment = new DatePickerFragment();
        fromTimeFragment = new TimePickerFragment();
        toTimeFragment = new TimePickerFragment();
        // Listeners are set before the defaults are filled in; setting label text does not trigger
        // the click listeners.
        setListeners();
        setSensorDataToSerialNo();
        setDefaultDateTime();

    }

    /**
     * Uses ApplicationConstants.FORMAT_DATE_PICKER for the from and to date labels, both at
     * start-up and after a date is picked.
     */
    private String getDateInSpecificFormat(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ApplicationConstants.FORMAT_DATE_PICKER,
                ApplicationConstants.APPLICATION_LOCALE);
        return simpleDateFormat.format(date);
    }

    private SimpleDateFormat get12HourTimeFormat() {
        return new SimpleDateFormat("hh:mm a", ApplicationConstants.APPLICATION_LOCALE);
    }

    private SimpleDateFormat get24HourTimeFormat() {
        return new SimpleDateFormat("HH:mm", ApplicationConstants.APPLICATION_LOCALE);
    }

    private void showToTimePickerDialog() {
        Fragment toTimeDialogFragment = getChildFragmentManager().findFragmentByTag(TAG_TO_TIMEPICKER);
        // A tagged picker that is detached counts as not shown, so it can be shown again.
        boolean isDetached = toTimeDialogFragment != null && toTimeDialogFragment.isDetached();

        // Needs both no live picker under the tag and the picker's own isNotShowing check, so a
        // fast double tap does not stack two copies of the same picker.
        if ((toTimeDialogFragment == null || isDetached) && toTimeFragment.isNotShowing()) {
            toTimeFragment.show(getChildFragmentManager(), TAG_TO_TIMEPICKER);
        }
    }

    private void showFromTimePickerDialog() {
        Fragment fromTimeDialogFragment = getChildFragmentManager().findFragmentByTag(TAG_FROM_TIMEPICKER);
        boolean isDetached = fromTimeDialogFragment != null && fromTimeDialogFragment.isDetached();

        if ((fromTimeDialogFragment == null || isDetached) && fromTimeFragment.isNotShowing()) {
            fromTimeFragment.show(getChildFragmentManager(), TAG_FROM_TIMEPICKER);
        }
    }

    private void showToDatePickerDialog() {
        Fragment toDateDialogFragment = getChildFragmentManager().findFragmentByTag(TAG_TO_DATEPICKER);
        boolean isDetached = toDateDialogFragment != null && toDateDialogFragment.isDetached();

        if ((toDateDialogFragment == null || isDetached) && toDateFragment.isNotShowing()) {
            toDateFragment.show(getChildFragmentManager(), TAG_TO_DATEPICKER);
        }
    }

    private void showFromDatePickerDialog() {
        Fragment fromDateDialogFragment =
                getChildFragmentManager().findFragmentByTag(TAG_FROM_DATEPICKER);
        boolean isDetached = fromDateDialogFragment != null && fromDateDialogFragment.isDetached();
        if ((fromDateDialogFragment == null || isDetached) && fromDateFragment.isNotShowing()) {
            fromDateFragment.show(getChildFragmentManager(), TAG_FROM_DATEPICKER);
        }
    }

    private String getTimeDisplayString(Calendar userSelectedDateCalendar) {
        Date userSelectedDate = userSelectedDateCalendar.getTime();

        SimpleDateFormat simpleDateFormat;
        // Follows the device's 24-hour setting; for 14:05 this gives "14:05" with HH:mm, or
        // "02:05" plus the application locale's AM/PM marker with hh:mm a.
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        if (is24HourFormat) {
            simpleDateFormat = get24HourTimeFormat();
        } else {
            simpleDateFormat = get12HourTimeFormat();
        }
        return simpleDateFormat.format(userSelectedDate);

    }

    /**
     * Defaults to the start of yesterday through the current minute.
     */
    private void setDefaultDateTime() {
        fromDateCalendar = Calendar.getInstance();
        toDateCalendar = Calendar.getInstance();

        // set from and to calendar default time
        fromDateCalendar.set(fromDateCalendar.get(Calendar.YEAR), fromDateCalendar.get(Calendar.
                        MONTH),
                fromDateCalendar.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
        // Calendar is lenient here, so a day of 0 rolls back a month; on 1 March the from date
        // becomes the last day of February at 00:00:00.
        Date currentDate = new Date();
        toDateCalendar.setTime(currentDate);
        // Zeroing seconds and milliseconds keeps the default to-time at or before now, so it
        // passes isInValidDateTimeInput; for example, 14:37:52.123 becomes 14:37:00.000.
        toDateCalendar.set(Calendar.SECOND, 0);
        toDateCalendar.set(Calendar.MILLISECOND, 0);

        tvSelectedFromDate.setText(getDateInSpecificFormat(fromDateCalendar.getTime()));
        tvSelectedToDate.setText(getDateInSpecificFormat(toDateCalendar.getTime()));

        tvSelectedFromTime.setText(getTimeDisplayString(fromDateCalendar));
        tvSelectedToTime.setText(getTimeDisplayString(toDateCalendar));
    }

    private void setSensorDataToSerialNo() {
        fetchSenorListAsync.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Asks the fetch started in initViews to cancel when the dialog stops.
        fetchSenorListAsync.cancel(true);
    }

    private void setListeners() {
        tvSelectedFromTime.setOnClickListener(this);
        tvSelectedToTime.setOnClickListener(this);
        tvSelectedFromDate.setOnClickListener(this);
        tvSelectedToDate.setOnClickListener(this);
        btnPlotCancel.setOnClickListener(this);
        btnPlot.setOnClickListener(this);
        rbgPlottingOtpion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_historical_data:
                        togglePlotOptionViewStatus(false);
                        break;
                    case R.id.rbtn_live_data:
                        togglePlotOptionViewStatus(true);
                        break;
                    default:
                        DLog.d(TAG, "Default case for onCheckChangeListener");
                        break;
                }
            }
        });
    }

    /**
     * Live mode hides the date range and the sensor spinner; historical mode shows the date range,
     * and shows the spinner only if onSensorListLoaded found sensors.
     */
    private void togglePlotOptionViewStatus(boolean isLive) {
        if (isLive) {
            txtvLiveSensorDataMessage.setVisibility(View.VISIBLE);
            // Made visible first, then updateSensorStatusForLive hides it again when a sensor is
            // connected, so the final state depends on the connection flag alone.
            txtvLiveSensorStaus.setVisibility(View.VISIBLE);
            updateSensorStatusForLive(isSensorConnnected());
            txtvSensorStatus.setVisibility(View.INVISIBLE);
            lnrlContainerPlotDate.setVisibility(View.INVISIBLE);
            spnrSensorSerialNumber.setVisibility(View.INVISIBLE);
        } else {
            txtvLiveSensorDataMessage.setVisibility(View.INVISIBLE);
            txtvLiveSensorStaus.setVisibility(View.INVISIBLE);
            txtvSensorStatus.setVisibility(View.VISIBLE);
            lnrlContainerPlotDate.setVisibility(View.VISIBLE);
            if (isSensorListAvailable) {
                spnrSensorSerialNumber.setVisibility(View.VISIBLE);
            } else {
                spnrSensorSerialNumber.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Checks in order: a from time later than now marks the from fields red; otherwise a to time
     * later than now, or a range that does not strictly increase, marks the to fields red;
     * otherwise live mode with no connected sensor shows a toast. Only when all of these pass does
     * it return true.
     */
    private boolean validateDateInputs() {
        // handle invalid inputs
        if (isInValidDateTimeInput(fromDateCalendar)) {
            displayError(tvSelectedFromDate);
            displayError(tvSelectedFromTime);
        } else if (isInValidDateTimeInput(toDateCalendar) || !isValidDateTimeRage(fromDateCalendar, toDateCalendar)) {
            displayError(tvSelectedToDate);
            displayError(tvSelectedToTime);
        } else {
            if (!isSensorConnnected()) {
                if (rbgPlottingOtpion.getCheckedRadioButtonId() == R.id.rbtn_live_data) {
                    Toast.makeText(getContext(),
                            R.string.error_message_plot_live_no_sensor,
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            DLog.d(TAG, "Start plotting data.");
            return true;
        }
        return false;

    }

    /**
     * Returns true when the calendar lies in the future; a time exactly equal to now is accepted.
     */
    private boolean isInValidDateTimeInput(Calendar calendar) {
        Date currentDate = new Date();
        return currentDate.compareTo(calendar.getTime()) < 0;
    }

    private void displayError(TextView dateTimeView) {
        final int errorColor = Color.RED;
        dateTimeView.setTextColor(errorColor);
    }

    /**
     * Strict: a from time equal to the to time, such as 10:00 to 10:00 on the same day, is
     * rejected.
     */
    private boolean isValidDateTimeRage(Calendar fromDateCalendar, Calendar toDateCalendar) {
        return fromDateCalendar.compareTo(toDateCalendar) < 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_plots_cancel:
                // Dismisses first, then tells the host whether this was the first-time dialog,
                // using the flag from the arguments.
                dismiss();
                onPlotClickListener.onClickCancel(isFirstTime);
                break;
            case R.id.btn_plots_plot:
                // On failure the dialog stays open with the red fields or toast showing the
                // reason.
                boolean isValidUserInputs = validateDateInputs();
                if (isValidUserInputs) {
                    switch (rbgPlottingOtpion.getCheckedRadioButtonId()) {
                        case R.id.rbtn_historical_data:
                            historicalDataSwitchCase();
                            break;
                        case R.id.rbtn_live_data:
                            // Sends the same fields as the historical case, only with the live
                            // code.
                            onPlotClickListener.onPlotClick(fromDateCalendar.getTime(),
                                    toDateCalendar.getTime(),
                                    String.valueOf(spnrSensorSerialNumber.getSelectedItem()),
                                    DataPlottingOption.TYPE_LIVE_DATA);
                            break;
                    }
                    // Runs for either radio option once validation passes, including when neither
                    // case matched.
                    dismiss();
                }
                break;
            case R.id.tv_from_date_display:
                // removes error color date and time fields
                removeDateTimeError();
                showFromDatePickerDialog();
                break;
            case R.id.tv_from_time_display:
                removeDateTimeError();
                showFromTimePickerDialog();
                break;
            case R.id.tv_to_date_display:
                removeDateTimeError();
                showToDatePickerDialog();
                break;
            case R.id.tv_to_time_display:
                removeDateTimeError();
                showToTimePickerDialog();
                break;
        }
    }

    private void historicalDataSwitchCase() {
        // String.valueOf on the selected DTO uses its toString, or gives "null" when the spinner
        // has no selection.
        onPlotClickListener.onPlotClick(fromDateCalendar.getTime(), toDateCalendar.getTime(),
                String.valueOf(spnrSensorSerialNumber.getSelectedItem()),
                DataPlottingOption.TYPE_HISTORICCAL_DATA);
    }

    private void removeDateTimeError() {
        // Resets to grey, not to the colour the layout set at first.
        final int defaultTextColor = Color.GRAY;
        tvSelectedToDate.setTextColor(defaultTextColor);
        tvSelectedToTime.setTextColor(defaultTextColor);
        tvSelectedFromDate.setTextColor(defaultTextColor);
        tvSelectedFromTime.setTextColor(defaultTextColor);
    }

    private void setDateDetailsInCalendar(Calendar calendar, int year, int month, int dayOfMonth) {
        DLog.d(TAG, "From Date Details " + year + " month " + month + " Day of Month " + dayOfMonth);
        // Changes only year, month and day, so any time already picked for this calendar is kept.
        calendar.set(year, month, dayOfMonth);
    }

    /**
     * Leaves the date, seconds and milliseconds as they were, so a picked time applies to
     * whichever date is already set.
     */
    private void setTimeDetailsInCalendar(Calendar calendar, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

    }

    /**
     * Called once a picker confirms; it matches the dialog by identity against the four picker
     * instances, copies the picked values into the from or to calendar, and redraws only that
     * label. A dialog that matches none of them is ignored.
     */
    public void onDialogPositiveClick(DialogFragment dialog) {
        if (dialog == fromDateFragment) {
            setDateDetailsInCalendar(fromDateCalendar, fromDateFragment.getUserSetYear(),
                    fromDateFragment.getUserSetMonth(), fromDateFragment.getUserSetDay());
            tvSelectedFromDate.setText(getDateInSpecificFormat(fromDateCalendar.getTime()));
        } else if (dialog == toDateFragment) {
            setDateDetailsInCalendar(toDateCalendar, toDateFragment.getUserSetYear(),
                    toDateFragment.getUserSetMonth(), toDateFragment.getUserSetDay());
            tvSelectedToDate.setText(getDateInSpecificFormat(toDateCalendar.getTime()));
        } else if (dialog == fromTimeFragment) {
            setTimeDetailsInCalendar(fromDateCalendar, fromTimeFragment.getHourOfDay(),
                    fromTimeFragment.getMinute());
            tvSelectedFromTime.setText(getTimeDisplayString(fromDateCalendar));

        } else if (dialog == toTimeFragment) {
            setTimeDetailsInCalendar(toDateCalendar, toTimeFragment.getHourOfDay(),
                    toTimeFragment.getMinute());
            tvSelectedToTime.setText(getTimeDisplayString(toDateCalendar));
        }
    }

    @Override
    public void onSensorListLoaded(List<TerpSensorDTO> terpSensorList) {
        // A null list is handled the same as an empty one: the spinner is hidden and Plot is made
        // non-clickable.
        if (terpSensorList != null && !terpSensorList.isEmpty()) {
            isSensorListAvailable = true;
            txtvSensorStatus.setText(R.string.select_sensor_serial_number);
            txtvSensorStatus.setTextColor(ContextCompat.getColor(context, R.color.default_black));
            spnrSensorSerialNumber.setVisibility(View.VISIBLE);
            // ArrayAdapter shows each DTO's toString in the given text view of the item layout.
            ArrayAdapter<TerpSensorDTO> adapter = new ArrayAdapter<>(context,
                    R.layout.item_plots_dialog_sensor,
                    R.id.txtv_sensor_serial_name, terpSensorList);
            spnrSensorSerialNumber.setAdapter(adapter);
            spnrSensorSerialNumber.setVisibility(View.VISIBLE);
            // Turns Plot back on in case an earlier result had turned it off.
            btnPlot.setClickable(true);
        } else {
            isSensorListAvailable = false;
            txtvSensorStatus.setText(R.string.message_no_sensor_data);
            txtvSensorStatus.setTextColor(Color.RED);
            spnrSensorSerialNumber.setVisibility(View.INVISIBLE);
            btnPlot.setClickable(false);
        }
    }

    private boolean isSensorConnnected() {
        return isSensorConnnected;
    }

    public void setSensorConnnected(boolean sensorConnnected) {
        isSensorConnnected = sensorConnnected;
    }

    public interface OnPlotClickListener {
        /**
         * dataPlottingOption carries one of the DataPlottingOption codes; the dates are copies
         * taken from the calendars when Plot is pressed.
         */
        void onPlotClick(Date fromDate, Date toDate, String sensorSerialNo, int dataPlottingOption);

        void onClickCancel(boolean isFirsTime);
    }

    /**
     * Source-only retention: the annotation groups the two int codes and is not kept in the
     * compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataPlottingOption {
        int TYPE_HISTORICCAL_DATA = 201;
        int TYPE_LIVE_DATA = 202;

    }
}
