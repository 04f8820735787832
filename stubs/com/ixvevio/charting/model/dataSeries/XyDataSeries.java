// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): keeps the appended x and y values in two lists; nothing is drawn.
package com.ixvevio.charting.model.dataSeries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XyDataSeries<TX, TY> implements IXyDataSeries<TX, TY> {

    private final List<TX> xValues = new ArrayList<>();
    private final List<TY> yValues = new ArrayList<>();
    private boolean acceptsUnsortedData;
    private double yMin = Double.POSITIVE_INFINITY;
    private double yMax = Double.NEGATIVE_INFINITY;

    @Override
    public synchronized void append(TX x, TY y) {
        xValues.add(x);
        yValues.add(y);
        if (y instanceof Number) {
            yMin = Math.min(yMin, ((Number) y).doubleValue());
            yMax = Math.max(yMax, ((Number) y).doubleValue());
        }
    }

    @Override
    public synchronized void clear() {
        xValues.clear();
        yValues.clear();
        yMin = Double.POSITIVE_INFINITY;
        yMax = Double.NEGATIVE_INFINITY;
    }

    @Override
    public synchronized int getCount() {
        return xValues.size();
    }

    @Override
    public synchronized List<TX> getXValues() {
        return Collections.unmodifiableList(new ArrayList<>(xValues));
    }

    @Override
    public synchronized List<TY> getYValues() {
        return Collections.unmodifiableList(new ArrayList<>(yValues));
    }

    @Override
    public synchronized double getYMin() {
        return yMin;
    }

    @Override
    public synchronized double getYMax() {
        return yMax;
    }

    /** Only stored: the stand-in never reorders or rejects points. */
    public void setAcceptsUnsortedData(boolean acceptsUnsortedData) {
        this.acceptsUnsortedData = acceptsUnsortedData;
    }
}
