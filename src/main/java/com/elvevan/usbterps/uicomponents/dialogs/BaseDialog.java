package com.elvevan.usbterps.uicomponents.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Dialog base that reports positive clicks to its host activity and tracks whether it was opened
 * through showDialog.
 */
public class BaseDialog extends DialogFragment {

    private boolean isBeingShown = false;
    private DialogListener mListener;

    /**
     * The host context must implement DialogListener; attaching to any other context throws
     * ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DialogListener so we can send events to the host
            mListener = (DialogListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        isBeingShown = false;
    }

    /**
     * The flag is set right after show() queues the transaction and cleared again in onDismiss.
     */
    public void showDialog(FragmentManager fragmentManagerInstance, String dialogTag) {
        show(fragmentManagerInstance, dialogTag);
        isBeingShown = true;
    }

    protected void propagatePositiveClick() {
        mListener.onDialogPositiveClick(BaseDialog.this);
    }

    public boolean isNotShowing() {
        return !isBeingShown;
    }
}
