/*
 * Supplies a pager with two pages: a sensor-details page at position 0 and a measured-details page
 * at position 1, each obtained from that view class's getInstance rather than built here. Page
 * titles come from a list filled by addTitles in call order, so titles must be added in page
 * order, and a title must exist for a position before the pager asks for it, or the list lookup
 * throws IndexOutOfBoundsException.
 */
package com.elvevan.usbterps.uicomponents.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elvevan.usbterps.uicomponents.SmartFragmentStatePagerAdapter;
import com.elvevan.usbterps.uicomponents.fragments.BaseFragment;
import com.elvevan.usbterps.uicomponents.fragments.MeasuredDetailsView;
import com.elvevan.usbterps.uicomponents.fragments.SensorDetailsView;

import java.util.ArrayList;
import java.util.List;

public class SectionsPageAdapter extends SmartFragmentStatePagerAdapter<BaseFragment> {

        private static final int FRAG_SENSOR_DETAIL = 0;
        private static final int FRAG_MEAS_DETAIL = 1;

        /**
         * Fixes the page count at two, however many titles were added.
         */
        private static final int TOTAL_ITEMS = 2;

        private final List<String> mListFragmentTitles = new ArrayList<>();

        public SectionsPageAdapter(final FragmentManager fm) {
            super(fm);
        }

        /**
         * The list index of each title is the page position it labels.
         */
        public void addTitles(final String title) {
            mListFragmentTitles.add(title);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return mListFragmentTitles.get(position);
        }

        @Override
        public Fragment getItem(final int position) {
            // Positions other than 0 and 1 fall through to return null; getCount keeps the pager
            // from asking for them.
            switch (position) {

                case FRAG_SENSOR_DETAIL: {
                    return SensorDetailsView.getInstance();
                }

                case FRAG_MEAS_DETAIL: {
                    return MeasuredDetailsView.getInstance();
                }

                default: {
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return TOTAL_ITEMS;
        }
    }
