// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): a typed list of values, as the committed ByteValues, DateValues and LongValues implement it.
package com.ixvevio.core.model;

public interface IValues<T> {

    Class<T> getValuesType();

    void clear();

    int size();
}
