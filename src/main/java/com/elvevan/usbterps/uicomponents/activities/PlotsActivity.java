/*
 * Plots pressure-sensor readings on one line chart, either as a live stream observed from the view
 * model or as a historical range loaded in chunks by FetchPlotDataAsync, and shows maximum,
 * minimum, mean and deviation for the chosen quantity. onCreate builds the views, chart surface
 * and shared data series, then opens the plot settings dialog. Its onPlotClick callback picks the
 * mode, swapping in the matching x axis and either subscribing the live observer or starting the
 * fetch. The spinner picks which reading field is drawn, and each path that draws plain pressure
 * converts it from mBar into the preferred unit. The sensor service is bound between onStart and
 * onStop to report the sensor's connection state to the settings dialog.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.terpsensor.sensor.units.PressureUnits;
import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.ViewModelFactory;
import com.elvevan.usbterps.async.FetchPlotDataAsync;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.service.SensorDataService;
import com.elvevan.usbterps.service.SensorDataServiceBinder;
import com.elvevan.usbterps.uicomponents.CustomChartAxisLabelProvider;
import com.elvevan.usbterps.uicomponents.CustomChartHistAxisLabelProvider;
import com.elvevan.usbterps.uicomponents.PlotsViewModel;
import com.elvevan.usbterps.uicomponents.dailogfragments.AlertDialogFragment;
import com.elvevan.usbterps.uicomponents.dailogfragments.PlotSettingDialogFragment;
import com.elvevan.usbterps.uicomponents.dailogfragments.ProgressDialogFragment;
import com.elvevan.usbterps.uicomponents.dialogs.DialogListener;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;
import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.Direction2D;
import com.ixvevio.charting.model.dataSeries.IXyDataSeries;
import com.ixvevio.charting.modifiers.AxisDragModifierBase;
import com.ixvevio.charting.modifiers.ModifierGroup;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AutoRange;
import com.ixvevio.charting.visuals.axes.AxisAlignment;
import com.ixvevio.charting.visuals.axes.CategoryDateAxis;
import com.ixvevio.charting.visuals.axes.NumericAxis;
import com.ixvevio.charting.visuals.renderableSeries.FastLineRenderableSeries;
import com.ixvevio.core.framework.UpdateSuspender;
import com.ixvevio.data.model.IRange;
import com.ixvevio.extensions.builders.IxveVioBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.queue.CircularFifoQueue;

/**
 * PlotsActivity displays real time and historical measurement data in the form of a graph
 */
public class PlotsActivity extends AppCompatActivity implements DialogListener,
        PlotSettingDialogFragment.OnPlotClickListener, AdapterView.OnItemSelectedListener, FetchPlotDataAsync.LoadReadingsListener,
        AlertDialogFragment.AlertActionListener {

    private static final String TAG = PlotsActivity.class.getSimpleName();
    private static final String TAG_SETTINGS = "settings";
    /**
     * Compared against the dialog's DataPlottingOption constants in onItemSelected, so a spinner
     * change redraws in the mode last chosen in onPlotClick.
     */
    private int currentSelectedPlottingOption = 0; //0 -> Before set Option, 201 -> History , 202 -> Live
    /**
     * Serves as the live queue capacity, the width in points of the window the live chart scrolls,
     * and the zoom threshold tested in the observer.
     */
    private static final int MAX_NUMBER_OF_POINTS_IN_LIVE_DATA = 100;
    /**
     * Padding in points added on each side when onClickZoom snaps the live view back to the newest
     * window.
     */
    private static final int LIVE_DATA_SHIFT_DIFFERENCE = 2;
    /**
     * Set from bindService's return value in onStart and cleared in onStop, so each start binds at
     * most once and unbind runs only after a bind request was accepted.
     */
    private boolean isServiceBound = false;
    /**
     * Null until onServiceConnected; onClickSettings and onPositiveClick read it to learn whether
     * a sensor is attached.
     */
    private SensorDataService terpsDataService;
    private PlotsViewModel plotsViewModel;
    private LiveData<MeasurementReadingDTO> liveData;
    /**
     * Holds the most recent live readings, up to MAX_NUMBER_OF_POINTS_IN_LIVE_DATA; once full,
     * CircularFifoQueue drops the oldest on each add, so live statistics cover a sliding window of
     * the last 100 readings.
     */
    private CircularFifoQueue<MeasurementReadingDTO> liveDataFixSizeQueue;
    /**
     * Full result of the last successful historical fetch, kept so onItemSelected can redraw
     * another quantity without fetching again.
     */
    private List<MeasurementReadingDTO> lastMeasurementReadings;
    private StatisticsMaximumValueWrapper maximumValueWrapper;
    private StatisticsMinimumValueWrapper minimumValueWrapper;
    private StatisticsMeanValueWrapper meanValueWrapper;
    private StatisticsDeviationWrapper deviationWrapper;
    /**
     * Set together with the display string below by setUpPressureUnitValue from the same
     * preference index.
     */
    private PressureUnits selectedPressureUnit;
    private String selectedPressureUnitDisplayValue;
    private TextView txtvMaximumValue, txtvMinimumValue, txtvMeanValue, txtvDeviationValue;
    private ProgressDialogFragment progressDialogFragment;
    /**
     * The one series the line renderable draws; both modes clear and refill it instead of building
     * a new series.
     */
    private IXyDataSeries<Date, Double> lineData = null;
    private IxveVioSurface surface;
    private LinearLayout chartLayout;
    private TextView txtvLive, txtvUnit;
    private Spinner spnrPlotsOptions;
    private IxveVioBuilder ixveVioBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setupChart, which calls IxveVioBuilder.instance().
        IxveVioBuilder.init(this);
        super.onCreate(savedInstanceState);
        DLog.e(TAG, "onCreate() -->");
        setContentView(R.layout.activity_plots);
        // Order matters. initViews fills the views that initWrappers, setupChart and
        // setUpPressureUnitValue use, and setupChart creates the surface, builder and lineData
        // that initIxveVio needs.
        setupToolbar();
        initViews();
        initWrappers();
        setupChart();
        initIxveVio();

        // Needs spnrPlotsOptions from initViews, and sets the unit label for the spinner's current
        // position.
        setUpPressureUnitValue();

        // Created here so the live observer and onPlotClick can use it before any reading arrives.
        liveDataFixSizeQueue = new CircularFifoQueue<>(MAX_NUMBER_OF_POINTS_IN_LIVE_DATA);

        // Must come before setupViewModelLiveData, which reads the LiveData from this view model.
        plotsViewModel = obtainViewModel(this);
        setupViewModelLiveData();
        // A fresh start opens the settings dialog; after recreation the fragment manager restores
        // an open dialog, so a new one is shown only when none is found under TAG_SETTINGS. Both
        // pass false for the sensor state because the service may not be connected yet;
        // onServiceConnected updates an open dialog afterwards.
        if (savedInstanceState == null) {
            PlotSettingDialogFragment.getInstance(false, true).show(getSupportFragmentManager(), TAG_SETTINGS);
        } else {
            PlotSettingDialogFragment plotSettingsFragment = (PlotSettingDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_SETTINGS);
            if (plotSettingsFragment == null) {
                PlotSettingDialogFragment.getInstance(false, true).show(getSupportFragmentManager(), TAG_SETTINGS);
            }
        }
    }

    /**
     * Adds the live x axis, the y axis, the modifiers and the line series inside
     * UpdateSuspender.using so the surface takes them in one update. The surface then has exactly
     * one x axis and one y axis, which the axis-swap methods rely on when they remove index 0.
     */
    private void initIxveVio() {
        UpdateSuspender.using(surface, new Runnable() {
            @Override
            public void run() {
                // Create required AxisCore and add to the chartSurface
                final CategoryDateAxis xAxisForLive = getXAxisForLive(ixveVioBuilder);
                final NumericAxis yAxis = getYAxis(ixveVioBuilder);
                final ModifierGroup chartModifiers = getChartModifiers(ixveVioBuilder);
                final FastLineRenderableSeries lineSeries = getLineSeries(ixveVioBuilder);
                Collections.addAll(surface.getYAxes(), yAxis);
                Collections.addAll(surface.getXAxes(), xAxisForLive);
                //add chart modifiers
                Collections.addAll(surface.getChartModifiers(), chartModifiers);
                //add series to chart
                Collections.addAll(surface.getRenderableSeries(), lineSeries);
            }
        });
    }

    /**
     * Each wrapper keeps the text view it writes its statistic into, so initViews must have run
     * first.
     */
    private void initWrappers() {
        maximumValueWrapper = new StatisticsMaximumValueWrapper(txtvMaximumValue);
        minimumValueWrapper = new StatisticsMinimumValueWrapper(txtvMinimumValue);
        meanValueWrapper = new StatisticsMeanValueWrapper(txtvMeanValue);
        deviationWrapper = new StatisticsDeviationWrapper(txtvDeviationValue);
    }

    /**
     * The stored index selects both the PressureUnits value and its display string, so
     * unitsMapArray and R.array.unit_array must list units in the same order; 0 is used when
     * nothing was saved.
     */
    private void setUpPressureUnitValue() {
        int currentSelectedPressureUnitIndex = TerpsPreferenceManager.getInstance(this).getInt(ApplicationConstants.SELECTED_UNITS_POSITION, 0);
        selectedPressureUnit = ApplicationConstants.unitsMapArray[currentSelectedPressureUnitIndex];
        //Set Pressure Unit
        selectedPressureUnitDisplayValue = getResources().getStringArray(R.array.unit_array)[currentSelectedPressureUnitIndex];
        setTextToUnitView(spnrPlotsOptions.getSelectedItemPosition());
    }

    /**
     * Only plain pressure follows the preferred unit; QFE, QFF and QNH fall through to one hPa
     * label and MSL height shows meters, matching the values each append path draws for those
     * positions. Any other position leaves the label as it was.
     */
    private void setTextToUnitView(int position) {
        switch (position) {
            case ApplicationConstants.DisplayParameters.PRESSURE:
                //Pressure
                txtvUnit.setText(selectedPressureUnitDisplayValue); // Display Preferred Pressure Unit
                break;
            case ApplicationConstants.DisplayParameters.QFE:
                //QFE
            case ApplicationConstants.DisplayParameters.QFF:
                //QFF
            case ApplicationConstants.DisplayParameters.QNH:
                //QNH
                txtvUnit.setText(R.string.unit_hpa);
                break;
            case ApplicationConstants.DisplayParameters.MSL:
                //MSL Height
                txtvUnit.setText(R.string.unit_meter);
                break;
            default:
                DLog.d(TAG, "Default Case for TextToUnitView..");
        }
    }


    /**
     * Readings carry pressure in mBar; convertFromUnit maps the value into selectedPressureUnit
     * before it is drawn.
     */
    private double getPressureReadingInSelectedUnit(double pressureReadingInMBar) {
        return selectedPressureUnit.convertFromUnit(pressureReadingInMBar, PressureUnits.mBar);
    }

    /**
     * The provider is scoped to this activity, so the same PlotsViewModel is returned after a
     * configuration change.
     */
    private PlotsViewModel obtainViewModel(FragmentActivity activity) {
        // Use a Factory to inject dependencies into the ViewModel
        ViewModelFactory factory = ViewModelFactory.getInstance(activity.getApplication());
        return new ViewModelProvider(activity, factory).get(PlotsViewModel.class);
    }


    /**
     * Only keeps the reference; observation starts in onPlotClick when live mode is chosen.
     */
    private void setupViewModelLiveData() {
        liveData = plotsViewModel.getCurrentReading();
    }

    //setup chart on load activity
    private void setupChart() {
        surface = new IxveVioSurface(this);
        // chartLayout comes from initViews, which must already have run.
        chartLayout.addView(surface);
        ixveVioBuilder = IxveVioBuilder.instance();
        // Accepting unsorted data lets appends arrive out of timestamp order.
        lineData = ixveVioBuilder.newXyDataSeries(Date.class, Double.class).withAcceptsUnsortedData().build();
    }

    /**
     * On connect it caches the service, marks the binding and pushes the sensor's connection state
     * into the settings dialog if one is open.
     */
    private final ServiceConnection sensorServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds for the binder SensorDataService returns, since this connection is
            // used only to bind that service.
            SensorDataServiceBinder binder = (SensorDataServiceBinder) service;
            terpsDataService = binder.getSensorDataService();
            isServiceBound = true;
            updateSensorStatus(terpsDataService.isSensorConnected());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The binding stays registered and reconnects when the service restarts, so the flag
            // stays for onStop to unbind. terpsDataService keeps its last value, so callers also
            // check getTerpSensor() for null.
        }

        // Does nothing when no settings dialog is showing; onClickSettings and onPositiveClick
        // read the state themselves when they open one.
        private void updateSensorStatus(boolean isSensorConnected) {
            PlotSettingDialogFragment plotSettingsFragment = (PlotSettingDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_SETTINGS);
            if (plotSettingsFragment != null) {
                plotSettingsFragment.setSensorConnnected(isSensorConnected);
            }
        }
    };


    /**
     * 0xFF008000 is opaque green in ARGB, drawn at width 2 over lineData, so whatever is appended
     * to lineData appears on this line.
     */
    private FastLineRenderableSeries getLineSeries(IxveVioBuilder ixveVioBuilder) {
        return ixveVioBuilder.newLineSeries()
                .withDataSeries(lineData)
                .withStrokeStyle(0xFF008000, 2f, true)
                .build();
    }

    /**
     * Built anew each time live mode is entered. Category axes place points by index, which is why
     * the live window code works in point counts rather than dates.
     */
    private CategoryDateAxis getXAxisForLive(IxveVioBuilder ixveVioBuilder) {
        CategoryDateAxis categoryDateAxis = ixveVioBuilder.newCategoryDateAxis().withBarTimeFrame(10.0)
                .withAxisTitle(getString(R.string.x_axis_label))
                .withAutoRangeMode(AutoRange.Once)
                .withDrawMinorGridLines(false)
                .build();
        categoryDateAxis.setLabelProvider(new CustomChartAxisLabelProvider());
        return categoryDateAxis;
    }

    /**
     * Differs from the live axis in bar time frame, label provider and a minimal zoom constraint
     * of 100.0.
     */
    private CategoryDateAxis getXAxisForHist(IxveVioBuilder ixveVioBuilder) {
        CategoryDateAxis categoryDateAxis = ixveVioBuilder.newCategoryDateAxis().withBarTimeFrame(1.0)
                .withAxisTitle(getString(R.string.x_axis_label))
                .withAutoRangeMode(AutoRange.Once)
                .withDrawMinorGridLines(false)
                .build();
        categoryDateAxis.setLabelProvider(new CustomChartHistAxisLabelProvider());
        categoryDateAxis.setMinimalZoomConstrain(100.0);
        return categoryDateAxis;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped when a binding already stands, so a second start does not bind twice.
        if (!isServiceBound) {
            Intent bindIntent = new Intent(this, SensorDataService.class);
            // The binding stands from this call until unbindService, even before it connects.
            isServiceBound = bindService(bindIntent, sensorServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds only when onStart's bind request was accepted, then clears the flag for the next
        // start.
        if (isServiceBound) {
            unbindService(sensorServiceConnection);
            isServiceBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference only; the observer was registered with this activity as lifecycle
        // owner, and LiveData removes such observers itself when the owner is destroyed.
        destroyLiveData();
    }

    /**
     * AutoRange.Always keeps the y axis fitted to the data, unlike the x axes that autorange once,
     * so scrolling live data stays in view vertically.
     */
    private NumericAxis getYAxis(IxveVioBuilder ixveVioBuilder) {
        // This creates a y-Axis using the builder and applies style
        return ixveVioBuilder.newNumericAxis()
                .withAutoRangeMode(AutoRange.Always)
                .withAxisAlignment(AxisAlignment.Left)
                .build();
    }

    /**
     * Pinch zoom, x-only pan clipped at the data extents, zoom to extents, scaling by dragging the
     * x axis and panning by dragging the y axis. Each modifier after the first also receives
     * events another one already handled, so one gesture can drive several.
     */
    private ModifierGroup getChartModifiers(IxveVioBuilder ixveVioBuilder) {
        return ixveVioBuilder.newModifierGroup()
                .withPinchZoomModifier()
                .build()
                .withZoomPanModifier()
                .withClipModeX(ClipMode.ClipAtExtents)
                .withReceiveHandledEvents(true)
                .withXyDirection(Direction2D.XDirection)
                .build()
                .withZoomExtentsModifier()
                .withReceiveHandledEvents(true)
                .build()
                .withXAxisDragModifier()
                .withReceiveHandledEvents(true)
                .withDragMode(AxisDragModifierBase.AxisDragMode.Scale)
                .build()
                .withYAxisDragModifier()
                .withReceiveHandledEvents(true)
                .withDragMode(AxisDragModifierBase.AxisDragMode.Pan)
                .build()
                .build();
    }

    /**
     * Must run after setContentView, since every lookup here reads the activity_plots layout.
     */
    private void initViews() {
        chartLayout = findViewById(R.id.chart_layout);
        spnrPlotsOptions = findViewById(R.id.spnr_plots_options);
        txtvLive = findViewById(R.id.txtv_live);
        txtvMaximumValue = findViewById(R.id.txtv_max_value);
        txtvMinimumValue = findViewById(R.id.txtv_min_value);
        txtvMeanValue = findViewById(R.id.txtv_mean_value);
        txtvDeviationValue = findViewById(R.id.txtv_dev_value);
        txtvUnit = findViewById(R.id.txtv_unit);
        ArrayAdapter<String> plotsOptionArrayAdapter = new ArrayAdapter<>(this, R.layout.item_plots_option, getResources().getStringArray(R.array.plots_options));
        plotsOptionArrayAdapter.setDropDownViewResource(R.layout.item_plots_option);
        spnrPlotsOptions.setAdapter(plotsOptionArrayAdapter);
        // Selecting a spinner item calls onItemSelected on this activity.
        spnrPlotsOptions.setOnItemSelectedListener(this);
        // Created once and reused by toggleProgressUpdate for every historical fetch.
        progressDialogFragment = ProgressDialogFragment.newInstance();
    }

    /**
     * The sensor counts as connected only when the service is bound and has a sensor that reports
     * connected; otherwise false. A dialog already under TAG_SETTINGS stops a second copy from
     * opening.
     */
    public void onClickSettings(View view) {
        boolean isSensorConnected = false;
        if (terpsDataService != null && terpsDataService.getTerpSensor() != null) {
            isSensorConnected = terpsDataService.getTerpSensor().isConnected();
        }
        if (getSupportFragmentManager().findFragmentByTag(TAG_SETTINGS) == null) {
            PlotSettingDialogFragment.getInstance(isSensorConnected, false).show(getSupportFragmentManager(), TAG_SETTINGS);
        }
    }

    /**
     * Acts only in live mode, marked by txtvLive being visible. If the visible range ends before
     * the newest point, it jumps to the last 100 points padded by 2 on each side: with 250 points
     * the range becomes 148 to 252. Its span of 104 is not below 100, so the observer then resumes
     * sliding the window by one per point.
     */
    public void onClickZoom(View view) {
        if (txtvLive.getVisibility() == View.VISIBLE) {
            //live data
            final IRange xVisibleRange = surface.getXAxes().get(0).getVisibleRange();
            double maxXRange = xVisibleRange.getMaxAsDouble();
            if (maxXRange < lineData.getCount()) {
                xVisibleRange.setMinMaxDouble(lineData.getCount() - MAX_NUMBER_OF_POINTS_IN_LIVE_DATA - LIVE_DATA_SHIFT_DIFFERENCE, lineData.getCount() + LIVE_DATA_SHIFT_DIFFERENCE);
            }
        }
    }

    /**
     * Home-as-up is enabled only if setSupportActionBar left an action bar to configure.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        setTitle("");
    }

    /**
     * Forwards the positive click to the open settings dialog, if any.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        PlotSettingDialogFragment plotSettingsFragment = (PlotSettingDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_SETTINGS);
        if (plotSettingsFragment != null) {
            plotSettingsFragment.onDialogPositiveClick(dialog);
        }
    }

    /**
     * Live mode starts from an empty series and queue, installs a fresh live x axis and subscribes
     * the observer, which then receives while the activity is at least started. Historical mode
     * stops the observer first so no live points mix in, then fetches in the background; chunks
     * arrive in onProgressUpdate and the end in onReadingLoaded, which hides the progress dialog
     * shown here. Any other option value only updates the stored option.
     */
    @Override
    public void onPlotClick(Date fromDate, Date toDate, String serialNumber, int plottingOption) {
        currentSelectedPlottingOption = plottingOption;
        if (plottingOption == PlotSettingDialogFragment.DataPlottingOption.TYPE_LIVE_DATA) {
            lineData.clear();
            liveDataFixSizeQueue.clear();
            setupAxisForLiveData();
            liveData.observe(this, measurementReadingObserver);
            txtvLive.setVisibility(View.VISIBLE);
        } else if (plottingOption == PlotSettingDialogFragment.DataPlottingOption.TYPE_HISTORICCAL_DATA) {
            lineData.clear();
            setupAxisForHistoricalData();
            txtvLive.setVisibility(View.GONE);
            liveData.removeObserver(measurementReadingObserver);
            new FetchPlotDataAsync(plotsViewModel, fromDate, toDate, serialNumber, this).execute();
            toggleProgressUpdate(true);
        }
    }

    /**
     * Cancelling the first-time setup leaves nothing to plot, so the activity finishes; a later
     * cancel keeps the current plot.
     */
    @Override
    public void onClickCancel(boolean isFirstTimeSetUp) {
        //Close the plot screen
        if (isFirstTimeSetUp) {
            finish();
        }
    }

    /**
     * Replaces the single x and y axes with fresh ones in one suspended update; removing index 0
     * relies on the one-axis layout set up by initIxveVio. The new y axis also drops any y zoom.
     */
    private void setupAxisForHistoricalData() {
        UpdateSuspender.using(surface, new Runnable() {
            @Override
            public void run() {
                surface.getXAxes().remove(0);
                surface.getYAxes().remove(0);
                Collections.addAll(surface.getXAxes(), getXAxisForHist(ixveVioBuilder));
                Collections.addAll(surface.getYAxes(), getYAxis(ixveVioBuilder));
            }
        });
    }

    /**
     * Same swap as for historical data, but with the live x axis.
     */
    private void setupAxisForLiveData() {
        UpdateSuspender.using(surface, new Runnable() {
            @Override
            public void run() {
                surface.getXAxes().remove(0);
                surface.getYAxes().remove(0);
                Collections.addAll(surface.getXAxes(), getXAxisForLive(ixveVioBuilder));
                Collections.addAll(surface.getYAxes(), getYAxis(ixveVioBuilder));
            }
        });
    }

    /**
     * Updates the unit label, then redraws for the new quantity. In historical mode with a loaded
     * list, the whole list is drawn again and the statistics are recomputed over it. In live mode
     * the series is cleared and the axis reset, so only readings arriving afterwards are drawn in
     * the new quantity, while the live statistics still read the queue with its earlier readings.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setTextToUnitView(position);
        if (lastMeasurementReadings != null && !lastMeasurementReadings.isEmpty() && currentSelectedPlottingOption == PlotSettingDialogFragment.DataPlottingOption.TYPE_HISTORICCAL_DATA) {
            lineData.clear();
            setupAxisForHistoricalData();
            setStatisticsValuesWithWrapper(position, lastMeasurementReadings);
            for (MeasurementReadingDTO lastMeasurementReading : lastMeasurementReadings) {
                switch (spnrPlotsOptions.getSelectedItemPosition()) {
                    case ApplicationConstants.DisplayParameters.PRESSURE:
                        lineData.append(lastMeasurementReading.getTimestamp(), getPressureReadingInSelectedUnit(lastMeasurementReading.getPressure()));
                        break;
                    case ApplicationConstants.DisplayParameters.QFE:
                        lineData.append(lastMeasurementReading.getTimestamp(), lastMeasurementReading.getQfe_hPa());
                        break;
                    case ApplicationConstants.DisplayParameters.QFF:
                        lineData.append(lastMeasurementReading.getTimestamp(), lastMeasurementReading.getQff_hPa());
                        break;
                    case ApplicationConstants.DisplayParameters.QNH:
                        lineData.append(lastMeasurementReading.getTimestamp(), lastMeasurementReading.getQnh_hPa());
                        break;
                    case ApplicationConstants.DisplayParameters.MSL:
                        lineData.append(lastMeasurementReading.getTimestamp(), lastMeasurementReading.getMsl_height());
                        break;
                    default:
                        DLog.d(TAG, "Default case for onItemSelected");
                }

            }
        } else if (currentSelectedPlottingOption == PlotSettingDialogFragment.DataPlottingOption.TYPE_LIVE_DATA) {
            lineData.clear();
            setupAxisForLiveData();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Each wrapper gets the quantity position, the readings and the pressure unit, so it can pick
     * the field and convert pressure itself.
     */
    private void setStatisticsValuesWithWrapper(int selectedItemPosition, final List<MeasurementReadingDTO> readingDTOList) {
        maximumValueWrapper.setMaximumValue(selectedItemPosition, readingDTOList, selectedPressureUnit);
        minimumValueWrapper.setMinimumValue(selectedItemPosition, readingDTOList, selectedPressureUnit);
        meanValueWrapper.setMeanValue(selectedItemPosition, readingDTOList, selectedPressureUnit);
        deviationWrapper.setDeviationValue(selectedItemPosition, readingDTOList, selectedPressureUnit);
    }

    /**
     * Showing is skipped when the dialog is already added and visible. Hiding needs the fragment
     * under the "progress" tag to be resumed; otherwise no dismissal happens.
     */
    private void toggleProgressUpdate(boolean isShown) {
        if (isShown) {
            if (progressDialogFragment.isAdded() && progressDialogFragment.isVisible()) {
                return;
            }
            progressDialogFragment.show(getSupportFragmentManager(), "progress");
            return;
        }
        Fragment progressDialogFrag = getSupportFragmentManager().findFragmentByTag("progress");
        if (progressDialogFrag != null && progressDialogFrag.isResumed()) {
            progressDialogFragment.dismiss();
        }
    }

    /**
     * Appends each chunk from FetchPlotDataAsync to the series, choosing the field by spinner
     * position the same way the live observer does.
     */
    @Override
    public void onProgressUpdate(List<MeasurementReadingDTO> readingDTOsChunks) {
        DLog.d(TAG, "PlotsPerformance: ProgressUpdate ");
        int selectedItemPosition = spnrPlotsOptions.getSelectedItemPosition();
        // Statistics here cover only this chunk; onReadingLoaded and onItemSelected recompute
        // them over the full list.
        setStatisticsValuesWithWrapper(selectedItemPosition, readingDTOsChunks);
        for (MeasurementReadingDTO lastMeasurementReading : readingDTOsChunks) {
            // Runs before each append, so the view is refitted to the points added so far.
            surface.zoomExtents();
            switch (selectedItemPosition) {
                case ApplicationConstants.DisplayParameters.PRESSURE:
                    lineData.append(lastMeasurementReading.getTimestamp(), getPressureReadingInSelectedUnit(lastMeasurementReading.getPressure()));
                    break;
                case ApplicationConstants.DisplayParameters.QFE:
                    lineData.append(lastMeasurementReading.getTimestamp(), lastMeasurementReading.getQfe_hPa());
                    break;
                case ApplicationConstants.DisplayParameters.QFF:
                    lineData.append(lastMeasurementReading.getTimestamp(), lastMeasurementReading.getQff_hPa());
                    break;
                case ApplicationConstants.DisplayParameters.QNH:
                    lineData.append(lastMeasurementReading.getTimestamp(), lastMeasurementReading.getQnh_hPa());
                    break;
                case ApplicationConstants.DisplayParameters.MSL:
                    lineData.append(lastMeasurementReading.getTimestamp(), lastMeasurementReading.getMsl_height());
                    break;
                default:
                    DLog.d(TAG, "Default case for Spinner Position");
            }
        }
        DLog.i(TAG, "PlotsPerformance: data size when we adding in chunk " + readingDTOsChunks.size());
    }

    /**
     * The progress dialog is hidden first, on success and on error alike.
     */
    @Override
    public void onReadingLoaded(FetchPlotDataAsync.Response response) {
        DLog.d(TAG, "PlotsPerformance: onReadingLoaded ");
        toggleProgressUpdate(false);

        // ERROR_NO_DATA has its own message, and every other error code shows the max-limit
        // message. This activity is the AlertActionListener, whose onPositiveClick reopens the
        // settings dialog.
        if (response.isError()) {
            //Display error
            if (response.getErrorCode() == FetchPlotDataAsync.ERROR_NO_DATA) {
                AlertDialogFragment.getInstance(getResources().getString(R.string.message_settings_title),
                        getResources().getString(R.string.error_message_no_historical_data), false)
                        .show(getSupportFragmentManager(), AlertDialogFragment.TAG);
            } else {
                AlertDialogFragment.getInstance(getResources().getString(R.string.message_settings_title),
                        getResources().getString(R.string.error_message_max_limit_reached), false)
                        .show(getSupportFragmentManager(), AlertDialogFragment.TAG);
            }
            return;
        }
        // The full list gives the statistics of the whole range and is kept for re-plotting when
        // the spinner changes. A null or empty result keeps the previous list.
        if (response.getReadingDTOS() != null && !response.getReadingDTOS().isEmpty()) {
            lastMeasurementReadings = response.getReadingDTOS();
            setStatisticsValuesWithWrapper(spnrPlotsOptions.getSelectedItemPosition(), lastMeasurementReadings);
            DLog.d(TAG, "PlotsPerformance: final data size" + lastMeasurementReadings.size());
        }
    }

    /**
     * Reopens the settings dialog with the current sensor state, using false when either the
     * service or its sensor is null, and true as the second argument, as onCreate does.
     */
    @Override
    public void onPositiveClick() {
        boolean isSensorConnected = false;
        ITERPSensor terpSensor = null;

        if (terpsDataService != null) {
            terpSensor = terpsDataService.getTerpSensor();
        } else {
            DLog.i(TAG, "SensorService is null, sensor not connected to device.");
        }

        if (terpSensor != null) {
            isSensorConnected = terpSensor.isConnected();
        } else {
            DLog.i(TAG, "Terp Sensor state is null, sensor not connected to device.");
        }
        PlotSettingDialogFragment.getInstance(isSensorConnected, true).show(getSupportFragmentManager(), TAG_SETTINGS);
    }

    @Override
    public void onNegativeClick() {
        //Dummy method
    }

    /**
     * Each live reading is queued for statistics and appended as one point of the chosen quantity,
     * and then the visible window is adjusted. A window narrower than 100 points counts as a user
     * zoom: once more than 100 points exist, such a window stays put for inspection; otherwise the
     * window follows the data.
     */
    private final Observer<MeasurementReadingDTO> measurementReadingObserver = new Observer<MeasurementReadingDTO>() {
        @Override
        public void onChanged(MeasurementReadingDTO dto) {
            // Null emissions are ignored, so neither the queue nor the series changes.
            if (dto == null) return;
            liveDataFixSizeQueue.add(dto);
            switch (spnrPlotsOptions.getSelectedItemPosition()) {
                case ApplicationConstants.DisplayParameters.PRESSURE:
                    lineData.append(dto.getTimestamp(), getPressureReadingInSelectedUnit(dto.getPressure()));
                    break;
                case ApplicationConstants.DisplayParameters.QFE:
                    lineData.append(dto.getTimestamp(), dto.getQfe_hPa());
                    break;
                case ApplicationConstants.DisplayParameters.QFF:
                    lineData.append(dto.getTimestamp(), dto.getQff_hPa());
                    break;
                case ApplicationConstants.DisplayParameters.QNH:
                    lineData.append(dto.getTimestamp(), dto.getQnh_hPa());
                    break;
                case ApplicationConstants.DisplayParameters.MSL:
                    lineData.append(dto.getTimestamp(), dto.getMsl_height());
                    break;
                default:
                    DLog.d(TAG, "Default Case for getSelectedItem Position");

            }
            // Index 0 is the live x axis installed by setupAxisForLiveData.
            final IRange xVisibleRange = surface.getXAxes().get(0).getVisibleRange();
            double maxXRange = xVisibleRange.getMaxAsDouble();
            double minXRange = xVisibleRange.getMinAsDouble();
            double xRange = maxXRange - minXRange;
            boolean zoomStatus = (xRange < MAX_NUMBER_OF_POINTS_IN_LIVE_DATA);

            // With 150 points and a window of 120 to 160, the span of 40 is below 100, so nothing
            // moves; a window of span 104 would slide instead.
            if (zoomStatus && lineData.getCount() > MAX_NUMBER_OF_POINTS_IN_LIVE_DATA) {
                DLog.d("plotsActivity", "Zoomed in condition");
            } else {
                adjustXAxisVisibleRange(xVisibleRange);
            }
            updateLiveDataStatistics();
        }

        // Uses the queue of the last 100 readings rather than the drawn series.
        private void updateLiveDataStatistics() {
            int selectedItemPosition = spnrPlotsOptions.getSelectedItemPosition();
            maximumValueWrapper.setMaximumValueForLive(selectedItemPosition, liveDataFixSizeQueue, selectedPressureUnit);
            minimumValueWrapper.setMinimumValueForLive(selectedItemPosition, liveDataFixSizeQueue, selectedPressureUnit);
            meanValueWrapper.setMeanValueForLive(selectedItemPosition, liveDataFixSizeQueue, selectedPressureUnit);
            deviationWrapper.setDeviationValueForLive(selectedItemPosition, liveDataFixSizeQueue, selectedPressureUnit);
        }

        // Up to 100 points the whole series is shown; beyond that the range slides by one category
        // per new point, so a window of 50 to 150 becomes 51 to 151 and keeps its width.
        private void adjustXAxisVisibleRange(IRange xVisibleRange) {
            if (lineData.getCount() <= MAX_NUMBER_OF_POINTS_IN_LIVE_DATA) {
                surface.zoomExtents();
            } else {
                xVisibleRange.setMinMaxDouble(xVisibleRange.getMinAsDouble() + 1, xVisibleRange.getMaxAsDouble() + 1);
            }
        }
    };


    /**
     * Clears the field only; no observer is removed here.
     */
    private void destroyLiveData() {
        liveData = null;
    }
}
