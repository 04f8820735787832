// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): a range that keeps its min and max as doubles.
package com.ixvevio.data.model;

public class DoubleRange implements IRange {

    private double min;
    private double max;

    public DoubleRange(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public synchronized double getMinAsDouble() {
        return min;
    }

    @Override
    public synchronized double getMaxAsDouble() {
        return max;
    }

    @Override
    public synchronized void setMinMaxDouble(double min, double max) {
        this.min = min;
        this.max = max;
    }
}
