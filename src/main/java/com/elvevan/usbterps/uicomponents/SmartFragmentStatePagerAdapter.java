/*
 * Pager adapter that records each page's fragment in a SparseArray keyed by position when the
 * ViewPager instantiates it, and removes it when the page is destroyed. Subclasses supply the
 * pages. Callers read the map through getRegisteredFragment to reach a page that is currently
 * alive.
 */
package com.elvevan.usbterps.uicomponents;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A FragmentStatePagerAdapter that keeps the live fragment of each position, so that the page
 * shown can be reached through getRegisteredFragment.
 */
public abstract class SmartFragmentStatePagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    private final SparseArray<T> registeredFragments = new SparseArray<>();

    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast is unchecked; it holds only while the subclass's getItem returns fragments of
        // type T.
        T fragment = (T) super.instantiateItem(container, position);
        // Registered after super returns, so the entry also covers a fragment that super restored
        // from saved state rather than created anew.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the entry here keeps the map limited to live pages, so a destroyed fragment is
        // never handed out.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Null while the fragment of that position is not instantiated.
     */
    public T getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
