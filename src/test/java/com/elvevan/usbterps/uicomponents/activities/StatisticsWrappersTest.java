/*
 * Feeds three readings to the four statistics wrappers for each of the five plot options and
 * parses what each wrapper writes into its TextView. The stored-reading path gets the whole list
 * in kilopascals. The live path gets a CircularFifoQueue of capacity 2 in psi, so it sees only the
 * last two readings. Each wrapper call overwrites its own view's text, and assertShown reads all
 * four after every option, so no option's check sees another's values.
 */
package com.elvevan.usbterps.uicomponents.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elvevan.terpsensor.sensor.units.PressureUnits;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;

import org.apache.commons.collections4.queue.CircularFifoQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The max, min, mean and standard deviation shown for each plot option (pressure, QFE, QFF, QNH,
 * MSL height), over stored readings and over the live queue.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsWrappersTest {

    // Per option: reading i holds BASE + STEP * i, so every option has its own statistics.
    private static final double[] BASE = {1000, 900, 800, 700, 100};
    private static final double[] STEP = {1, 2, 3, 4, 5};

    /**
     * The TextViews need a Context, taken from the Robolectric application. JUnit builds a new
     * test instance per test, so each test starts with fresh views and wrappers.
     */
    private final TextView max = new TextView(RuntimeEnvironment.getApplication());
    private final TextView min = new TextView(RuntimeEnvironment.getApplication());
    private final TextView mean = new TextView(RuntimeEnvironment.getApplication());
    private final TextView deviation = new TextView(RuntimeEnvironment.getApplication());
    private final StatisticsMaximumValueWrapper maxWrapper = new StatisticsMaximumValueWrapper(max);
    private final StatisticsMinimumValueWrapper minWrapper = new StatisticsMinimumValueWrapper(min);
    private final StatisticsMeanValueWrapper meanWrapper = new StatisticsMeanValueWrapper(mean);
    private final StatisticsDeviationWrapper deviationWrapper = new StatisticsDeviationWrapper(deviation);

    @Test
    public void eachOptionOverStoredReadingsOnlyPressureInTheChosenUnit() {
        List<MeasurementReadingDTO> readings = readings();
        // Steps 0, 1 and 2 give max 2, min 0 and mean 1. Only pressure is scaled, by 0.1 for
        // kilopascals: option 0 expects a max of (1000 + 1 * 2) * 0.1 = 100.2, while option 4
        // expects 100 + 5 * 2 = 110 unchanged.
        for (int option = 0; option < 5; option++) {
            maxWrapper.setMaximumValue(option, readings, PressureUnits.kPascal);
            minWrapper.setMinimumValue(option, readings, PressureUnits.kPascal);
            meanWrapper.setMeanValue(option, readings, PressureUnits.kPascal);
            deviationWrapper.setDeviationValue(option, readings, PressureUnits.kPascal);
            // population deviation of 0, 1, 2 steps: step * sqrt(2/3)
            assertShown(option, option == 0 ? 0.1 : 1, 2, 0, 1, Math.sqrt(2 / 3.0));
        }
    }

    @Test
    public void eachOptionOverTheLiveQueueCoversOnlyItsLatestReadings() {
        CircularFifoQueue<MeasurementReadingDTO> latest = new CircularFifoQueue<>(2);
        // Three readings go into a queue of capacity 2, so step 0 is evicted and the live path
        // sees steps 1 and 2: max 2, min 1, mean 1.5 and a population deviation of 0.5.
        latest.addAll(readings());
        for (int option = 0; option < 5; option++) {
            maxWrapper.setMaximumValueForLive(option, latest, PressureUnits.psi);
            minWrapper.setMinimumValueForLive(option, latest, PressureUnits.psi);
            meanWrapper.setMeanValueForLive(option, latest, PressureUnits.psi);
            deviationWrapper.setDeviationValueForLive(option, latest, PressureUnits.psi);
            // Pressure in psi is expected at exactly 0.0145 per stored unit; for example option
            // 0's max is 1002 * 0.0145 = 14.529. With the 1e-9 tolerance, the wrapper must use
            // that factor and print enough digits.
            assertShown(option, option == 0 ? 0.0145 : 1, 2, 1, 1.5, 0.5);
        }
    }

    /**
     * The setters fill pressure, QFE, QFF, QNH and MSL height in that order, which fixes the
     * option index each BASE and STEP slot stands for.
     */
    private static List<MeasurementReadingDTO> readings() {
        List<MeasurementReadingDTO> readings = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MeasurementReadingDTO reading = new MeasurementReadingDTO();
            reading.setPressure(BASE[0] + STEP[0] * i);
            reading.setQfe_hPa(BASE[1] + STEP[1] * i);
            reading.setQff_hPa(BASE[2] + STEP[2] * i);
            reading.setQnh_hPa(BASE[3] + STEP[3] * i);
            reading.setMsl_height(BASE[4] + STEP[4] * i);
            readings.add(reading);
        }
        return readings;
    }

    /** Expected values in steps above the option's base, then times the unit factor. */
    private void assertShown(int option, double factor, double maxSteps, double minSteps, double meanSteps, double deviationSteps) {
        String label = "option " + option;
        // The text is parsed as a double. A unit suffix, digit grouping or comma decimal separator
        // in a wrapper's output would make the test throw NumberFormatException instead of failing
        // an assert.
        assertEquals(label, (BASE[option] + STEP[option] * maxSteps) * factor, Double.parseDouble(max.getText().toString()), 1e-9);
        assertEquals(label, (BASE[option] + STEP[option] * minSteps) * factor, Double.parseDouble(min.getText().toString()), 1e-9);
        assertEquals(label, (BASE[option] + STEP[option] * meanSteps) * factor, Double.parseDouble(mean.getText().toString()), 1e-9);
        // The deviation has no base term, because shifting every reading by BASE does not change
        // their spread.
        assertEquals(label, STEP[option] * deviationSteps * factor, Double.parseDouble(deviation.getText().toString()), 1e-9);
    }
}
