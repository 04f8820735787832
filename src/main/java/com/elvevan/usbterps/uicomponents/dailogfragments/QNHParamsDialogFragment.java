/*
 * Collects an airfield elevation and its unit, meters or feet, for the QNH derived parameter,
 * seeding the fields from a JSON value kept in preferences. onViewCreated wires the buttons,
 * builds the unit spinner and then restores saved values, while the spinner listener keeps the
 * unit in the shared airfieldElevation input in step with the selection. On OK the typed text is
 * range-checked in a common unit, stored with the chosen unit and handed to the host activity,
 * which must implement DerivedParamClickListener. Cancel closes without reporting anything.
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

import com.elvevan.terpsensor.sensor.units.DistanceUnit;
import com.elvevan.terpsensor.sensor.units.IParameterUnit;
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

public class QNHParamsDialogFragment extends DialogFragment implements View.OnClickListener
{
    private EditText                  etxtAirfieldElevation;
    private Spinner                   airfieldHeightUnitSpinner;
    private DerivedParamClickListener paramClickListener;
    /**
     * Single input shared by the spinner listener, which sets its unit and unit index, and
     * onClick, which sets its value or clears its set flag; it starts in meters and unset.
     */
    private final DerivedParamInput   airfieldElevation = new DerivedParamInput(DistanceUnit.meter);

    public static QNHParamsDialogFragment getInstance()
    {
        return new QNHParamsDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DerivedParamDialog);
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        try
        {
            // The host activity receives the result, so a host that does not implement the
            // interface fails here at attach time instead of later when OK is pressed.
            paramClickListener = (DerivedParamClickListener) context;
        }
        catch (ClassCastException error)
        {
            throw new ClassCastException(context.toString() + " must implement OnPlotClickListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // requireNonNull fails fast with a NullPointerException if no dialog exists, as when the
        // fragment is used as a plain embedded view.
        Objects.requireNonNull(getDialog()).setTitle(R.string.derived_qnh_params_dialog_title);
        return inflater.inflate(R.layout.fragment_derived_params_qnh, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        etxtAirfieldElevation = view.findViewById(R.id.airfield_elevation);
        Button buttonOk = view.findViewById(R.id.btn_ok);
        Button buttonCancel = view.findViewById(R.id.btn_cancel);
        buttonOk.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        // Spinner setup must come after etxtAirfieldElevation is found, since it installs the
        // field's input filter, and before setupPreviousValues, which selects spinner rows.
        setupAirfieldHeightSpinner(view);
        setupPreviousValues();
    }

    /**
     * Restores the last value from the JSON under KEY_AIRFIELD_ELEVATION; an empty string or JSON
     * that parses to null leaves the fields untouched. The text is filled only when the stored
     * input is marked set, with the cursor after the last character, otherwise it is cleared;
     * meter maps to spinner row 0 and feet to row 1, and any other unit leaves the spinner as it
     * is.
     */
    private void setupPreviousValues()
    {
        final TerpsPreferenceManager preferenceManager = TerpsPreferenceManager.getInstance(getContext());
        String airfieldEleJson = preferenceManager.getString("KEY_AIRFIELD_ELEVATION");
        if (!TextUtils.isEmpty(airfieldEleJson))
        {
            DerivedParamInput derivedParamInput = DerivedParamJsonCreator.jsonToDerivedParam(airfieldEleJson);
            if (derivedParamInput != null)
            {
                String param = String.valueOf(derivedParamInput.getParamValue());
                if (derivedParamInput.isParamSet())
                {
                    etxtAirfieldElevation.setText(param);
                    etxtAirfieldElevation.setSelection(param.length());
                }
                else
                    etxtAirfieldElevation.setText("");
                if (derivedParamInput.getParamUnit() == DistanceUnit.meter)
                    airfieldHeightUnitSpinner.setSelection(0);
                else if (derivedParamInput.getParamUnit() == DistanceUnit.feet)
                    airfieldHeightUnitSpinner.setSelection(1);
            }

        }
    }

    /**
     * Fills the spinner with meter at index 0 and feet at index 1; this order must match the row
     * indices used in setupPreviousValues and stored through setParamUnitChoice.
     */
    private void setupAirfieldHeightSpinner(@NonNull View view)
    {
        airfieldHeightUnitSpinner = view.findViewById(R.id.airfield_elevation_unit);

        List<IParameterUnit> unitList = new ArrayList<>();
        unitList.add(DistanceUnit.meter);
        unitList.add(DistanceUnit.feet);  // Add elements

        ArrayAdapter<IParameterUnit> dataAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()),
                                                                      R.layout.activity_spinner_item,
                                                                      R.id.spinner_item,
                                                                      unitList
        );
        airfieldHeightUnitSpinner.setAdapter(dataAdapter);

        airfieldHeightUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Both the row index and the unit object are kept, so a restore can pick the
                // spinner row by index while validation reads the unit itself.
                int selectedItemPosition = parent.getSelectedItemPosition();
                IParameterUnit selectedUnit = (IParameterUnit)parent.getItemAtPosition(position);
                airfieldElevation.setParamUnitChoice(selectedItemPosition);
                airfieldElevation.setParamUnit(selectedUnit);
                DLog.i("Derived Params", "chosen object " + parent.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Limits typing to the numeric pattern that DecimalInputFilter defines.
        etxtAirfieldElevation.setFilters(new InputFilter[]{ DecimalInputFilter.numberInputFilter() });

        // Refills the field and spinner from the in-memory input when it already holds a value in
        // this fragment instance.
        if (airfieldElevation.isParamSet())
        {
            etxtAirfieldElevation.setText(String.valueOf(airfieldElevation.getParamValue()));
            airfieldHeightUnitSpinner.setSelection(airfieldElevation.getParamUnitChoice());
        }
    }

    /**
     * Parses the text and converts feet to the common unit before the range check, so one set of
     * limits in ValidationUtils covers both units; meters pass through unchanged. Text that
     * Double.valueOf cannot parse, such as "1.2.3", returns false instead of throwing.
     */
    private boolean validateAirfieldElevationInput(@NonNull String airfieldElevationValue, @NonNull DerivedParamInput airfieldElevation)
    {
        double airfieldEle;
        try
        {
            if (airfieldElevation.getParamUnit() == DistanceUnit.feet)
                airfieldEle = DistanceUnit.feet.convertToCommonUnit(Double.valueOf(airfieldElevationValue));
            else
                airfieldEle = Double.valueOf(airfieldElevationValue);
        }
        catch (NumberFormatException error)
        {
            return false;
        }
        return ValidationUtils.isValidAirfieldElevation(airfieldEle);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_ok)
        {
            String airfieldElevationValue = etxtAirfieldElevation.getText().toString();
            // An empty field is accepted and clears the stored value; the listener is still
            // notified and the dialog still closes.
            if (!TextUtils.isEmpty(airfieldElevationValue))
            {
                // Invalid text shows an error on the field and returns early, leaving the dialog
                // open for correction with no callback sent.
                if (!validateAirfieldElevationInput(airfieldElevationValue, airfieldElevation))
                {
                    DLog.i("Trace", "Airfield ele is required !!");
                    etxtAirfieldElevation.setError(getString(R.string.airfield_elevation_input_error_help));
                    return;
                }
                // The typed number is stored as entered, not the converted one, so it stays in the
                // unit the spinner last set on airfieldElevation.
                airfieldElevation.setParam(Double.valueOf(airfieldElevationValue));
            }
            else
                airfieldElevation.setParamSet(false);

            // 3 identifies the QNH derived parameter
            paramClickListener.onOkClickListener(ApplicationConstants.DisplayParameters.QNH, airfieldElevation, null);
            dismiss();
        }
        else if (v.getId() == R.id.btn_cancel)
        {
            dismiss();
        }
    }
}
