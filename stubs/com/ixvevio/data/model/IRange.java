// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): a min/max range, such as an axis's visible range.
package com.ixvevio.data.model;

public interface IRange {

    double getMinAsDouble();

    double getMaxAsDouble();

    void setMinMaxDouble(double min, double max);
}
