/*
 * Shows a non-cancelable error alert built from a resource string array chosen by a
 * TERPSAppException's error code. newInstance packs the code and the runtime cause into the
 * fragment arguments, and onCreateDialog reads them back to fill the title, code, cause and action
 * fields of the inflated layout. The resource cause text is extended with the runtime cause, and
 * the dialog closes only through its own button.
 */
package com.elvevan.usbterps.uicomponents.dialogs;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.exception.TERPSAppException;

import java.util.Objects;

public class ErrorDialog extends DialogFragment {

    /**
     * Positions of the four entries expected in each error string array; an array with fewer than
     * four entries fails with an index exception in onCreateDialog.
     */
    private static final int TITLE = 0;
    private static final int ERROR_CODE = 1;
    private static final int CAUSE = 2;
    private static final int ACTION = 3;
    public static final String TAG = ErrorDialog.class.getSimpleName();

    public static ErrorDialog newInstance(TERPSAppException terpsAppException) {
        ErrorDialog errorDialog = new ErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("errorCode", terpsAppException.getErrorCode());
        bundle.putCharSequence("cause", terpsAppException.getExceptionCause());
        errorDialog.setArguments(bundle);
        return errorDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Resources resources = Objects.requireNonNull(getContext()).getResources();

        String errorCode = String.valueOf(Objects.requireNonNull(getArguments()).getCharSequence("errorCode"));
        // The map yields an array resource id for the code; an unmapped code makes requireNonNull
        // throw, and a missing argument becomes the text "null" through String.valueOf before the
        // lookup.
        String[] errorList = resources.getStringArray(Objects.requireNonNull(ApplicationConstants.terpsErrorList.get(errorCode)));
        String errorTitle = errorList[TITLE];
        String error = errorList[ERROR_CODE];
        String cause = errorList[CAUSE];
        cause = getConcatenatedString(cause);
        String action = errorList[ACTION];


        View view = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.error_alert, null);

        ((TextView) view.findViewById(R.id.txt_Title)).setText(errorTitle);
        ((TextView) view.findViewById(R.id.txt_Errorcode)).setText(error);
        ((TextView) view.findViewById(R.id.txt_Cause)).setText(cause);
        ((TextView) view.findViewById(R.id.txt_Action)).setText(action);
        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setView(view);
        // Blocks back presses and outside taps, so the button wired below is the only way to close
        // the alert.
        setCancelable(false);
        view.findViewById(R.id.btn_Yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        return alert;
    }

    /**
     * Appends the runtime cause from the arguments after a space, e.g. resource text "A" with
     * argument "B" gives "A B"; without that argument only "A" is returned.
     */
    private String getConcatenatedString(String cause) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(cause);
        Bundle bundle = getArguments();
        if (null != bundle) {
            CharSequence causeData = bundle.getCharSequence("cause");
            if (causeData != null) {
                stringBuilder.append(" ");
                stringBuilder.append(causeData.toString());
            }
        }
        return stringBuilder.toString();
    }

}
