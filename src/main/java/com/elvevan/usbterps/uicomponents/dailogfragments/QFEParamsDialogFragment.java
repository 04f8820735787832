/*
 * Collects the two inputs for the QFE display: a mandatory datum elevation and an optional
 * airfield temperature, each as a value plus a unit picked in a spinner. When the view is built,
 * the spinners are wired first, then JSON stored through TerpsPreferenceManager refills the text
 * boxes and unit selections. On OK, both inputs are checked in a common unit and errors are shown
 * on the fields. Only when both pass are the two DerivedParamInput objects handed to the host's
 * DerivedParamClickListener and the dialog closed. Those two objects are shared: the spinner
 * listeners keep their units current, and the validators store the typed values in them.
 */
package com.elvevan.usbterps.uicomponents.dailogfragments;

import android.content.Context;
import android.os.Bundle;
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

import com.elvevan.terpsensor.sensor.units.DistanceUnit;
import com.elvevan.terpsensor.sensor.units.IParameterUnit;
import com.elvevan.terpsensor.sensor.units.TemperatureUnit;
import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.derivedparams.DerivedParamInput;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.utils.DerivedParamJsonCreator;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;
import com.elvevan.usbterps.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QFEParamsDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "QFEParamsDialogFragment";
    private EditText etxtDatumElevationInput;
    private EditText etxtAirfieldTemperatureInput;
    private Spinner datumHeightUnitSpinner, tempUnitSpinner;
    private DerivedParamClickListener paramClickListener;

    /**
     * Defaults are 15.0 Celsius and 0.0 meters. The spinner listeners overwrite the unit, OK
     * overwrites the value, and these same objects are passed to the listener.
     */
    private final DerivedParamInput airfieldTemperature = new DerivedParamInput(15.0, TemperatureUnit.Celsius);
    private final DerivedParamInput datumElevation = new DerivedParamInput(0.0, DistanceUnit.meter);

    public static QFEParamsDialogFragment getInstance() {
        return new QFEParamsDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DerivedParamDialog);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement DerivedParamClickListener, because onClick reports
        // results through it; otherwise attaching fails with a ClassCastException that names the
        // context.
        try {
            paramClickListener = (DerivedParamClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnPlotClickListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setTitle(R.string.derived_qfe_params_dialog_title);
        return inflater.inflate(R.layout.fragment_derived_params_qfe, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etxtDatumElevationInput = view.findViewById(R.id.datum_elevation);
        etxtAirfieldTemperatureInput = view.findViewById(R.id.current_airfield_temp);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // The spinners must exist before setupPreviousValues, which selects their positions.
        // Restoring runs last, so stored preferences win over whatever the field objects hold.
        setDatumElevationUnitSpinner(view);
        setAirfieldTemperatureUnitSpinner(view);
        setupPreviousValues();
    }

    private void setupPreviousValues() {
        setDatumElevation();
        setAirfieldTemperature();
    }

    private void setAirfieldTemperature() {
        // Reads the stored JSON for the temperature. An empty string or a null parse result leaves
        // the box and spinner untouched.
        String previousValue = TerpsPreferenceManager.getInstance(getContext()).getString("KEY_AIRFIELD_TEMPERATURE");
        if(!TextUtils.isEmpty(previousValue)){
         DerivedParamInput airfieldTemp =    DerivedParamJsonCreator.jsonToDerivedParam(previousValue);
         if(airfieldTemp != null){
             // isAirfieldTemperatureInputValid writes the KEY_EMPTY_AIRFIELD_TEMP flag when the
             // user left the box blank last time. In that case the box stays blank, but the stored
             // unit is still restored below.
             if (TerpsPreferenceManager.getInstance(getContext()).getBoolean("KEY_EMPTY_AIRFIELD_TEMP")){
                 etxtAirfieldTemperatureInput.setText("");
             }
             else {
                 String tempValue = String.valueOf(airfieldTemp.getParamValue());
                 etxtAirfieldTemperatureInput.setText(tempValue);
                 // Puts the cursor after the text, e.g. after the fourth character of "15.0", so
                 // typing continues at the end.
                 etxtAirfieldTemperatureInput.setSelection(tempValue.length());
             }

             // Spinner positions follow the order the units are added in
             // setAirfieldTemperatureUnitSpinner: 0 is Celsius and 1 is Fahrenheit. Any other unit
             // keeps the current selection.
             if(airfieldTemp.getParamUnit() == TemperatureUnit.Celsius){
                 tempUnitSpinner.setSelection(0);
             }else if(airfieldTemp.getParamUnit() == TemperatureUnit.Fahrenheit){
                 tempUnitSpinner.setSelection(1);
             }
         }
        }
    }

    private void setDatumElevation() {
        // Same restore as the temperature, but with no empty flag, since datum elevation is
        // mandatory. Positions 0 and 1 match meter and feet as added in
        // setDatumElevationUnitSpinner.
        String previousValue = TerpsPreferenceManager.getInstance(getContext()).getString("KEY_DATUM_ELEVATION");
        if(!TextUtils.isEmpty(previousValue)){
            DerivedParamInput datumEle =    DerivedParamJsonCreator.jsonToDerivedParam(previousValue);
            if(datumEle != null){
                String paramValue = String.valueOf(datumEle.getParamValue());
                etxtDatumElevationInput.setText(paramValue);
                etxtDatumElevationInput.setSelection(paramValue.length());
                if(datumEle.getParamUnit() == DistanceUnit.meter){
                    datumHeightUnitSpinner.setSelection(0);
                }else if(datumEle.getParamUnit() == DistanceUnit.feet){
                    datumHeightUnitSpinner.setSelection(1);
                }
            }
        }
    }

    private void setAirfieldTemperatureUnitSpinner(View view) {
        tempUnitSpinner = view.findViewById(R.id.current_temp_unit);
        final List<IParameterUnit> temperatureUnits = new ArrayList<>();
        temperatureUnits.add(TemperatureUnit.Celsius);
        temperatureUnits.add(TemperatureUnit.Fahrenheit);
        final ArrayAdapter<IParameterUnit> temperatureAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), R.layout.activity_spinner_item, R.id.spinner_item, temperatureUnits);
        tempUnitSpinner.setAdapter(temperatureAdapter);
        // Each selection copies both the list position and the unit object into
        // airfieldTemperature. This keeps the conversion in validation and the restorable index in
        // step with what the spinner shows.
        tempUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int position = adapterView.getSelectedItemPosition();
                IParameterUnit selectedUnit = (IParameterUnit) adapterView.getItemAtPosition(i);
                airfieldTemperature.setParamUnitChoice(position);
                airfieldTemperature.setParamUnit(selectedUnit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Refills from the field object only if it already holds a value. The stored unit index
        // must fall within the two-item list.
        if (airfieldTemperature.isParamSet()) {
            etxtAirfieldTemperatureInput.setText(String.valueOf(airfieldTemperature.getParamValue()));
            tempUnitSpinner.setSelection(airfieldTemperature.getParamUnitChoice());
        }
    }

    private void setDatumElevationUnitSpinner(View view) {
        final List<IParameterUnit> distanceUnits = new ArrayList<>();
        distanceUnits.add(DistanceUnit.meter);
        distanceUnits.add(DistanceUnit.feet);

        final ArrayAdapter<IParameterUnit> distanceAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), R.layout.activity_spinner_item, R.id.spinner_item, distanceUnits);
        datumHeightUnitSpinner = view.findViewById(R.id.datum_elevation_unit);
        datumHeightUnitSpinner.setAdapter(distanceAdapter);

        // Mirrors the temperature listener for datumElevation, whose unit then decides in
        // validateDatumElevationInput whether feet are converted.
        datumHeightUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int position = adapterView.getSelectedItemPosition();
                IParameterUnit selectedUnit = (IParameterUnit) adapterView.getItemAtPosition(i);
                datumElevation.setParamUnitChoice(position);
                datumElevation.setParamUnit(selectedUnit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (datumElevation.isParamSet()) {
            etxtDatumElevationInput.setText(String.valueOf(datumElevation.getParamValue()));
            datumHeightUnitSpinner.setSelection(datumElevation.getParamUnitChoice());
        }
    }

    /**
     * Airfield temperature is optional: blank input counts as valid, clears the set flag and
     * records KEY_EMPTY_AIRFIELD_TEMP as true, so the next opening shows a blank box.
     */
    private boolean isAirfieldTemperatureInputValid() {
        boolean airfieldTempIsValid;
        String airFieldTemperatureInput = etxtAirfieldTemperatureInput.getText().toString();

        if (TextUtils.isEmpty(airFieldTemperatureInput)) {
            TerpsPreferenceManager.getInstance(getContext()).put("KEY_EMPTY_AIRFIELD_TEMP", true);
            airfieldTemperature.setParamSet(false);
            airfieldTempIsValid = true;
        } else {
            TerpsPreferenceManager.getInstance(getContext()).put("KEY_EMPTY_AIRFIELD_TEMP", false);
            // The range check runs on the value converted to the common unit, but the stored param
            // keeps the number as typed, with its unit held separately. E.g. typing 20 with
            // Celsius selected checks 20.0 and stores 20.0.
            double airFieldTemperatureCommonUnit = convertToCommonUnit(airFieldTemperatureInput, airfieldTemperature);
            airfieldTempIsValid = ValidationUtils.isValidAirfieldTemperature(airFieldTemperatureCommonUnit);

            if (airfieldTempIsValid) {
                // Parsing here relies on the range check refusing the NaN that convertToCommonUnit
                // returns for unparsable text, so only text that already parsed reaches this line.
                airfieldTemperature.setParam(Double.valueOf(airFieldTemperatureInput));
            } else {
                DLog.i(TAG, "Valid airfield Temp is required !!");
                etxtAirfieldTemperatureInput.setError(getString(R.string.QNH_temp_input_error_help));
                airfieldTemperature.setParamSet(false);
            }
        }

        return airfieldTempIsValid;
    }

    /**
     * Datum elevation is mandatory. Empty input fails with its own "mandatory" error text, while
     * non-empty text that doesn't parse or is out of range fails with the range error.
     */
    private boolean isDatumElevationInputValid() {

        boolean datumElevationIsValid;
        String datumElevationInput = etxtDatumElevationInput.getText().toString();

        if (!TextUtils.isEmpty(datumElevationInput)) {
            datumElevationIsValid = validateDatumElevationInput(datumElevationInput, datumElevation);

            if (!datumElevationIsValid) {
                DLog.i("Trace", "Datum ele is required !!");
                etxtDatumElevationInput.setError(getString(R.string.datum_elevation_input_error_help));
            } else {
                // Only reached after validateDatumElevationInput parsed the same text, so
                // Double.valueOf won't throw here.
                datumElevation.setParam(Double.valueOf(datumElevationInput));
            }
        } else {
            datumElevationIsValid = false;
            etxtDatumElevationInput.setError(getString(R.string.datum_elevation_mandatory_error_help));
            DLog.i("QNHParamsDialog", "Datum elevation input is not provided.");
        }

        return datumElevationIsValid;
    }

    /**
     * Feet are converted to the common unit before the range check; any other unit is taken as
     * already common. Text such as "12a" makes Double.valueOf throw NumberFormatException, which
     * turns into false instead of a crash.
     */
    private boolean validateDatumElevationInput(String datumElevationInput, DerivedParamInput inputParameter) {
        boolean datumElevationIsValid;
        double datumElevationInputCommonUnit;

        try {
            if (inputParameter.getParamUnit() == DistanceUnit.feet) {
                datumElevationInputCommonUnit = DistanceUnit.feet.convertToCommonUnit(Double.valueOf(datumElevationInput));
            } else {
                datumElevationInputCommonUnit = Double.valueOf(datumElevationInput);
            }
            datumElevationIsValid = ValidationUtils.isValidDatumElevation(datumElevationInputCommonUnit);
        } catch (NumberFormatException ex) {
            datumElevationIsValid = false;
        }

        return datumElevationIsValid;
    }

    /**
     * Only Fahrenheit is converted; any other unit passes through unchanged.
     */
    private double convertToCommonUnit(String temperature, DerivedParamInput inputParameter) {
        // Text that fails to parse gives NaN, which the range check refuses.
        double temperatureInCommonUnit = Double.NaN;

        try {
            if (inputParameter.getParamUnit() == TemperatureUnit.Fahrenheit) {
                temperatureInCommonUnit = TemperatureUnit.Fahrenheit.convertToCommonUnit(Double.valueOf(temperature));

            } else {
                temperatureInCommonUnit = Double.valueOf(temperature);
            }

        } catch (NumberFormatException ex) {
            DLog.e(TAG, "NumberFormatException : " + ex);
        }
        return temperatureInCommonUnit;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ok) {
            // Both checks run before the combined test, so one tap marks errors on both fields.
            // Writing them inline with && would skip the temperature check whenever elevation
            // failed.
            boolean datumElevationIsValid = isDatumElevationInputValid();
            boolean airfieldTempIsValid = isAirfieldTemperatureInputValid();


            if (datumElevationIsValid && airfieldTempIsValid) {
                // On success the dialog closes; on failure it stays open with the error markers
                // set.
                paramClickListener.onOkClickListener(ApplicationConstants.DisplayParameters.QFE, airfieldTemperature, datumElevation);
                dismiss();
            }
        } else if (view.getId() == R.id.btn_cancel) {
            dismiss();
        }
    }
}
