/*
 * Holds application-wide constants: key strings, input digit limits, pressure-unit ordering,
 * device error codes, database sizing and leak-test ranges, grouped into nested holders that
 * cannot be instantiated. A static initializer fills terpsErrorList when the class is first
 * initialized. It maps each "!"-prefixed error code string to a string-array resource, so a code
 * can be turned into a message. Int-based annotation types limit which constant values an
 * annotated int may hold; lint checks this at compile time only.
 */
package com.elvevan.usbterps;

import androidx.annotation.IntDef;

import com.elvevan.terpsensor.sensor.units.PressureUnits;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ApplicationConstants {

    public static final String FILE_NAME_USER_MANUAL = "Druck Portable Barometer User manual.pdf";
    public static final String FINAL_READING ="finalReading";
    public static final String INITIAL_READING ="initialReading";
    public static final String TEST_TIME ="testTime";
    public static final String WAIT_TIME ="waitTime";
    public static final String LEAK_TEST_STATUS ="leakTestStatus";
    public static final String SELECTED_UNIT_DISPLAY_VALUE ="selectedUnitDisplayValue";
    public static final String UNIT_DISPLAY_NAME ="UnitDisplayName";
    public static final String SELECTED_UNITS_POSITION ="SelectedUnitPositionInUnitsMapArray";
    public static final String DATA_COLLECTION_STARTED ="DATA_COLLECTION_STARTED";
    public static final int CHUNK_SIZE=20000;
    public static final String SENSOR_PIN="187";
    public static final String AGREED_TO_TERMS_AND_CONDITIONS="agreed";
    public static final String FORMAT_DATE_PICKER="dd/MM/yyyy";
    /**
     * A fixed locale is used instead of the device default.
     */
    public static final Locale APPLICATION_LOCALE = Locale.UK;
    /**
     * Equals the value of the standard Android UsbManager.ACTION_USB_DEVICE_DETACHED broadcast
     * action.
     */
    public static final String ANDROID_HARDWARE_USB_ACTION_USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public static final int MAX_NO_OF_SECURITY_WARNINGS = 5;

    public static final int MAX_DIGITS_BEFORE_DECIMAL_POINT = 5;
    public static final int MAX_DIGITS_AFTER_DECIMAL_POINT = 6;
    /**
     * Allows fewer decimal places than the general limit of 6.
     */
    public static final int MAX_DIGITS_AFTER_DECIMAL_POINT_WITH_MBAR = 2;
    /**
     * These two codes are also used as keys in the static block, so the error map and any direct
     * comparison share one definition.
     */
    public static final String OVER_PRESSURE = "!016";
    public static final String UNDER_PRESSURE = "!015";
    /**
     * The order of this array fixes each unit's integer index, from mBar at 0 to psi at 17 and
     * FtH2O60F at 24, giving 25 entries. Reordering or inserting entries changes which unit any
     * saved position refers to.
     */
    public static final PressureUnits[] unitsMapArray = new PressureUnits[]{PressureUnits.mBar, PressureUnits.bar, PressureUnits.pascal, PressureUnits.hPascal, PressureUnits.kPascal, PressureUnits.MPascal, PressureUnits.mmHg, PressureUnits.cmHg, PressureUnits.mHg, PressureUnits.inHg, PressureUnits.KgPerCmSquare, PressureUnits.KgPerMSquare, PressureUnits.mmH2O, PressureUnits.cmH2O, PressureUnits.mH20, PressureUnits.torr, PressureUnits.atm, PressureUnits.psi, PressureUnits.poundsPerFtSquare, PressureUnits.inH2O4C, PressureUnits.inH2O20C, PressureUnits.inH2O60F, PressureUnits.FtH2O4C, PressureUnits.FtH2O20C, PressureUnits.FtH2O60F};
    /**
     * Filled only by the static block below. A lookup of a code that is not listed, such as
     * "!003", returns null from HashMap.get, so callers must handle a missing entry.
     */
    public static final Map<String, Integer> terpsErrorList = new HashMap<String, Integer>();

    /**
     * SOURCE retention drops the annotation from compiled classes, so it adds lint checks but no
     * runtime validation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DisplayParameters.PRESSURE, DisplayParameters.QFE, DisplayParameters.QFF, DisplayParameters.QNH, DisplayParameters.MSL})
    public @interface DisplayParameterType{
    }
    /**
     * The values 0 to 4 are exactly the set that DisplayParameterType permits. The private
     * constructor stops instances of this plain holder.
     */
    public static class DisplayParameters {
       public static final int PRESSURE = 0;
       public static final int QFE = 1;
       public static final int QFF = 2;
       public static final int QNH = 3;
       public static final int MSL = 4;

        private DisplayParameters(){

        }
    }

    static {
        // Runs once during class initialization, before any code can read terpsErrorList.
        terpsErrorList.put("!001", R.array.BUFF_OVERFLOW);
        terpsErrorList.put("!002", R.array.EEPROM_ERROR);
        terpsErrorList.put("!004", R.array.BAD_COMMAND);
        terpsErrorList.put("!005", R.array.BAD_CHAR);
        terpsErrorList.put("!006", R.array.BAD_PARAMS);
        terpsErrorList.put("!008", R.array.BAD_FORMAT);
        terpsErrorList.put("!009", R.array.MISSING_PARAM);
        terpsErrorList.put("!010", R.array.MISSING_PIN);
        terpsErrorList.put("!011", R.array.BAD_VALUE);
        terpsErrorList.put("!012", R.array.BAD_BUS_COMMAND);
        terpsErrorList.put("!013", R.array.CAL_ERROR);
        terpsErrorList.put("!014", R.array.UNKNOWN_PRESS_RANGE);
        terpsErrorList.put(UNDER_PRESSURE, R.array.UNDER_PRESSURE);
        terpsErrorList.put(OVER_PRESSURE, R.array.OVER_PRESSURE);
        terpsErrorList.put("!017", R.array.BAD_GLOBAL);
        terpsErrorList.put("!018", R.array.BAD_RESPONSE);
        terpsErrorList.put("!019", R.array.TIME_OUT);
        terpsErrorList.put("!021", R.array.BAD_CHECKSUM);
        terpsErrorList.put("!022", R.array.BAD_MESSAGE);
        terpsErrorList.put("!023", R.array.BAD_CAL_PRESS);
        terpsErrorList.put("!024", R.array.EMPTY_DATABASE);
        terpsErrorList.put("!500", R.array.GENERAL_ERROR);
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CalibrationSetPointType.SET_POINT_ONE, CalibrationSetPointType.SET_POINT_TWO})
    public @interface CalibrationSetPointType{

        // Fields declared inside an annotation type are implicitly public static final. The values
        // 100 and 200 do not overlap the 1000 to 1002 navigation values.
        int SET_POINT_ONE = 100;
        int SET_POINT_TWO = 200;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CalibrationNavigationType.NAVIGATION_CALIBRATION_SET_POINT_ONE, CalibrationNavigationType.NAVIGATION_CALIBRATION_SET_POINT_TWO, CalibrationNavigationType.NAVIGATION_RESULT})
    public @interface CalibrationNavigationType{
        int NAVIGATION_CALIBRATION_SET_POINT_ONE = 1000;
        int NAVIGATION_CALIBRATION_SET_POINT_TWO = 1001;
        int NAVIGATION_RESULT = 1002;
    }

    public static class StoragePropertyConstants{
        private StoragePropertyConstants(){

        }
        /**
         * At ROWCOUNT_IN_1MB rows per megabyte, 64 MB corresponds to 64 × 9500 = 608,000 rows, and
         * 128 MB to 1,216,000.
         */
        public static final int MAX_DB_SIZE_IN_MB= 64;
        public static final int MAX_DB_SIZE_IN_128_MB= 128;

        public static final int ROWCOUNT_IN_1MB=9500;
        public static final int DELETE_ROW_COUNT = 3950;
        public enum LoggingInterval {
            /**
             * MINUTE's interval is 60 times SECOND's, so a count of intervals scales directly
             * between the two.
             */
            SECOND(1),
            MINUTE(60);

            private final int interval;

            LoggingInterval(int interval) {
                this.interval = interval;
            }

            public int getInterval() {
                return this.interval;
            }
        }
    }

    public static class DatabaseProperty{
        private DatabaseProperty(){

        }
        public static final String DB_NAME = "TERPS-db";
    }

    public static class LeakTestConstants{
        private LeakTestConstants(){

        }

        /**
         * Each default lies inside its own range: 5 falls within 1 to 60, and 1 falls within 1 to
         * 10.
         */
        public static final int MIN_TEST_TIME = 1;
        public static final int MAX_TEST_TIME = 60;
        public static final int DEFAULT_TEST_TIME = 5;

        public static final int MIN_WAIT_TIME = 1;
        public static final int MAX_WAIT_TIME = 10;
        public static final int DEFAULT_WAIT_TIME = 1;
    }

    public static class EmailDetailsActivityConstants{
        private EmailDetailsActivityConstants(){

        }
        /**
         * A FileProvider authority must match the authority declared for that provider in the
         * manifest, or URI generation fails.
         */
        public static final String FILE_PROVIDER_AUTHORITY ="com.elvevan.usbterps.provider";
    }
}
