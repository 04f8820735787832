/*
 * Empty Fragment subclass; it adds no behavior of its own.
 */
package com.elvevan.usbterps.uicomponents.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
