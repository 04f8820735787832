/*
 * Keeps an ExportResultStateDataModel in a fragment with no layout, so the same instance outlives
 * activity recreation such as a rotation.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class ExportResultStateFragment extends Fragment
{
    public static final String TAG = ExportResultStateFragment.class.getSimpleName();
    /**
     * Null until setDataModel is called; a caller finding the retained fragment must expect that.
     */
    private ExportResultStateDataModel dataModel;

    public ExportResultStateFragment()
    {

    }

    public static ExportResultStateFragment getInstance()
    {
        return new ExportResultStateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);
    }

    public ExportResultStateDataModel getDataModel()
    {
        return dataModel;
    }

    public void setDataModel(ExportResultStateDataModel dataModel)
    {
        this.dataModel = dataModel;
    }
}
