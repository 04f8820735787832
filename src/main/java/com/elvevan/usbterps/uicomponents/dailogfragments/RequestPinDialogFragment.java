/*
 * Shows a dialog that cannot be cancelled by back or outside touches, asking for a numeric sensor
 * pin and showing an error code and cause passed in through the fragment arguments. getInstance
 * packs both strings into the arguments, onViewCreated reads them into the text views, and onStart
 * sizes the window and keeps the soft keyboard visible. OK reports the trimmed pin to the host
 * activity only after validatePin accepts it; Cancel reports a negative click; both then dismiss.
 * The host must implement RequestPinActionCallback or attaching fails.
 */
package com.elvevan.usbterps.uicomponents.dailogfragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvevan.usbterps.R;

public class RequestPinDialogFragment extends DialogFragment implements View.OnClickListener
{
    public static final  String         TAG                = "RequestPinDialogFragment";
    private static final String         EXTRA_ERROR_CODE   = "ERROR_CODE";
    private static final String         EXTRA_ERROR_CAUSE  = "ERROR_CAUSE";
    private TextView                    txtvErrorCode;
    private TextView                    txtvErrorCause;
    private EditText                    etxtSensorPin;
    private RequestPinActionCallback    actionCallback;

    /**
     * Keeps the strings as arguments rather than fields so they come back when the framework
     * recreates the fragment; null or empty values leave the layout's own text in place.
     */
    public static RequestPinDialogFragment getInstance(String errorCode, String errorCause)
    {
        RequestPinDialogFragment pinDialogFragment = new RequestPinDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ERROR_CODE, errorCode);
        bundle.putString(EXTRA_ERROR_CAUSE, errorCause);
        pinDialogFragment.setArguments(bundle);
        return pinDialogFragment;
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        try
        {
            actionCallback = (RequestPinActionCallback) context;
        }
        catch (ClassCastException error)
        {
            throw new ClassCastException(context.toString() + " must implement RequestPinActionCallback");
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null)
        {
            // With cancelling turned off, back presses and outside touches do not close the
            // dialog, leaving the two buttons as the user's way out.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            Point size = new Point();
            if (window != null)
            {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                Display display = window.getWindowManager().getDefaultDisplay();
                display.getSize(size);
                // Width is a share of the display width, 60 percent in landscape and 90 percent in
                // portrait; a 1080-pixel-wide portrait display gives 972 pixels, and height wraps
                // the content.
                int maxWidth = size.x;
                display.getSize(size);
                Configuration configuration = getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    window.setLayout((int)(maxWidth * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
                else
                    window.setLayout((int)(maxWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_fragment_request_pin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        etxtSensorPin = view.findViewById(R.id.etxt_pin);
        txtvErrorCode = view.findViewById(R.id.txtv_error_code);
        txtvErrorCause = view.findViewById(R.id.txtv_error_cause);
        // Focuses the pin field so the always-visible keyboard types into it.
        etxtSensorPin.requestFocus();

        view.findViewById(R.id.btn_cancel_pin).setOnClickListener(this);
        view.findViewById(R.id.btn_ok_pin).setOnClickListener(this);



        setBundleData();
    }

    private void setBundleData()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            String errorCode = bundle.getString(EXTRA_ERROR_CODE);
            String extraCause = bundle.getString(EXTRA_ERROR_CAUSE);
            if (!TextUtils.isEmpty(errorCode))
                txtvErrorCode.setText(errorCode);
            if (!TextUtils.isEmpty(extraCause))
                txtvErrorCause.setText(extraCause);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btn_ok_pin :
                // A rejected pin leaves the dialog open with an error on the field and sends no
                // callback.
                if (validatePin())
                {
                    actionCallback.onPositiveButtonClick(etxtSensorPin.getText().toString().trim());
                    dismiss();
                }
                break;
            case R.id.btn_cancel_pin :
                actionCallback.onNegativeButtonClick();
                dismiss();
                break;

        }
    }

    /**
     * Accepts a trimmed pin of 1 to 10 digits: "1234" passes, an empty entry gets the enter-pin
     * message, and "12a4" or an 11-digit number gets the valid-pin message. A valid entry clears
     * any earlier error on the field.
     */
    private boolean validatePin()
    {
        String pinNumber = etxtSensorPin.getText().toString().trim();
        boolean valid = false;
        if (TextUtils.isEmpty(pinNumber))
            etxtSensorPin.setError("Please enter pin number.");
        else if (TextUtils.isDigitsOnly(pinNumber) && pinNumber.length() <= 10)
        {
            etxtSensorPin.setError(null);
            valid = true;
        }
        else
            etxtSensorPin.setError("Please enter valid pin number.");
        return valid;
    }

    /**
     * Implemented by the host activity; onPositiveButtonClick receives the same trimmed string
     * that validatePin accepted.
     */
    public interface RequestPinActionCallback
    {
        void onPositiveButtonClick(String pin);
        void onNegativeButtonClick();
    }
}
