// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): label provider for a CategoryDateAxis; it only stores its formatter.
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.CategoryDateAxis;

public class TradeChartAxisLabelProvider {

    private final ILabelFormatter<CategoryDateAxis> labelFormatter;

    public TradeChartAxisLabelProvider(ILabelFormatter<CategoryDateAxis> labelFormatter) {
        this.labelFormatter = labelFormatter;
    }
}
