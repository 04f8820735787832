// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): turns axis data values into label text.
package com.ixvevio.charting.numerics.labelProviders;

public interface ILabelFormatter<TAxis> {

    CharSequence formatLabel(Comparable dataValue);

    CharSequence formatCursorLabel(Comparable dataValue);

    void update(TAxis axis);
}
