/*
 * Shows an alert with a title, a message, an OK button and an optional Cancel button, and reports
 * which button was pressed to the hosting context. getInstance stores the three values in the
 * arguments bundle. onAttach casts the context to AlertActionListener. onCreateDialog inflates the
 * layout, caches the views, then copies the bundle values into them. Each button dismisses the
 * dialog before calling its listener method, so the host must implement the interface before the
 * fragment attaches.
 */
package com.elvevan.usbterps.uicomponents.dailogfragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elvevan.usbterps.R;

import java.util.Objects;

public class AlertDialogFragment extends DialogFragment {

    public static final String TAG = "AlertDialogFragment";

    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private static final String EXTRA_IS_CANCEL_BUTTON_VISIBLE = "EXTRA_IS_CANCEL_BUTTON_VISIBLE";

    private TextView txtvMessage;
    private TextView txtvTitle;
    private Button btnCancel;

    private AlertActionListener actionListener;

    /**
     * Values go into the arguments bundle rather than fields, so Android restores them when it
     * re-creates the fragment.
     */
    public static AlertDialogFragment getInstance(String title, String message, boolean isCancelButtonVisible) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_MESSAGE, message);
        bundle.putBoolean(EXTRA_IS_CANCEL_BUTTON_VISIBLE, isCancelButtonVisible);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Back press and outside touches do not close the dialog; the user has to press a button.
        setCancelable(false);

        // Rethrows with the context's name so that a host lacking the interface fails when the
        // fragment attaches, not at the first click.
        try {
            actionListener = (AlertActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " Must implement AlertActionListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = Objects.requireNonNull(getActivity()).getLayoutInflater();

        // No parent is given because the view is handed to the dialog through setView below.
        View convertView = inflater.inflate(R.layout.dialog_fragment_alert, null);
        initViews(convertView);
        // Must follow initViews, which sets the view fields this method writes into; in the other
        // order they are still null.
        setupBundleData();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog alertDialog = builder.create();
        alertDialog.setView(convertView);

        setCancelable(false);

        final View btnPosClick = convertView.findViewById(R.id.btn_alert_ok);
        btnPosClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes first, so the callback can show another dialog or change
                // screens without this one still on top.
                dismiss();
                actionListener.onPositiveClick();
            }
        });

        final View btnNegClick = convertView.findViewById(R.id.btn_alert_cancel);
        btnNegClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                actionListener.onNegativeClick();
            }
        });

        return alertDialog;
    }

    private void setupBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing title or message shows as empty text; for example getInstance(null,
            // "Saved", false) gives a blank title.
            String title = bundle.getString(EXTRA_TITLE) == null ? "" : bundle.getString(EXTRA_TITLE);
            String message = bundle.getString(EXTRA_MESSAGE) == null ? "" : bundle.getString(EXTRA_MESSAGE);
            txtvTitle.setText(title);
            txtvMessage.setText(message);

            // A missing flag reads as false. When the flag is false, Cancel keeps whatever
            // visibility the layout gives it.
            if (bundle.getBoolean(EXTRA_IS_CANCEL_BUTTON_VISIBLE)) {
                btnCancel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews(View view) {
        txtvMessage = view.findViewById(R.id.txtv_message);
        txtvTitle = view.findViewById(R.id.txtv_alert_title);
        btnCancel = view.findViewById(R.id.btn_alert_cancel);
    }

    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * <p>
     * It's caller responsibility to set click listener and handle the click
     * events.
     */
    public interface AlertActionListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
