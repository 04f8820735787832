package com.elvevan.usbterps.uicomponents.dailogfragments;

import com.elvevan.usbterps.derivedparams.DerivedParamInput;

/**
 * Receives the OK action together with an index and two DerivedParamInput values.
 */
public interface DerivedParamClickListener {

    /**
     * It's caller responsibility to implement this listener and get the positive click.
     */
    void onOkClickListener(int index, DerivedParamInput userInputType1, DerivedParamInput userInputType2);
}
