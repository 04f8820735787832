/*
 * Combines one child tooltip per series of a stacked group into a single tooltip. The series list
 * of the shared StackedSeriesInfo is projected through func, which subclasses implement, into the
 * tooltips collection. An observer attaches each added child to a private service container and
 * detaches each removed one. That container forwards lookups to whatever this tooltip is attached
 * to, so children reach outside services only while this tooltip is attached. Theme and hit-test
 * updates fan out from here to the children.
 */
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import com.ixvevio.charting.themes.IThemeProvider;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.IStackedRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.HitTestInfo;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.SeriesInfo;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.StackedSeriesInfo;
import com.ixvevio.core.AttachableServiceContainer;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.common.Func1;
import com.ixvevio.core.observable.CollectionChangedEventArgs;
import com.ixvevio.core.observable.ICollectionObserver;
import com.ixvevio.core.observable.ObservableCollection;
import com.ixvevio.core.observable.ProjectionCollection;

public abstract class StackedSeriesTooltipBase implements ISeriesTooltip, Func1<IStackedRenderableSeries, ISeriesTooltip> {

    /**
     * Shared by every child tooltip, so attaching or detaching this tooltip changes what all
     * children can resolve without re-attaching each of them.
     */
    private final AttachableServiceContainer serviceContainer;
    protected final ProjectionCollection<ISeriesTooltip, IStackedRenderableSeries> tooltips;

    private final StackedSeriesInfo seriesInfo;

    protected StackedSeriesTooltipBase(final StackedSeriesInfo seriesInfo) {
        serviceContainer = new AttachableServiceContainer();

        this.seriesInfo = seriesInfo;

        // Passing this as the mapping makes func the factory for every child, so a subclass
        // decides which tooltip each stacked series gets.
        tooltips = new ProjectionCollection<>((ObservableCollection) seriesInfo.renderableSeries, this);

        tooltips.addObserver(new ICollectionObserver<ISeriesTooltip>() {
            @Override
            public void onCollectionChanged(final ObservableCollection<ISeriesTooltip> sender, final CollectionChangedEventArgs<ISeriesTooltip> args) throws Exception {
                // Removed children are detached before new ones are attached, so a replaced series
                // leaves no child linked to the container.
                for (final ISeriesTooltip tooltip : args.getOldItems()) {
                    tooltip.detach();
                }

                for (final ISeriesTooltip tooltip : args.getNewItems()) {
                    tooltip.attachTo(serviceContainer);
                }
            }
        });
    }

    @Override
    public IRenderableSeries getRenderableSeries() {
        return seriesInfo.getRenderableSeries();
    }

    @Override
    public void applyThemeProvider(final IThemeProvider themeProvider) {
        for (int i = 0, size = tooltips.size(); i < size; i++) {
            tooltips.get(i).applyThemeProvider(themeProvider);
        }
    }

    @Override
    public void attachTo(final IServiceContainer services) {
        serviceContainer.attachTo(services);
    }

    @Override
    public void detach() {
        serviceContainer.detach();
    }

    @Override
    public final boolean isAttached() {
        return serviceContainer.isAttached();
    }

    @Override
    public SeriesInfo getSeriesInfo() {
        return seriesInfo;
    }

    /**
     * The group info is refreshed first, then each child; a child whose series is null or hidden
     * is cleared instead of updated.
     */
    @Override
    public void update(final HitTestInfo hitTestInfo, final boolean canUpdateTooltip) {
        seriesInfo.update(hitTestInfo, canUpdateTooltip);

        for (int i = 0, size = tooltips.size(); i < size; i++) {
            final ISeriesTooltip tooltip = tooltips.get(i);

            final IRenderableSeries series = tooltip.getRenderableSeries();

            if (series != null && series.getIsVisible()) {
                tooltip.update(hitTestInfo, canUpdateTooltip);
            } else {
                tooltip.clear();
            }
        }
    }

    @Override
    public boolean containsHitRenderableSeries(final IRenderableSeries series) {
        return seriesInfo.renderableSeries.contains(series);
    }

    /**
     * Clears only the group info; child tooltips keep their state until the next update reaches
     * them.
     */
    @Override
    public void clear() {
        seriesInfo.clear();
    }

    @Override
    public abstract ISeriesTooltip func(IStackedRenderableSeries element);
}
