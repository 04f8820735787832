/*
 * A fragment that shows a pressure reading, the pressures derived from it (QFE, QNH, QFF), a
 * pressure altitude, a timestamp and a city label for the device position. A caller passes a
 * pressure in hPa to calculateAviationParameters, which reloads the four derived-param inputs from
 * preferences, fills a MeasurementReadingDTO and returns it; setMeasurementParameters then renders
 * such a DTO. Fused location updates start in onResume after a settings check and stop in onStop.
 * Each fix is stored in mCurrentLocation and reverse-geocoded into the city label. Two broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, restart updates or clear the
 * location when network or provider state changes.
 */
package com.elvevan.usbterps.uicomponents.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.elvevan.terpsensor.sensor.units.DistanceUnit;
import com.elvevan.terpsensor.sensor.units.TemperatureUnit;
import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.R;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.derivedparams.DerivedParamInput;
import com.elvevan.usbterps.derivedparams.DerivedParameters;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.uicomponents.dailogfragments.QFEParamsDialogFragment;
import com.elvevan.usbterps.uicomponents.dailogfragments.QFFParamsDialogFragment;
import com.elvevan.usbterps.uicomponents.dailogfragments.QNHParamsDialogFragment;
import com.elvevan.usbterps.utils.DerivedParamJsonCreator;
import com.elvevan.usbterps.utils.TerpsAppUtil;
import com.elvevan.usbterps.utils.TerpsPreferenceManager;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class MeasuredDetailsView extends BaseFragment {

    /**
     * Log tag built from the fully qualified class name, shared by every DLog call here.
     */
    private static final String TAG = MeasuredDetailsView.class.getName();

    /**
     * The four inputs get defaults in onCreateView. The public setters can replace them, and
     * calculateAviationParameters overwrites each one on every call when its preference key holds
     * JSON. Their isParamSet flags decide which derived pressures are computed.
     */
    private DerivedParamInput airfieldElevation;
    private DerivedParamInput airfieldTemperature;
    private DerivedParamInput airfieldAverageTemperature;
    private DerivedParamInput datumElevation;

    // textViews for showing pressure readings, altitude, time stamp and location
    private TextView mQFE, mQNH, mQFF, mAltitude, mTimeStamp, mlocation;
    /**
     * Built once in createLocationRequest and also wrapped into mLocationSettingsRequest, so it
     * must exist before buildLocationSettingsRequest runs.
     */
    private LocationRequest mLocationRequest;
    /**
     * Request code matched in onActivityResult to recognise the answer to a location-settings
     * prompt.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * The same callback instance is passed to requestLocationUpdates and removeLocationUpdates;
     * removal only matches the instance that was registered.
     */
    private LocationCallback mLocationCallback;

    /**
     * Latest fix, or null. It is null until the first update arrives and is reset to null when the
     * network or the location provider goes off. Both setLocationDetails overloads branch on it.
     */
    private Location mCurrentLocation;
    private LocationManager locationManager;
    /**
     * Kept in fields so closeAllMeasuredDetailsViewDialogs can reach the shown dialogs later.
     */
    private QFEParamsDialogFragment qfeParamsDialogFragment;
    private QNHParamsDialogFragment qnhParamsDialogFragment;

    /**
     * Boxed flag meaning location updates are running. It is false from onCreate, true once
     * updates are requested, and false again after removal completes or the settings check fails
     * as unavailable. Callers compare with Boolean.FALSE.equals so a null value is never unboxed.
     */
    private Boolean mRequestingLocationUpdates;
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Requested update period of 10 000 ms; the fastest accepted period below is half of it, 5 000
     * ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private FusedLocationProviderClient mFusedLocationClient;

    private SettingsClient mSettingsClient;


    /**
     * Factory that returns a new fragment with no arguments bundle.
     */
    public static MeasuredDetailsView getInstance() {
        return new MeasuredDetailsView();
    }

    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult to pick out this
     * permission request.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 4;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The location client and requests are built before the receivers are registered, so a
        // broadcast that calls startLocationUpdates finds mSettingsClient and
        // mLocationSettingsRequest already set.
        DLog.i(TAG, "Inside onCreate of MeasuredDetailsView");
        super.onCreate(savedInstanceState);
        // Starting at false lets the receivers' Boolean.FALSE.equals checks pass, so they may
        // start updates, and lets stopLocationUpdates return early if nothing was requested.
        mRequestingLocationUpdates = false;

        initLocationService();

        // register broadcast receiver to listen to network changes
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            // On API 33 and later the overload with an export flag is used; older versions only
            // have the two-argument overload.
            Objects.requireNonNull(getActivity()).registerReceiver(networkEvent, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),Context.RECEIVER_EXPORTED);
        } else {
            Objects.requireNonNull(getActivity()).registerReceiver(networkEvent, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // register broadcast receiver to listen to gps state changes
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(gpsStateAnalyzer, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),Context.RECEIVER_EXPORTED);
        } else{
            getActivity().registerReceiver(gpsStateAnalyzer, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view fields are bound here, so the methods that write to them
        // (setMeasurementParameters, setDerivedParamsView, the receivers) depend on the view
        // having been created.
        View view =
                inflater.inflate(R.layout.measurement_details, container, false);
        mAltitude = view.findViewById(R.id.tv_altitude);
        mTimeStamp = view.findViewById(R.id.tv_timeStamp);
        mQFE = view.findViewById(R.id.tv_qfe);
        mQNH = view.findViewById(R.id.tv_qnh);
        mQFF = view.findViewById(R.id.tv_qff);
        mlocation = view.findViewById(R.id.tv_location);

        ImageButton qnh_btn = view.findViewById(R.id.btn_qnh);
        ImageButton qff_btn = view.findViewById(R.id.btn_qff);
        ImageButton qfe_btn = view.findViewById(R.id.btn_qfe);


        // default values for various modes of derived params
        this.airfieldElevation = new DerivedParamInput(DistanceUnit.meter);
        // Airfield temperature starts at 15.0 °C and datum elevation at 0 m, each with a value.
        // Airfield elevation and average temperature get only a unit. A recreated view therefore
        // resets all four inputs until the next calculateAviationParameters call reloads them from
        // preferences.
        this.airfieldTemperature = new DerivedParamInput(15.0, TemperatureUnit.Celsius);
        this.airfieldAverageTemperature = new DerivedParamInput(TemperatureUnit.Celsius);
        this.datumElevation = new DerivedParamInput(0.0, DistanceUnit.meter);

        // Used by the provider-change receiver to test whether the network provider is enabled.
        locationManager = (LocationManager) Objects.requireNonNull(getActivity()).getSystemService(Context.LOCATION_SERVICE);

        qfe_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQFEParamsDialog();
            }
        });

        qnh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQNHParamsModal();
            }
        });

        qff_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQFFParamsDialog();
            }
        });

        DLog.i(TAG, "MeasuredDetailsView : "+this);


        return view;
    }

    // method to initialize all the params to start location service
    private void initLocationService() {

        // LocationServices API.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(Objects.requireNonNull(getActivity()));
        mSettingsClient = LocationServices.getSettingsClient(getActivity());

        // Kick off the process of building the LocationCallback, LocationRequest, and
        // LocationSettingsRequest objects.
        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();

    }

    private void createLocationCallback() {
        // The callback keeps only the last location of each batch. Because the label is refreshed
        // inside it, every update also triggers a Geocoder lookup.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                DLog.i(TAG, "inside the location update callback");
                mCurrentLocation = locationResult.getLastLocation();
                setLocationDetails();
            }
        };
    }

    // build Location settings request using Builder class
    private void buildLocationSettingsRequest() {
        // The settings request carries mLocationRequest, so the settings check in
        // startLocationUpdates tests whether the device can serve high-accuracy updates at this
        // interval.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        // High accuracy makes the settings check require a precise source, which can cause it to
        // fail where only coarse location is available.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    @Override
    public void onResume() {
        // With permission granted, the label is first refreshed from any fix kept from before, and
        // updates are then started. Without permission, only a request is issued; the result
        // handler just logs, so updates begin on a later onResume.
        DLog.i(TAG, "onResume MeasuredDetailsView");
        super.onResume();

        if (checkPermissions()) {
            setLocationDetails();
            startLocationUpdates();
        } else {
            getLocationPermission();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping in onStop pairs with starting in onResume. The activity is cast to
        // AppCompatActivity to scope the removal's completion listener.
        stopLocationUpdates((AppCompatActivity) getActivity());

    }


    // Modal for opening QFF Dialog box
    private void openQFFParamsDialog() {
        // Unlike the QFE and QNH dialogs, this instance is not stored in a field.
        QFFParamsDialogFragment newFragment = QFFParamsDialogFragment.getInstance();
        // requireNonNull throws if the fragment is not attached, so these handlers assume the
        // fragment has an activity.
        FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        if (fm != null) {
            newFragment.show(fm, "QFFDialog");
        }
    }

    // Modal for opening QFE Dialog box
    private void openQFEParamsDialog() {
        qfeParamsDialogFragment = QFEParamsDialogFragment.getInstance();
        FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        if (fm != null) {
            qfeParamsDialogFragment.show(fm, "QFEDialog");
        }
    }

    // Modal for opening QNH Dialog box
    private void openQNHParamsModal() {
        qnhParamsDialogFragment = QNHParamsDialogFragment.getInstance();
        FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        if (fm != null) {
            qnhParamsDialogFragment.show(fm, "QNHDialog");
        }
    }

    /**
     * Dismisses the QFE and QNH dialogs that are currently showing and clears their references. A
     * dialog whose reference exists but which is not showing keeps its reference.
     */
    public void closeAllMeasuredDetailsViewDialogs() {
        if (qfeParamsDialogFragment != null
                && qfeParamsDialogFragment.getDialog() != null
                && qfeParamsDialogFragment.getDialog().isShowing()) {
            qfeParamsDialogFragment.dismiss();
            qfeParamsDialogFragment = null;
        }
        if (qnhParamsDialogFragment != null
                && qnhParamsDialogFragment.getDialog() != null
                && qnhParamsDialogFragment.getDialog().isShowing()) {
            qnhParamsDialogFragment.dismiss();
            qnhParamsDialogFragment = null;
        }
        if (qfeParamsDialogFragment != null
                && qfeParamsDialogFragment.getDialog() != null
                && qfeParamsDialogFragment.getDialog().isShowing()) {
            qfeParamsDialogFragment.dismiss();
            qfeParamsDialogFragment = null;
        }
    }

    /**
     * Each setter replaces one input and calls setDerivedParamsView, so the QNH and QFF labels
     * show a pending state until the next reading is computed.
     */
    public void setAirfieldElevation(DerivedParamInput airfieldElevation) {
        this.airfieldElevation = airfieldElevation;
        setDerivedParamsView();
    }

    public void setAirfieldAverageTemperature(DerivedParamInput airfieldAverageTemperature) {
        this.airfieldAverageTemperature = airfieldAverageTemperature;
        setDerivedParamsView();
    }

    public void setAirfieldTemperature(DerivedParamInput airfieldTemperature) {
        this.airfieldTemperature = airfieldTemperature;
        setDerivedParamsView();
    }

    public void setDatumElevation(DerivedParamInput datumElevation) {
        this.datumElevation = datumElevation;
        setDerivedParamsView();
    }

    // method to set QNH and QFF view based on which derived param inputs are set
    private void setDerivedParamsView() {
        if (airfieldElevation.isParamSet()) {
            mQNH.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.default_black));
            mQNH.setText(getString(R.string.ellipsis));
        }

        if (airfieldElevation.isParamSet() && airfieldAverageTemperature.isParamSet()) {
            mQFF.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.default_black));
            mQFF.setText(getString(R.string.ellipsis));
        }
    }
    // show the city name of the current location
    private void setLocationDetails() {
        DLog.i(TAG, "inside setLocation method mLocation : " + mlocation);
        if (mCurrentLocation != null) {
            mlocation.setTextColor(getResources().getColor(R.color.default_black));
            mlocation.setText(getCityName(mCurrentLocation));
        }

    }
    // return city name from location
    private String getCityName(Location location) {

        String cityName = getString(R.string.location_unavailable);
        Geocoder gcd = new Geocoder(getActivity(), ApplicationConstants.APPLICATION_LOCALE);
        if (location != null) {
            try {
                List<Address> addresses = gcd.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);

                Address address = null;
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }

                if (address != null) {
                    // String concatenation turns a missing part into the text "null": a null
                    // locality with country "France" yields "null, France", which the next line
                    // swaps for unknown_city.
                    cityName = address.getLocality() + ", " + address.getCountryName();
                    cityName = cityName.contains("null") ? getString(R.string.unknown_city) : cityName;
                }
            } catch (IOException e) {
                DLog.e(TAG, "IO Exception Setting city name to not available");
                mlocation.setText(getString(R.string.location_unavailable));
            }
        } else {
            DLog.i(TAG, "Location not available");
            // The snackbar appears only when a view has focus; see showSnackbar.
            showSnackbar(getString(R.string.location_unavailable));
        }
        DLog.v(TAG, "Sending City name " + cityName);
        return cityName;
    }


    // Method to set station pressure, altitude and QNH, QFF values in the displays
    public void setMeasurementParameters(MeasurementReadingDTO measurementReadingDTO) {
        if (measurementReadingDTO.getQfe_hPa() != null) {
            mQFE.setText(getString(R.string.q_param_val, String.format(ApplicationConstants.APPLICATION_LOCALE, "%.3f", measurementReadingDTO.getQfe_hPa())));
        } else {
            mQFE.setText(getString(R.string.tripple_dash));
        }

        if (measurementReadingDTO.getMsl_height() != null) {
            mAltitude.setText(getString(R.string.altitude_reading, String.format(ApplicationConstants.APPLICATION_LOCALE,
                    "%.3f", measurementReadingDTO.getMsl_height())));
        } else {
            mAltitude.setText(getString(R.string.tripple_dash));
        }

        // QNH and QFF also treat -1 as absent, because calculateAviationParameters stores -1 when
        // their required inputs are not set.
        if (measurementReadingDTO.getQnh_hPa() != null && measurementReadingDTO.getQnh_hPa() != -1) {
            mQNH.setText(getString(R.string.q_param_val, String.format(ApplicationConstants.APPLICATION_LOCALE, "%.3f", measurementReadingDTO.getQnh_hPa())));

        } else {
            mQNH.setText(getString(R.string.tripple_dash));
        }

        if (measurementReadingDTO.getQff_hPa() != null && measurementReadingDTO.getQff_hPa() != -1) {
            mQFF.setText(getString(R.string.q_param_val, String.format(ApplicationConstants.APPLICATION_LOCALE, "%.3f", measurementReadingDTO.getQff_hPa())));
        } else {
            mQFF.setText(getString(R.string.tripple_dash));
        }


    }

    /**
     * Returns the same DTO it was given, filled in place.
     */
    public MeasurementReadingDTO calculateAviationParameters(double pressureValue, MeasurementReadingDTO measurementReadingDTO) {

        // Preferences take precedence: any non-empty key replaces the input set by a setter or by
        // onCreateView. An empty or missing key keeps the current input.
        String datumElevationJson = TerpsPreferenceManager.getInstance(getContext()).getString("KEY_DATUM_ELEVATION");

        if (!TextUtils.isEmpty(datumElevationJson)) {
            datumElevation = DerivedParamJsonCreator.jsonToDerivedParam(datumElevationJson);
        }

        String airfieldTemperatureJson = TerpsPreferenceManager.getInstance(getContext()).getString("KEY_AIRFIELD_TEMPERATURE");

        if (!TextUtils.isEmpty(airfieldTemperatureJson)) {
            airfieldTemperature = DerivedParamJsonCreator.jsonToDerivedParam(airfieldTemperatureJson);
        }

        String airfieldAverageTemperatureJson = TerpsPreferenceManager.getInstance(getContext()).getString("KEY_AIRFIELD_AVERAGE_TEMPERATURE");

        if (!TextUtils.isEmpty(airfieldAverageTemperatureJson)) {
            airfieldAverageTemperature = DerivedParamJsonCreator.jsonToDerivedParam(airfieldAverageTemperatureJson);
        }

        String airfieldElevationJson = TerpsPreferenceManager.getInstance(getContext()).getString("KEY_AIRFIELD_ELEVATION");

        if (!TextUtils.isEmpty(airfieldElevationJson)) {
            airfieldElevation = DerivedParamJsonCreator.jsonToDerivedParam(airfieldElevationJson);
        }

        // A NaN pressure throws before the DTO is touched, but after the inputs have already been
        // reloaded from preferences.
        if (Double.isNaN(pressureValue)) {
            throw new IllegalArgumentException();
        } else {
            measurementReadingDTO.setPressure(pressureValue);
            // Location fields and the city name are copied into the DTO. This runs a Geocoder
            // lookup when a fix exists.
            setLocationDetails(measurementReadingDTO);
            // The pressure is converted from hPa to Pa: an input of 1013.25 gives 101325.0, which
            // is what DerivedParameters receives.
            double pressureInPa = pressureValue * 100; // converting hPa to Pa

            DLog.d(TAG, "converted Pa " + pressureInPa);

            // Both temperatures are read unconditionally, but they are stored in the DTO and used
            // only when their isParamSet flag is true.
            double temperature_c = this.airfieldTemperature.getParamValueInCommonUnit();
            double average_temp_c = this.airfieldAverageTemperature.getParamValueInCommonUnit();

            if (this.airfieldTemperature.isParamSet()) {
                measurementReadingDTO.setTqfe_c(temperature_c);
            }
            if (this.airfieldAverageTemperature.isParamSet()) {
                measurementReadingDTO.setTqff_c(average_temp_c);
            }

            // An unset elevation or datum stays 0 m. A 0 elevation is never passed to getQNH or
            // getQFF, because both are guarded by isParamSet.
            double elevation_m = 0;
            double datumElevation_m = 0;
            if (this.airfieldElevation.isParamSet()) {
                elevation_m = this.airfieldElevation.getParamValueInCommonUnit();
                measurementReadingDTO.setHs_m(elevation_m);
            }
            if (this.datumElevation.isParamSet()) {
                datumElevation_m = this.datumElevation.getParamValueInCommonUnit();
                measurementReadingDTO.setHd_m(datumElevation_m);
            }

            // The displayed text and the DTO timestamp come from two separate clock reads, so they
            // can differ by a few milliseconds.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", ApplicationConstants.APPLICATION_LOCALE).format(System.currentTimeMillis());
            mTimeStamp.setText(timeStamp);
            measurementReadingDTO.setTimestamp(new Date());
            try {
                double qfe_hpa;

                // The temperature overload of getQFE is used only when airfield temperature is
                // set. Otherwise the two-argument form is used.
                if (this.airfieldTemperature.isParamSet()) {
                    qfe_hpa = DerivedParameters.getQFE(pressureInPa, datumElevation_m, temperature_c);
                } else {
                    qfe_hpa = DerivedParameters.getQFE(pressureInPa, datumElevation_m);
                }
                // qfe_hpa holds the value before division by 100. That undivided value, not the
                // hPa figure stored here, is what getQNH and getQFF receive below.
                measurementReadingDTO.setQfe_hPa(qfe_hpa / 100);
                double pressureAltitude = DerivedParameters.getPressureAltitude(pressureInPa);

                measurementReadingDTO.setMsl_height(pressureAltitude);

                if (this.airfieldElevation.isParamSet()) {
                    measurementReadingDTO.setQnh_hPa(DerivedParameters.getQNH(qfe_hpa, elevation_m) / 100);
                } else {
                    // -1 marks QNH as not computed; setMeasurementParameters shows a triple dash
                    // for it.
                    measurementReadingDTO.setQnh_hPa(-1d);
                }
                if (this.airfieldAverageTemperature.isParamSet() && this.airfieldElevation.isParamSet()) {
                    measurementReadingDTO.setQff_hPa(DerivedParameters.getQFF(qfe_hpa, elevation_m, average_temp_c) / 100);
                } else {
                    measurementReadingDTO.setQff_hPa(-1d);
                }
            } catch (IllegalArgumentException e) {
                DLog.e(TAG, "Incorrect Arguments passed to calculations " + e.getMessage());
            }
            return measurementReadingDTO;
        }
    }

    /**
     * With a fix, latitude, longitude, GPS altitude and the geocoded city are copied into the DTO.
     * Without one, only the city name is set, to unknown_city, and the coordinate fields are left
     * as they were.
     */
    private void setLocationDetails(MeasurementReadingDTO measurementReadingDTO) {
        if (this.mCurrentLocation != null) {
            measurementReadingDTO.setLocation_latitude(mCurrentLocation.getLatitude());
            measurementReadingDTO.setLocation_longitude(mCurrentLocation.getLongitude());
            measurementReadingDTO.setGpsAltitute_m(mCurrentLocation.getAltitude());
            measurementReadingDTO.setCityName(getCityName(this.mCurrentLocation));
        } else {
            measurementReadingDTO.setCityName(getString(R.string.unknown_city));
        }
    }

    /**
     * The snackbar is anchored to the activity's focused view. When nothing has focus, no message
     * is shown.
     */
    private void showSnackbar(final String text) {
        View container = Objects.requireNonNull(getActivity()).getCurrentFocus();
        if (container != null) {
            Snackbar.make(container, text, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; coarse location alone counts as not granted.
     */
    private boolean checkPermissions() {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(Objects.requireNonNull(getActivity()),
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void setTimeStampToDefault() {
        mTimeStamp.setText(getString(R.string.tripple_dash));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DLog.i(TAG, "inside onRequestPermissionsResult");
        // Only the first grant result is examined because exactly one permission is requested. A
        // grant is only logged here; updates start in onResume.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DLog.i(TAG, "Permission granted.");
        }
    }

    private void getLocationPermission() {
        // A request is made only when permission is missing and the system reports that no
        // rationale is needed. In the rationale branch the method only logs.
        if (ActivityCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            DLog.i(TAG, "inside hasLocationPermission function");
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                DLog.i(TAG, "inside shouldShowRequestPermissionRationale function ");
            } else {
                DLog.i(TAG, "inside rational else function    LocationManager : " + locationManager);

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSIONS_REQUEST_CODE);
            }
        }

    }

    // broadcast receiver for network
    private final BroadcastReceiver networkEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity is re-read through TerpsAppUtil rather than taken from the intent's
            // extras.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                boolean isNetwork_available = TerpsAppUtil.getConnectivityStatus(Objects.requireNonNull(getContext()));

                if (isNetwork_available) {
                    DLog.i(TAG, "Network is Now available !");
                    // Boolean.FALSE.equals avoids unboxing a null flag. If updates are not running
                    // yet they are started, unless the fragment is not resumed: onResume starts
                    // them then. Otherwise only the city label is refreshed, since the Geocoder
                    // lookup can now reach the network.
                    if (Boolean.FALSE.equals(mRequestingLocationUpdates)) {
                        if (isResumed()) {
                            startLocationUpdates();
                        }
                    } else {
                        setLocationDetails();
                    }
                } else {
                    // The fix and label are cleared so a stale city is not shown. The next
                    // location update sets mCurrentLocation again and refreshes the label.
                    DLog.i(TAG, "Network went off !");
                    mlocation.setText(getString(R.string.location_unavailable));
                    mCurrentLocation = null;
                }
            }
        }
    };

    // broadcast receiver for GPS change
    private final BroadcastReceiver gpsStateAnalyzer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DLog.i(TAG, "inside GPS BroadcastReceiver");

            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                // The enabled state is read for LocationManager.NETWORK_PROVIDER.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    DLog.i(TAG, "GPS switched ON" + " checking for updates !");

                    // Updates are started only when not already running, so a burst of
                    // provider-change broadcasts does not stack requests, and only while
                    // resumed: onResume starts them otherwise.
                    if (Boolean.FALSE.equals(mRequestingLocationUpdates) && isResumed()) {
                        startLocationUpdates();
                    }

                } else {
                    DLog.i(TAG, "GPS went off !");
                    // The fix and label are cleared as in the network receiver, so
                    // calculateAviationParameters writes unknown_city until a new fix arrives.
                    mlocation.setText(getString(R.string.location_unavailable));
                    mCurrentLocation = null;
                }
            }
        }
    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CHECK_SETTINGS is handled. Result codes other than OK and CANCELED leave
        // the flag unchanged.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The flag is set to true here without a requestLocationUpdates call in
                        // this branch.
                        mRequestingLocationUpdates = true;
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        mRequestingLocationUpdates = false;
                        // On cancel the label is refreshed from any fix kept from before, if one
                        // exists.
                        setLocationDetails();
                        break;
                }
                break;
        }

    }


    // method to start location updates
    private void startLocationUpdates() {
        // Permission is checked first, and nothing is requested without it.
        if (checkPermissions()) {
            // The settings check is asynchronous. Updates are requested only in its success
            // listener, on the caller's looper; activity-scoped listeners run on the main thread.
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener(Objects.requireNonNull(getActivity()), new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                            Looper.myLooper());
                    mRequestingLocationUpdates = true;
                }
            }).addOnFailureListener(getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Only SETTINGS_CHANGE_UNAVAILABLE resets the flag. Other status codes leave
                    // the flag as it was.
                    int statusCode = ((ApiException) e).getStatusCode();
                    if (statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                        DLog.e(TAG, "Network unavailable");
                        mRequestingLocationUpdates = false;
                    }
                }
            });
        } else {
            DLog.i(TAG, "Permission denied");
        }
    }

    // method to stop location updates
    private void stopLocationUpdates(AppCompatActivity activity) {
        // Returns early when updates were not requested. A null flag would not match FALSE and
        // would proceed to removal.
        if (Boolean.FALSE.equals(mRequestingLocationUpdates)) {
            DLog.i(TAG, "Location updates never requested");
            return;
        }

        // The flag is cleared only after removal completes, inside the completion listener, not
        // when this method returns.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                mRequestingLocationUpdates = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both receivers registered in onCreate are unregistered here, so each registration is
        // matched by one unregistration over the fragment's life; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        Objects.requireNonNull(this.getActivity()).unregisterReceiver(gpsStateAnalyzer);
        getActivity().unregisterReceiver(networkEvent);
        super.onDestroy();
    }


}
