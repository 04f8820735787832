/*
 * Builds the app's view models for ViewModelProvider, giving each the Application plus one of two
 * repositories. One factory is kept per process: getInstance builds it on the first call from the
 * Injection providers and returns that same object afterwards. create picks the view model by
 * testing the requested class against each known type in turn, and throws for any class it does
 * not match.
 */
package com.elvevan.usbterps;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.elvevan.usbterps.data.repository.MeasurementReadingRepository;
import com.elvevan.usbterps.data.repository.TerpSensorRepository;
import com.elvevan.usbterps.uicomponents.DataLogExportViewModel;
import com.elvevan.usbterps.uicomponents.DisplayParamViewModel;
import com.elvevan.usbterps.uicomponents.LeakTestViewModel;
import com.elvevan.usbterps.uicomponents.MainViewModel;
import com.elvevan.usbterps.uicomponents.PlotsViewModel;
import com.elvevan.usbterps.uicomponents.SensorConnectionViewModel;
import com.elvevan.usbterps.uicomponents.dailogfragments.PlotSettingViewModel;
import com.elvevan.usbterps.uicomponents.fragments.CalibrationSetPointViewModel;

public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    /**
     * Created lazily by getInstance; once this is set, the Application passed on later calls is
     * ignored.
     */
    private static ViewModelFactory instance;

    private final Application application;
    private final MeasurementReadingRepository readingRepository;
    private final TerpSensorRepository terpSensorRepository;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * factories with separate repository instances.
     */
    public static synchronized ViewModelFactory getInstance(Application application) {
        if (instance == null) {
            instance = new ViewModelFactory(application,
                    Injection.provideMeasurementRepository(application.getApplicationContext()),
                    Injection.provideTerpSensorRepository(application.getApplicationContext()));
        }
        return instance;
    }

    private ViewModelFactory(Application application, MeasurementReadingRepository readingRepository, TerpSensorRepository terpSensorRepository) {
        this.application = application;
        this.readingRepository = readingRepository;
        this.terpSensorRepository = terpSensorRepository;
    }

    /**
     * Branch order matters because isAssignableFrom is true when modelClass is the listed class or
     * any supertype of it, so a request for a shared supertype such as ViewModel itself would
     * match the first branch and get a PlotsViewModel.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(PlotsViewModel.class)) {
            // The unchecked cast holds because this branch is only taken when a PlotsViewModel is
            // assignable to modelClass.
            return (T) new PlotsViewModel(application, readingRepository);

        } else if (modelClass.isAssignableFrom(MainViewModel.class)) {
            return (T) new MainViewModel(application, readingRepository);

        } else if (modelClass.isAssignableFrom(DataLogExportViewModel.class)) {
            return (T) new DataLogExportViewModel(application, readingRepository);

        } else if (modelClass.isAssignableFrom(PlotSettingViewModel.class)) {
            // Only this view model and SensorConnectionViewModel receive the sensor repository;
            // every other branch gets the measurement reading repository.
            return (T) new PlotSettingViewModel(application, terpSensorRepository);

        } else if (modelClass.isAssignableFrom(SensorConnectionViewModel.class)) {
            return (T) new SensorConnectionViewModel(application, terpSensorRepository);

        } else if (modelClass.isAssignableFrom(LeakTestViewModel.class)) {
            return (T) new LeakTestViewModel(application, readingRepository);

        } else if (modelClass.isAssignableFrom(CalibrationSetPointViewModel.class)) {
            return (T) new CalibrationSetPointViewModel(application, readingRepository);

        } else if (modelClass.isAssignableFrom(DisplayParamViewModel.class)) {
            return (T) new DisplayParamViewModel(application, readingRepository);

        } else {
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
        }
    }
}
