/*
 * Runs the main screen that shows live pressure readings from a connected sensor. Each reading
 * from the MainViewModel's current-reading LiveData is converted from mBar to the unit picked in
 * the spinner, formatted, and passed to the measurements page of a two-page ViewPager. The sensor
 * service calls back through the ActivityListener methods to reveal the tabs when reading starts,
 * reset the screen on disconnect, save readings with derived parameters, and swap the reading for
 * a warning on over- or under-pressure error codes. Logging interval, chosen unit, terms agreement
 * and derived-parameter inputs are persisted through TerpsPreferenceManager, and onResume binds to
 * the service only once the terms are agreed.
 */
package com.elvevan.usbterps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.terpsensor.sensor.units.PressureUnits;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.derivedparams.DerivedParamInput;
import com.elvevan.usbterps.exception.TERPSAppException;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.service.ActivityListener;
import com.elvevan.usbterps.service.SensorDataService;
import com.elvevan.usbterps.uicomponents.MainViewModel;
import com.elvevan.usbterps.uicomponents.activities.DataLogExports;
import com.elvevan.usbterps.uicomponents.activities.DisplayParamActivity;
import com.elvevan.usbterps.uicomponents.activities.SensorConnectionActivity;
import com.elvevan.usbterps.uicomponents.activities.TermsConditions;
import com.elvevan.usbterps.uicomponents.adapters.SectionsPageAdapter;
import com.elvevan.usbterps.uicomponents.dailogfragments.DerivedParamClickListener;
import com.elvevan.usbterps.uicomponents.fragments.MeasuredDetailsView;
import com.elvevan.usbterps.uicomponents.fragments.SensorDetailsView;
import com.elvevan.usbterps.utils.ConfigurationLogModel;
import com.elvevan.usbterps.utils.DerivedParamJsonCreator;
import com.elvevan.usbterps.utils.LogUtil;
import com.elvevan.usbterps.utils.TerpsAppUtil;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.Date;

public class MainActivity extends SensorConnectionActivity implements NavigationView.OnNavigationItemSelectedListener, ActivityListener, DerivedParamClickListener {

    private static final String TAG = MainActivity.class.getName();

    private TextView mPressureReading;
    private ProgressBar mProgressBar;
    private TextView mProgressDetails;

    /**
     * Stays mBar until the spinner reports a selection; the observer converts every reading into
     * this unit.
     */
    private PressureUnits selectedPressureUnit = PressureUnits.mBar;
    /**
     * Limit compared against the sensor's maximum pressure after conversion to the common unit; at
     * or above it the measured parameters are not updated.
     */
    private static final int MAX_PRESSURE_RANGE = 10000;
    /**
     * Indexed by spinner position, so its order must match the entries of R.array.unit_array one
     * for one.
     */
    private static final PressureUnits[] unitsMapArray = ApplicationConstants.unitsMapArray;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private Spinner spnrPressureUnits;
    private TextView txtvOverPressure;
    private LinearLayout lnrlOverPressureContainer;

    private MainViewModel mainViewModel;


    /**
     * Reacts only to KEY_LOGGING_INTERVAL and falls back to the MINUTE interval if the stored
     * value is missing; other keys are ignored.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            DLog.d(TAG, "Saving Data - Changed Preferences");
            if (key.equals("KEY_LOGGING_INTERVAL")) {
                int changedValue = sharedPreferences.getInt(key, ApplicationConstants.StoragePropertyConstants.LoggingInterval.MINUTE.getInterval());
                setLoggingInterval(changedValue);
            }
        }
    };

    /**
     * Maps a stored interval value onto the SECOND or MINUTE frequency of the view model; any
     * other value leaves the current frequency unchanged. Needs mainViewModel to be set first.
     */
    private void setLoggingInterval(int changedValue) {
        if (changedValue == ApplicationConstants.StoragePropertyConstants.LoggingInterval.SECOND.getInterval()) {
            mainViewModel.changeLoggingFrequency(ApplicationConstants.StoragePropertyConstants.LoggingInterval.SECOND);
        } else if (changedValue == ApplicationConstants.StoragePropertyConstants.LoggingInterval.MINUTE.getInterval()) {
            mainViewModel.changeLoggingFrequency(ApplicationConstants.StoragePropertyConstants.LoggingInterval.MINUTE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mPressureReading = (TextView) findViewById(R.id.tv_pressureReading);

        mProgressBar = (ProgressBar) findViewById(R.id.pb_compatibilityProgress);
        txtvOverPressure = (TextView) findViewById(R.id.txtv_over_pressure);
        lnrlOverPressureContainer = (LinearLayout) findViewById(R.id.lnrl_over_pressure_container);

        mProgressBar.setVisibility(View.INVISIBLE);

        mProgressDetails = (TextView) findViewById(R.id.tv_compatibilityProgressInfo);
        viewPager = (ViewPager) findViewById(R.id.view_pager_container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        FragmentManager fm = getSupportFragmentManager();

        // Pops the top entry of the fragment back stack, if any, before the pager adapter is
        // built.
        fm.popBackStackImmediate();

        setupPressureUnitsSpinner();

        // The view model must exist before setupViewModel, the preference listener registration
        // and setLoggingInterval, since all three reach mainViewModel.
        mainViewModel = obtainViewModel(this);

        setupViewModel();

        backupLegacyPreference();

        // The pager stays hidden until initViewPagerTabs reveals it once sensor reading starts.
        viewPager.setVisibility(View.INVISIBLE);
        setUpViewPager(viewPager);

        TerpsPreferenceManager terpsPreferenceManager = TerpsPreferenceManager.getInstance(this);
        terpsPreferenceManager.registerPreferenceChangeListener(preferenceChangeListener);

        // Applies the stored interval once at start-up; the listener registered above only covers
        // later changes.
        int loggingIntervalValue = terpsPreferenceManager.getInt("KEY_LOGGING_INTERVAL", ApplicationConstants.StoragePropertyConstants.LoggingInterval.MINUTE.getInterval());
        setLoggingInterval(loggingIntervalValue);
    }

    /**
     * Hides the unit spinner and reading, shows the warning container with the over-pressure
     * message and writes an event to the configuration log; removeOverUnderPressureWarning undoes
     * the visibility change on the next valid reading.
     */
    private void showOverPressure() {
        spnrPressureUnits.setVisibility(View.GONE);
        mPressureReading.setVisibility(View.GONE);
        lnrlOverPressureContainer.setVisibility(View.VISIBLE);
        txtvOverPressure.setText(R.string.message_over_pressure);
        logConfigurationModel(LogUtil.EVENT_OVER_PRESSURE, "Sensor is in over pressure state.");

    }

    private void showUnderPressure() {

        spnrPressureUnits.setVisibility(View.GONE);
        mPressureReading.setVisibility(View.GONE);
        lnrlOverPressureContainer.setVisibility(View.VISIBLE);
        txtvOverPressure.setText(R.string.message_under_pressure);
        logConfigurationModel(LogUtil.EVENT_UNDER_PRESSURE, "Sensor is in under pressure state.");
    }

    /**
     * Each call writes one entry stamped with the current time through LogUtil.
     */
    private void logConfigurationModel(String event, String eventDetails) {
        ConfigurationLogModel model = new ConfigurationLogModel();
        model.setLogDate(new Date());
        model.setEvent(event);
        model.setEventDetails(eventDetails);
        LogUtil.logDetails(this, model);

    }

    private void removeOverUnderPressureWarning() {
        spnrPressureUnits.setVisibility(View.VISIBLE);
        mPressureReading.setVisibility(View.VISIBLE);
        lnrlOverPressureContainer.setVisibility(View.GONE);
    }

    /**
     * One-time copy of the "agreed" flag from the default SharedPreferences into
     * TerpsPreferenceManager; KEY_BACKUP_LEGACY_PREF is set afterwards so later launches skip the
     * copy and do not overwrite a newer value.
     */
    private void backupLegacyPreference() {
        TerpsPreferenceManager terpsPreferenceManager = TerpsPreferenceManager.getInstance(this);
        if (!terpsPreferenceManager.getBoolean("KEY_BACKUP_LEGACY_PREF")) {
            SharedPreferences oldPref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean isAgreed = oldPref.getBoolean("agreed", false);
            TerpsPreferenceManager.getInstance(this).put("agreed", isAgreed);
            TerpsPreferenceManager.getInstance(this).put("KEY_BACKUP_LEGACY_PREF", true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_activity_toolbar_menu, menu);
        return true;
    }

    /**
     * Share opens the data log exports screen, display param opens the display parameter screen,
     * and any other item opens the navigation drawer if it is not already open.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.actions_share) {
            goToDataLogExportsPreferencesActivity();
        } else if (id == R.id.actions_display_param) {
            goToDisplayParamScreen();
        } else {
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.activity_container);
            if (!drawerLayout.isDrawerOpen(Gravity.START))
                drawerLayout.openDrawer(Gravity.START);
        }
        return super.onOptionsItemSelected(item);
    }

    private void goToDisplayParamScreen() {
        Intent intent = new Intent(this, DisplayParamActivity.class);
        startActivity(intent);
    }

    private void goToDataLogExportsPreferencesActivity() {
        Intent intent = new Intent(this, DataLogExports.class);
        startActivity(intent);
    }

    /**
     * Reads the flag that backupLegacyPreference migrates; false when nothing was ever stored.
     */
    private boolean agreedToTerms() {

        TerpsPreferenceManager terpsPreferenceManager = TerpsPreferenceManager.getInstance(this);
        return terpsPreferenceManager.getBoolean("agreed", false);
    }

    private void goToTermsAndConditions() {
        Intent intent = new Intent(this, TermsConditions.class);
        startActivity(intent);
    }

    /**
     * Going through ViewModelProvider with this activity as owner returns the same MainViewModel
     * instance across configuration changes.
     */
    private MainViewModel obtainViewModel(FragmentActivity mainActivity) {
        // Use a Factory to inject dependencies into the ViewModel
        ViewModelFactory factory = ViewModelFactory.getInstance(mainActivity.getApplication());
        return new ViewModelProvider(this, factory).get(MainViewModel.class);
    }

    private void setupViewModel() {
        // A null reading is ignored. With no service or a disconnected sensor the reading shows an
        // ellipsis; otherwise the warning is cleared and the value is shown in the selected unit.
        mainViewModel.getCurrentReading().observe(this, new Observer<MeasurementReadingDTO>() {
            @Override
            public void onChanged(MeasurementReadingDTO measurementReading) {
                DLog.v("setPressure", "Setting Pressure Reading");
                if (null != measurementReading) {
                    SensorDataService dataService = getTerpsDataService();
                    if (dataService != null && dataService.isSensorConnected()) {
                        removeOverUnderPressureWarning();
                        double pressureReadingValueFromUnitToMBar = measurementReading.getPressure();
                        // The DTO carries pressure in mBar; e.g. with mBar selected 1013.25 passes
                        // through unchanged.
                        double pressureReadingValueInSelectedUnit = selectedPressureUnit.convertFromUnit(pressureReadingValueFromUnitToMBar, PressureUnits.mBar);
                        // Builds the precision from the unit: a resolution of 3 gives "%.3f", so
                        // 1013.25 is shown as "1013.250".
                        String formattingString = "%." + selectedPressureUnit.getUnitDecimalResolution() + "f";
                        mPressureReading.setText(String.format(ApplicationConstants.APPLICATION_LOCALE, formattingString, pressureReadingValueInSelectedUnit));
                        mPressureReading.setTextSize(TerpsAppUtil.getPressureReadingTextSize(selectedPressureUnit));

                        calculateAndSetMeasuredParameters(measurementReading);

                    } else {
                        mPressureReading.setText(R.string.ellipsis);
                    }
                }
            }
        });
    }

    /**
     * Returns without effect when the measurements fragment is not yet registered. For example, a
     * sensor maximum of 7000 in the common unit passes the check and the measured parameters are
     * updated, while 10000 or more skips them.
     */
    private void calculateAndSetMeasuredParameters(MeasurementReadingDTO measurementReading) {
        MeasuredDetailsView view = getMeasuredDetailsViewFromViewPager();
        if (view == null)
            return;

        double maxPressure = getTerpsDataService().getTerpSensor().getMaxPressure();
        double maxPressureInCommonUnit = getTerpsDataService().getTerpSensor().getPressureUnit().convertToCommonUnit(maxPressure);

        if (maxPressureInCommonUnit < MAX_PRESSURE_RANGE)
            view.setMeasurementParameters(measurementReading);

    }

    private void setupPressureUnitsSpinner() {
        spnrPressureUnits = (Spinner) findViewById(R.id.spinner_pressureUnits);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.unit_array, R.layout.selected_unit);

        adapter.setDropDownViewResource(R.layout.activity_spinner_item);
        spnrPressureUnits.setAdapter(adapter);

        spnrPressureUnits
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id) {
                        // The selected position picks both the enum from unitsMapArray and the
                        // display name, and both are persisted so the choice can be restored.
                        int selectedPressureUnitPos = adapterView.getSelectedItemPosition();
                        String unit = (String) adapterView.getItemAtPosition(position);
                        DLog.d(TAG, "Unit and pos " + unit + " pos " + position);
                        MainActivity.this.selectedPressureUnit = unitsMapArray[selectedPressureUnitPos];
                        String[] unitDisplayNames = getResources().getStringArray(R.array.unit_array);
                        addSelectedUnitToSharedPreferences(unitDisplayNames[selectedPressureUnitPos], selectedPressureUnitPos);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
    }

    /**
     * Registers two titles, sensor details then measurements, which fix page 0 and page 1 as used
     * by the fragment lookups below.
     */
    private void setUpViewPager(ViewPager viewPager) {

        SectionsPageAdapter mSectionsPageAdapter = new SectionsPageAdapter(getSupportFragmentManager());
        DLog.v(TAG, "inside setUpViewPager SectionsPageAdapter :" + mSectionsPageAdapter);
        mSectionsPageAdapter.addTitles(getString(R.string.sensor_details));
        mSectionsPageAdapter.addTitles(getString(R.string.measurements));
        viewPager.setAdapter(mSectionsPageAdapter);
    }

    /**
     * Called from startSensorDataReader before the superclass starts reading: attaches the tabs,
     * makes pager and tabs visible, hides progress and fills in sensor details when a sensor is
     * present.
     */
    private void initViewPagerTabs() {
        tabLayout.setupWithViewPager(viewPager);
        if (viewPager.getVisibility() == View.INVISIBLE) {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
        }
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressDetails.setVisibility(View.INVISIBLE);

        if (getTerpsDataService().getTerpSensor() != null) {
            setSensorInformation(getTerpsDataService().getTerpSensor());
        } else {
            DLog.d(TAG, "Else: initViewPagerTabs Terp Sensor is Null");
        }

        DLog.i(TAG, "Initiating the base threads");
        hideCommunicationProgress();
    }

    /**
     * Resets the screen, then posts the disconnected text onto the UI thread.
     */
    @Override
    protected void setDisconnectedView() {

        setDefaultScreen();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDetails.setVisibility(View.VISIBLE);
                mProgressDetails.setText(R.string.disconnected);
            }
        });
    }

    /**
     * Used to get MeasuredDetailsView from ViewPager for updating the UI
     *
     * @return MeasuredDetailsView
     */
    private MeasuredDetailsView getMeasuredDetailsViewFromViewPager() {
        // Returns the fragment registered at page 1 when the decor view is shown or the activity
        // is not destroyed; null when no adapter is set or the fragment is not registered.
        if (getWindow().getDecorView().getRootView().isShown() || !isDestroyed()) {
            SectionsPageAdapter adapter = (SectionsPageAdapter) viewPager.getAdapter();
            if (null != adapter)
                return (MeasuredDetailsView) adapter.getRegisteredFragment(1);
        }
        return null;
    }

    /**
     * used to get SensorDetailsView from ViewPager
     *
     * @return SensorDetailsView
     */
    private SensorDetailsView getSensorDetailsViewFromPager() {
        // Same guard as the lookup above, for the fragment at page 0.
        if (getWindow().getDecorView().getRootView().isShown() || !isDestroyed()) {
            SectionsPageAdapter adapter = (SectionsPageAdapter) viewPager.getAdapter();
            if (null != adapter)
                return (SensorDetailsView) adapter.getRegisteredFragment(0);
        }
        return null;
    }

    @Override
    protected void showCommunicationProgress() {
        DLog.i(TAG, "Showing Communication Progress...");
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressDetails.setVisibility(View.VISIBLE);
        mProgressDetails.setText(R.string.connecting);
    }

    @Override
    protected void hideCommunicationProgress() {
        DLog.d(TAG, "hide Communication Progress.....");
        mProgressBar.setVisibility(View.GONE);
        mProgressDetails.setVisibility(View.GONE);
    }

    /**
     * Hides pager, tabs and progress bar, blanks the reading with an ellipsis and shows the
     * disconnected text; startSensorDataReader reverses this through initViewPagerTabs.
     */
    @Override
    public void setDefaultScreen() {
        DLog.d(TAG, "Set Default Screen .....");
        viewPager.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mPressureReading.setText(R.string.ellipsis);
        mProgressDetails.setVisibility(View.VISIBLE);
        mProgressDetails.setText(R.string.disconnected);
    }

    /**
     * @param terpSensor Set the Sensor details Once the Sensor.is connected
     */
    private void setSensorInformation(ITERPSensor terpSensor) {
        // Does nothing but log when the sensor details page has not been created yet.
        SensorDetailsView fragment = getSensorDetailsViewFromPager();
        if (null != fragment)
            fragment.setSensorDetails(terpSensor);
        else
            DLog.d(TAG, "Else: Set Sensor Info -- Sensor Details View is Null..");
    }

    /**
     * @param unitDisplayValue        UnitDisplayName unit display Name to be shown on the screen
     * @param positionInUnitsMapArray SelectedUnitPositionInUnitsMapArray corresponding position in the units map array
     */
    private void addSelectedUnitToSharedPreferences(String unitDisplayValue, int positionInUnitsMapArray) {
        TerpsPreferenceManager terpsPreferenceManager = TerpsPreferenceManager.getInstance(this);
        terpsPreferenceManager.put(ApplicationConstants.SELECTED_UNITS_POSITION, positionInUnitsMapArray);
        terpsPreferenceManager.put(ApplicationConstants.UNIT_DISPLAY_NAME, unitDisplayValue);
    }

    @Override
    public void stopSensorDataReader() {
        super.unbindFromSensorDataService();
    }

    @Override
    public void startSensorDataReader() {
        DLog.d(TAG, "startSensorDataReader from the MainActivity ");
        initViewPagerTabs();
        super.startSensorDataReader();
    }

    /**
     * Each resume either opens the terms screen or binds to the service, so returning from the
     * terms screen after agreeing triggers the bind.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DLog.i(TAG, "onResume - reconnect");

        if (!agreedToTerms()) {
            goToTermsAndConditions();
        } else {
            this.bindToSensorDataService();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DLog.i(TAG, "into the onPause Method..");
        closeAllDialogs();
    }

    /**
     * Also closes dialogs owned by the measurements page when that page exists.
     */
    @Override
    public void closeAllDialogs() {
        super.closeAllDialogs();
        MeasuredDetailsView measuredDetailsView = getMeasuredDetailsViewFromViewPager();
        if (measuredDetailsView != null)
            measuredDetailsView.closeAllMeasuredDetailsViewDialogs();
    }

    /**
     * A NaN pressure is rejected with IllegalArgumentException. Saving needs both the measurements
     * page and a sensor: the page fills derived parameters into a new DTO, which is stamped with
     * the sensor serial number.
     */
    @Override
    public void savePressureReadingWithDerivedParameters(double convertedPressure) {
        if (Double.isNaN(convertedPressure)) {
            throw new IllegalArgumentException();
        }

        MeasuredDetailsView measuredDetailsView = getMeasuredDetailsViewFromViewPager();
        if (null != measuredDetailsView && null != getTerpsDataService().getTerpSensor()) {

            MeasurementReadingDTO measurementReadingDTO = measuredDetailsView.calculateAviationParameters(convertedPressure, new MeasurementReadingDTO());
            measurementReadingDTO.setSerialNumber(getTerpsDataService().getTerpSensor().getSerialNumber());
            try {
                mainViewModel.savePressureReading(measurementReadingDTO);
            } catch (TERPSAppException e) {
                handleTERPSAppException(e);
                getTerpsDataService().stopSensorDataService();
                getTerpsDataService().stopForeground(true);
            }
        }

    }


    /**
     * The error code always reaches the view model and resets the measurements timestamp; only the
     * under- and over-pressure codes change the main display.
     */
    @Override
    public void sendPressureReadingError(String errorCode) {

        mainViewModel.setPressureReadingError(errorCode);
        MeasuredDetailsView measuredDetailsView = getMeasuredDetailsViewFromViewPager();
        if (measuredDetailsView != null)
            measuredDetailsView.setTimeStampToDefault();

        // "!015": under pressure, "!016": over pressure
        if (ApplicationConstants.UNDER_PRESSURE.equals(errorCode)) {
            showUnderPressure();
        } else if (ApplicationConstants.OVER_PRESSURE.equals(errorCode)) {
            showOverPressure();
        }
    }


    /**
     * Runs the superclass sequence first, then unbinds and resets the screen.
     */
    @Override
    public void executeSensorDisconnectSequence() {
        super.executeSensorDisconnectSequence();
        this.unbindFromSensorDataService();
        this.setDefaultScreen();
    }

    /**
     * Stores each value as JSON in preferences and pushes it to the measurements page. QFE stores
     * both the entered temperature and the calculated datum elevation; QFF and QNH store only the
     * entered value. When the measurements page does not exist nothing is saved, and an unknown
     * datum is not checked.
     */
    @Override
    public void onOkClickListener(int datum, DerivedParamInput derivedParamInputEntered, DerivedParamInput derivedParamInputCalculate) {
        MeasuredDetailsView measuredDetailsView = getMeasuredDetailsViewFromViewPager();
        if (measuredDetailsView != null) {
            switch (datum) {
                case ApplicationConstants.DisplayParameters.QFE:
                    TerpsPreferenceManager.getInstance(this).put("KEY_AIRFIELD_TEMPERATURE", DerivedParamJsonCreator.derviedParamToJson(derivedParamInputEntered));
                    measuredDetailsView.setAirfieldTemperature(derivedParamInputEntered);
                    TerpsPreferenceManager.getInstance(this).put("KEY_DATUM_ELEVATION", DerivedParamJsonCreator.derviedParamToJson(derivedParamInputCalculate));
                    measuredDetailsView.setDatumElevation(derivedParamInputCalculate);
                    break;
                case ApplicationConstants.DisplayParameters.QFF:
                    TerpsPreferenceManager.getInstance(this).put("KEY_AIRFIELD_AVERAGE_TEMPERATURE", DerivedParamJsonCreator.derviedParamToJson(derivedParamInputEntered));
                    measuredDetailsView.setAirfieldAverageTemperature(derivedParamInputEntered);
                    break;
                case ApplicationConstants.DisplayParameters.QNH:
                    TerpsPreferenceManager.getInstance(this).put("KEY_AIRFIELD_ELEVATION", DerivedParamJsonCreator.derviedParamToJson(derivedParamInputEntered));
                    measuredDetailsView.setAirfieldElevation(derivedParamInputEntered);
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected display param passed.");
            }
        }
    }
}
