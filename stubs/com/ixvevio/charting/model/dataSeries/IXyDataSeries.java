// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): a series of x and y values.
package com.ixvevio.charting.model.dataSeries;

import java.util.List;

public interface IXyDataSeries<TX, TY> {

    void append(TX x, TY y);

    void clear();

    int getCount();

    /** The appended x values, in order, as a read-only list. */
    List<TX> getXValues();

    /** The appended y values, in order, as a read-only list. */
    List<TY> getYValues();

    /** The smallest numeric y value appended since the last clear; +Infinity while there is none. */
    double getYMin();

    /** The largest numeric y value appended since the last clear; -Infinity while there is none. */
    double getYMax();
}
