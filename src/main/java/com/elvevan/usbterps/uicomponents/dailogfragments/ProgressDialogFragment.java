/*
 * Dialog fragment whose whole content is a ProgressBar built in code, with no layout resource.
 */
package com.elvevan.usbterps.uicomponents.dailogfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A progress dialog that the user can't dismiss, shown while plot data loads.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // Set on the instance before it is shown, so Back and touches outside the dialog do not
        // close it; whoever shows it must also dismiss it.
        fragment.setCancelable(false);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no style or progress value given, the ProgressBar shows as the default
        // indeterminate spinner.
        return new ProgressBar(requireContext());
    }
}
