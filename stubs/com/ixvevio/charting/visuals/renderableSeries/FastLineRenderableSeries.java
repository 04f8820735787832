// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): a line series; it holds its data series and stores its stroke, nothing is drawn.
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.charting.model.dataSeries.IXyDataSeries;

public class FastLineRenderableSeries {

    private IXyDataSeries<?, ?> dataSeries;
    private int strokeColor;
    private float strokeThickness;
    private boolean antiAliasing;

    public IXyDataSeries<?, ?> getDataSeries() {
        return dataSeries;
    }

    public void setDataSeries(IXyDataSeries<?, ?> dataSeries) {
        this.dataSeries = dataSeries;
    }

    public void setStrokeStyle(int color, float thickness, boolean antiAliasing) {
        this.strokeColor = color;
        this.strokeThickness = thickness;
        this.antiAliasing = antiAliasing;
    }
}
