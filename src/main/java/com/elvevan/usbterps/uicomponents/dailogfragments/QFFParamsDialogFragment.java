/*
 * Collects an optional average temperature for the QFF display, as a value plus a Celsius or
 * Fahrenheit unit picked in a spinner. On view creation, the spinner is wired, the text box gets a
 * numeric input filter, and JSON stored through TerpsPreferenceManager refills the box and unit.
 * OK checks the value in the common unit. An invalid entry keeps the dialog open with an error; a
 * valid or empty entry goes to the host's DerivedParamClickListener with null for the second
 * input, and the dialog closes.
 */
package com.elvevan.usbterps.uicomponents.dailogfragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvevan.terpsensor.sensor.units.IParameterUnit;
import com.elvevan.terpsensor.sensor.units.TemperatureUnit;
import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.derivedparams.DerivedParamInput;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.utils.DecimalInputFilter;
import com.elvevan.usbterps.utils.DerivedParamJsonCreator;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;
import com.elvevan.usbterps.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QFFParamsDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText etxtAvgTemp;
    private Spinner tempUnitSpinner;
    /**
     * Built with only a unit, Celsius. The spinner listener updates its unit, and OK sets or
     * clears its value before it is handed to the listener.
     */
    private final DerivedParamInput avgTemperature = new DerivedParamInput(TemperatureUnit.Celsius);
    private DerivedParamClickListener paramClickListener;

    public static QFFParamsDialogFragment getInstance() {
        return new QFFParamsDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DerivedParamDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.derived_qff_params_dialog_title);

        return inflater.inflate(R.layout.fragment_derived_params_qff, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // The host must implement DerivedParamClickListener for onClick to report through;
            // otherwise attaching fails with a ClassCastException naming the context.
            paramClickListener = (DerivedParamClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnPlotClickListener");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etxtAvgTemp = view.findViewById(R.id.avg_temp);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Spinner setup comes first because setupPreviousValues selects positions on it. It also
        // installs the filter on etxtAvgTemp, which is found just above.
        setupTempUnitSpinner(view);
        setupPreviousValues();
    }

    private void setupPreviousValues() {
        String previousValues = TerpsPreferenceManager.getInstance(getContext()).getString("KEY_AIRFIELD_AVERAGE_TEMPERATURE");
        if (!TextUtils.isEmpty(previousValues)) {
            // This parsed object is a local that shadows the field. It only fills the box and
            // spinner; the field catches up through the spinner listener and onClick.
            DerivedParamInput avgTemperature = DerivedParamJsonCreator.jsonToDerivedParam(previousValues);
            if (avgTemperature != null) {
                String tempValue = String.valueOf(avgTemperature.getParamValue());
                // A stored entry whose value was not set, as after a blank OK, restores a blank
                // box. Its unit is still restored, at position 0 for Celsius and 1 for Fahrenheit.
                if (avgTemperature.isParamSet()) {
                    etxtAvgTemp.setText(tempValue);
                    etxtAvgTemp.setSelection(tempValue.length());
                } else {
                    etxtAvgTemp.setText("");
                }

                if (avgTemperature.getParamUnit() == TemperatureUnit.Celsius) {
                    tempUnitSpinner.setSelection(0);
                } else if (avgTemperature.getParamUnit() == TemperatureUnit.Fahrenheit) {
                    tempUnitSpinner.setSelection(1);
                }
            }
        }
    }

    private void setupTempUnitSpinner(View rootView) {
        tempUnitSpinner = rootView.findViewById(R.id.avg_temp_unit);
        final List<IParameterUnit> temperatureUnits = new ArrayList<>();
        temperatureUnits.add(TemperatureUnit.Celsius);
        temperatureUnits.add(TemperatureUnit.Fahrenheit);
        final ArrayAdapter<IParameterUnit> temperatureAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), R.layout.activity_spinner_item, R.id.spinner_item, temperatureUnits);
        tempUnitSpinner.setAdapter(temperatureAdapter);

        // Keeps avgTemperature's unit and position in step with the spinner, so validation
        // converts with the unit shown on screen.
        tempUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int position = adapterView.getSelectedItemPosition();
                IParameterUnit selectedUnit = (IParameterUnit) adapterView.getItemAtPosition(i);
                avgTemperature.setParamUnitChoice(position);
                avgTemperature.setParamUnit(selectedUnit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Limits typing through DecimalInputFilter's number filter. Validation still refuses text
        // that does not parse.
        etxtAvgTemp.setFilters(new InputFilter[]{DecimalInputFilter.numberInputFilter()});

        if (avgTemperature.isParamSet()) {
            etxtAvgTemp.setText(String.valueOf(avgTemperature.getParamValue()));
            tempUnitSpinner.setSelection(avgTemperature.getParamUnitChoice());
        }
    }


    @Override
    public void onClick(View view) {
        boolean avgTempIsInvalid;

        if (view.getId() == R.id.btn_ok) {
            String avgTempInput = etxtAvgTemp.getText().toString();

            // Blank input is accepted: the param is marked unset and still reported, so QFF can
            // proceed without an average temperature.
            if (!TextUtils.isEmpty(avgTempInput)) {
                avgTempIsInvalid = !validateAirfieldTemperatureInput(avgTempInput, avgTemperature);

                if (avgTempIsInvalid) {
                    DLog.i("Trace", "Datum ele is required !!");
                    etxtAvgTemp.setError(getString(R.string.QFF_temp_input_error_help));
                    // Returning here skips the listener call and dismiss, leaving the dialog open
                    // for correction.
                    return;
                }

                // Stores the value as typed, in the selected unit. The validator has already
                // parsed this text, so it won't throw.
                avgTemperature.setParam(Double.valueOf(avgTempInput));
            } else {
                avgTemperature.setParamSet(false);
                DLog.i("QNHParamsDialog", "Datum elevation input is not provided.");
            }

            // QFF needs a single input, so the second slot is null.
            paramClickListener.onOkClickListener(ApplicationConstants.DisplayParameters.QFF, avgTemperature, null);
            dismiss();
        } else if (view.getId() == R.id.btn_cancel) {
            dismiss();
        }
    }

    /**
     * Fahrenheit is converted before the range check, and other units are used as-is. Empty text
     * yields false without parsing, and unparsable text such as "-" yields false through
     * NumberFormatException.
     */
    private boolean validateAirfieldTemperatureInput(String airfieldAvgTemp, DerivedParamInput inputParameter) {
        boolean airfieldTempIsValid;

        if (TextUtils.isEmpty(airfieldAvgTemp)) {
            airfieldTempIsValid = false;
        } else {
            double avgTempCommonUnit;

            try {
                if (inputParameter.getParamUnit() == TemperatureUnit.Fahrenheit) {
                    avgTempCommonUnit = TemperatureUnit.Fahrenheit.convertToCommonUnit(Double.valueOf(airfieldAvgTemp));
                } else {
                    avgTempCommonUnit = Double.valueOf(airfieldAvgTemp);
                }
                airfieldTempIsValid = ValidationUtils.isValidAirfieldTemperature(avgTempCommonUnit);
            } catch (NumberFormatException ex) {
                airfieldTempIsValid = false;
            }
        }

        return airfieldTempIsValid;
    }
}
