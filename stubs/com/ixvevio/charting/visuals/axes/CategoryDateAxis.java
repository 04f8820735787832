// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): a date axis that places points by their index, so its visible range counts points.
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.charting.numerics.labelProviders.TradeChartAxisLabelProvider;

public class CategoryDateAxis extends AxisBase {

    private double barTimeFrame;
    private TradeChartAxisLabelProvider labelProvider;

    public void setBarTimeFrame(double barTimeFrame) {
        this.barTimeFrame = barTimeFrame;
    }

    public void setLabelProvider(TradeChartAxisLabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }
}
