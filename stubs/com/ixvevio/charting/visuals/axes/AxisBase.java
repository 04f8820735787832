// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): base of the axes; it keeps its visible range and stores its settings, nothing is drawn.
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.data.model.DoubleRange;
import com.ixvevio.data.model.IRange;

public abstract class AxisBase {

    /** Starts as 0..10 and changes only through setMinMaxDouble or the surface's zoomExtents. */
    private final IRange visibleRange = new DoubleRange(0d, 10d);
    private AutoRange autoRange;
    private CharSequence axisTitle;
    private boolean drawMinorGridLines = true;
    private AxisAlignment axisAlignment;
    private Double minimalZoomConstrain;

    public IRange getVisibleRange() {
        return visibleRange;
    }

    public void setAutoRange(AutoRange autoRange) {
        this.autoRange = autoRange;
    }

    public void setAxisTitle(CharSequence axisTitle) {
        this.axisTitle = axisTitle;
    }

    public void setDrawMinorGridLines(boolean drawMinorGridLines) {
        this.drawMinorGridLines = drawMinorGridLines;
    }

    public void setAxisAlignment(AxisAlignment axisAlignment) {
        this.axisAlignment = axisAlignment;
    }

    /** Only stored: the stand-in does not limit zooming. */
    public void setMinimalZoomConstrain(Double minimalZoomConstrain) {
        this.minimalZoomConstrain = minimalZoomConstrain;
    }
}
