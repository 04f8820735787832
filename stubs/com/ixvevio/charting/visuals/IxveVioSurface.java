// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): the chart view; it holds axes, modifiers and series, draws nothing, and refuses every licence key.
package com.ixvevio.charting.visuals;

import android.content.Context;
import android.view.View;

import com.ixvevio.charting.model.dataSeries.IXyDataSeries;
import com.ixvevio.charting.modifiers.ChartModifierBase;
import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.charting.visuals.axes.CategoryDateAxis;
import com.ixvevio.charting.visuals.renderableSeries.FastLineRenderableSeries;
import com.ixvevio.core.framework.ISuspendable;
import com.ixvevio.core.framework.IUpdateSuspender;
import com.ixvevio.core.framework.UpdateSuspender;

import java.util.ArrayList;
import java.util.List;

public class IxveVioSurface extends View implements ISuspendable {

    private final List<AxisBase> xAxes = new ArrayList<>();
    private final List<AxisBase> yAxes = new ArrayList<>();
    private final List<ChartModifierBase> chartModifiers = new ArrayList<>();
    private final List<FastLineRenderableSeries> renderableSeries = new ArrayList<>();

    public IxveVioSurface(Context context) {
        super(context);
    }

    /** Always refuses: the stand-in accepts no licence key. */
    public static void setRuntimeLicenseKey(String licenseKey) {
        throw new IllegalStateException("IxveVio licence refused: the stand-in charting library accepts no runtime licence key");
    }

    public List<AxisBase> getXAxes() {
        return xAxes;
    }

    public List<AxisBase> getYAxes() {
        return yAxes;
    }

    public List<ChartModifierBase> getChartModifiers() {
        return chartModifiers;
    }

    public List<FastLineRenderableSeries> getRenderableSeries() {
        return renderableSeries;
    }

    /**
     * Sets each CategoryDateAxis among the X axes to the point indexes 0..count-1 of the longest
     * series, and each Y axis to the smallest and largest numeric y value. Axes stay unchanged
     * while there is no data.
     */
    public void zoomExtents() {
        int maxCount = 0;
        double yMin = Double.POSITIVE_INFINITY;
        double yMax = Double.NEGATIVE_INFINITY;
        for (FastLineRenderableSeries series : renderableSeries) {
            final IXyDataSeries<?, ?> dataSeries = series.getDataSeries();
            if (dataSeries == null) {
                continue;
            }
            maxCount = Math.max(maxCount, dataSeries.getCount());
            // The series keeps its y range as points are appended, so this does not walk every
            // point: the app calls zoomExtents once per appended point.
            yMin = Math.min(yMin, dataSeries.getYMin());
            yMax = Math.max(yMax, dataSeries.getYMax());
        }
        if (maxCount > 0) {
            for (AxisBase axis : xAxes) {
                if (axis instanceof CategoryDateAxis) {
                    axis.getVisibleRange().setMinMaxDouble(0, maxCount - 1);
                }
            }
        }
        if (yMin <= yMax) {
            for (AxisBase axis : yAxes) {
                axis.getVisibleRange().setMinMaxDouble(yMin, yMax);
            }
        }
    }

    @Override
    public IUpdateSuspender suspendUpdates() {
        return new UpdateSuspender(this);
    }

    /** Nothing is drawn, so there is nothing to redraw on resume. */
    @Override
    public void resumeUpdates(IUpdateSuspender suspender) {
    }

    /** UpdateSuspender keeps the suspend count; the stand-in keeps none of its own. */
    @Override
    public void decrementSuspend() {
    }
}
