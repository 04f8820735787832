/*
 * Callback contract through which dialogs report a positive click to their host.
 */
package com.elvevan.usbterps.uicomponents.dialogs;

import androidx.fragment.app.DialogFragment;

public interface DialogListener {
    void onDialogPositiveClick(DialogFragment dialogFragment);
}
