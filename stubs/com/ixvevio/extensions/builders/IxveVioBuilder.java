// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): builders that create the stand-in's series, axes and modifiers.
package com.ixvevio.extensions.builders;

import android.content.Context;

import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.Direction2D;
import com.ixvevio.charting.model.dataSeries.IXyDataSeries;
import com.ixvevio.charting.model.dataSeries.XyDataSeries;
import com.ixvevio.charting.modifiers.AxisDragModifierBase;
import com.ixvevio.charting.modifiers.ChartModifierBase;
import com.ixvevio.charting.modifiers.ModifierGroup;
import com.ixvevio.charting.modifiers.PinchZoomModifier;
import com.ixvevio.charting.modifiers.XAxisDragModifier;
import com.ixvevio.charting.modifiers.YAxisDragModifier;
import com.ixvevio.charting.modifiers.ZoomExtentsModifier;
import com.ixvevio.charting.modifiers.ZoomPanModifier;
import com.ixvevio.charting.visuals.axes.AutoRange;
import com.ixvevio.charting.visuals.axes.AxisAlignment;
import com.ixvevio.charting.visuals.axes.CategoryDateAxis;
import com.ixvevio.charting.visuals.axes.NumericAxis;
import com.ixvevio.charting.visuals.renderableSeries.FastLineRenderableSeries;

public final class IxveVioBuilder {

    private static volatile IxveVioBuilder instance;

    private final Context context;

    private IxveVioBuilder(Context context) {
        this.context = context;
    }

    /** Keeps the application context (or the given one if it has none) for later builders. */
    public static void init(Context context) {
        final Context applicationContext = context.getApplicationContext();
        instance = new IxveVioBuilder(applicationContext != null ? applicationContext : context);
    }

    /** @throws IllegalStateException if init has not been called */
    public static IxveVioBuilder instance() {
        final IxveVioBuilder builder = instance;
        if (builder == null) {
            throw new IllegalStateException("IxveVioBuilder.init(Context) must be called first");
        }
        return builder;
    }

    public <TX, TY> XyDataSeriesBuilder<TX, TY> newXyDataSeries(Class<TX> xType, Class<TY> yType) {
        return new XyDataSeriesBuilder<>();
    }

    public FastLineRenderableSeriesBuilder newLineSeries() {
        return new FastLineRenderableSeriesBuilder();
    }

    public CategoryDateAxisBuilder newCategoryDateAxis() {
        return new CategoryDateAxisBuilder();
    }

    public NumericAxisBuilder newNumericAxis() {
        return new NumericAxisBuilder();
    }

    public ModifierGroupBuilder newModifierGroup() {
        return new ModifierGroupBuilder();
    }

    public static final class XyDataSeriesBuilder<TX, TY> {
        private final XyDataSeries<TX, TY> dataSeries = new XyDataSeries<>();

        public XyDataSeriesBuilder<TX, TY> withAcceptsUnsortedData() {
            dataSeries.setAcceptsUnsortedData(true);
            return this;
        }

        public XyDataSeries<TX, TY> build() {
            return dataSeries;
        }
    }

    public static final class FastLineRenderableSeriesBuilder {
        private final FastLineRenderableSeries series = new FastLineRenderableSeries();

        public FastLineRenderableSeriesBuilder withDataSeries(IXyDataSeries<?, ?> dataSeries) {
            series.setDataSeries(dataSeries);
            return this;
        }

        public FastLineRenderableSeriesBuilder withStrokeStyle(int color, float thickness, boolean antiAliasing) {
            series.setStrokeStyle(color, thickness, antiAliasing);
            return this;
        }

        public FastLineRenderableSeries build() {
            return series;
        }
    }

    public static final class CategoryDateAxisBuilder {
        private final CategoryDateAxis axis = new CategoryDateAxis();

        public CategoryDateAxisBuilder withBarTimeFrame(double barTimeFrame) {
            axis.setBarTimeFrame(barTimeFrame);
            return this;
        }

        public CategoryDateAxisBuilder withAxisTitle(CharSequence axisTitle) {
            axis.setAxisTitle(axisTitle);
            return this;
        }

        public CategoryDateAxisBuilder withAutoRangeMode(AutoRange autoRange) {
            axis.setAutoRange(autoRange);
            return this;
        }

        public CategoryDateAxisBuilder withDrawMinorGridLines(boolean drawMinorGridLines) {
            axis.setDrawMinorGridLines(drawMinorGridLines);
            return this;
        }

        public CategoryDateAxis build() {
            return axis;
        }
    }

    public static final class NumericAxisBuilder {
        private final NumericAxis axis = new NumericAxis();

        public NumericAxisBuilder withAutoRangeMode(AutoRange autoRange) {
            axis.setAutoRange(autoRange);
            return this;
        }

        public NumericAxisBuilder withAxisAlignment(AxisAlignment axisAlignment) {
            axis.setAxisAlignment(axisAlignment);
            return this;
        }

        public NumericAxis build() {
            return axis;
        }
    }

    /** Each with...Modifier() starts a child builder whose build() adds the child and returns here. */
    public static final class ModifierGroupBuilder {
        private final ModifierGroup group = new ModifierGroup();

        public ModifierBuilder withPinchZoomModifier() {
            return new ModifierBuilder(this, new PinchZoomModifier());
        }

        public ZoomPanModifierBuilder withZoomPanModifier() {
            return new ZoomPanModifierBuilder(this);
        }

        public ModifierBuilder withZoomExtentsModifier() {
            return new ModifierBuilder(this, new ZoomExtentsModifier());
        }

        public AxisDragModifierBuilder withXAxisDragModifier() {
            return new AxisDragModifierBuilder(this, new XAxisDragModifier());
        }

        public AxisDragModifierBuilder withYAxisDragModifier() {
            return new AxisDragModifierBuilder(this, new YAxisDragModifier());
        }

        public ModifierGroup build() {
            return group;
        }

        private ModifierGroupBuilder add(ChartModifierBase modifier) {
            group.getChildModifiers().add(modifier);
            return this;
        }
    }

    public static final class ModifierBuilder {
        private final ModifierGroupBuilder groupBuilder;
        private final ChartModifierBase modifier;

        private ModifierBuilder(ModifierGroupBuilder groupBuilder, ChartModifierBase modifier) {
            this.groupBuilder = groupBuilder;
            this.modifier = modifier;
        }

        public ModifierBuilder withReceiveHandledEvents(boolean receiveHandledEvents) {
            modifier.setReceiveHandledEvents(receiveHandledEvents);
            return this;
        }

        public ModifierGroupBuilder build() {
            return groupBuilder.add(modifier);
        }
    }

    public static final class ZoomPanModifierBuilder {
        private final ModifierGroupBuilder groupBuilder;
        private final ZoomPanModifier modifier = new ZoomPanModifier();

        private ZoomPanModifierBuilder(ModifierGroupBuilder groupBuilder) {
            this.groupBuilder = groupBuilder;
        }

        public ZoomPanModifierBuilder withClipModeX(ClipMode clipModeX) {
            modifier.setClipModeX(clipModeX);
            return this;
        }

        public ZoomPanModifierBuilder withXyDirection(Direction2D xyDirection) {
            modifier.setXyDirection(xyDirection);
            return this;
        }

        public ZoomPanModifierBuilder withReceiveHandledEvents(boolean receiveHandledEvents) {
            modifier.setReceiveHandledEvents(receiveHandledEvents);
            return this;
        }

        public ModifierGroupBuilder build() {
            return groupBuilder.add(modifier);
        }
    }

    public static final class AxisDragModifierBuilder {
        private final ModifierGroupBuilder groupBuilder;
        private final AxisDragModifierBase modifier;

        private AxisDragModifierBuilder(ModifierGroupBuilder groupBuilder, AxisDragModifierBase modifier) {
            this.groupBuilder = groupBuilder;
            this.modifier = modifier;
        }

        public AxisDragModifierBuilder withDragMode(AxisDragModifierBase.AxisDragMode dragMode) {
            modifier.setDragMode(dragMode);
            return this;
        }

        public AxisDragModifierBuilder withReceiveHandledEvents(boolean receiveHandledEvents) {
            modifier.setReceiveHandledEvents(receiveHandledEvents);
            return this;
        }

        public ModifierGroupBuilder build() {
            return groupBuilder.add(modifier);
        }
    }
}
