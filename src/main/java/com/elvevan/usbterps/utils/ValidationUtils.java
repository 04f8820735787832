package com.elvevan.usbterps.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.elvevan.usbterps.logger.DLog;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {
    private static final String TAG = ValidationUtils.class.getSimpleName();

    private static final int MIN_ACCEPTABLE_MAIN_VERSION = 3;
    private static final int MIN_ACCEPTABLE_SUB_VERSION = 0;
    private static final int MIN_ACCEPTABLE_HIGHER_VERSION = 1;
    /**
     * Group numbers used below: 1 title, 2 version, 3 high, 4 higerVersion, 5 major, 6 minor.
     */
    private static final Pattern firmwareVersionPattern = Pattern.compile("(?<title>\\w+)\\s+"
            + "(?<version>(?<high>V(?<higerVersion>\\d+))." + "(?<major>\\d+)." + "(?<minor>\\d+))");

    // min and max values
    private static final double MIN_HD = 0;
    private static final double MAX_HD = 150;

    private static final double MIN_HS = -20;
    private static final double MAX_HS = 9000;

    private static final double MIN_TS = -60; //degC
    private static final double MAX_TS = 60; //degC

    private ValidationUtils() {
    }

    public static boolean isCompatible(String version) {
        if (TextUtils.isEmpty(version)) {
            DLog.w(TAG, "Incorrect version " + version);
            return false;
        }
        Matcher matcher = firmwareVersionPattern.matcher(version);
        boolean wasFound = matcher.find();
        if (wasFound) {
            // For "Firmware V1.3.0", group 4 is 1, group 5 is 3 and group 6 is 0, so this version
            // is compatible. The parts are compared in order, so V2.0.0 is newer than V1.3.0.
            int higerVer = Integer.parseInt(matcher.group(4));
            int major = Integer.parseInt(matcher.group(5));
            int minor = Integer.parseInt(matcher.group(6));
            if (higerVer != MIN_ACCEPTABLE_HIGHER_VERSION) {
                return higerVer > MIN_ACCEPTABLE_HIGHER_VERSION;
            }
            if (major != MIN_ACCEPTABLE_MAIN_VERSION) {
                return major > MIN_ACCEPTABLE_MAIN_VERSION;
            }
            return minor >= MIN_ACCEPTABLE_SUB_VERSION;
        }
        return false;
    }

    /**
     * @param calibrationDate calibration date from the EEPROM
     * @return Boolean based on the current system date and the calibration date from EEPROM
     */
    public static boolean isValidCalibrationDate(Date calibrationDate) {
        DLog.d(TAG, "calibrationDate " + calibrationDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(calibrationDate);
        // The calibration stays valid for five years. The check is strict, so the exact instant
        // five years later already counts as expired.
        cal.add(Calendar.YEAR, 5);

        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());

        //return true if currentDate < calibrationDate + 5 years
        return cal.after(currentDate);
    }

    /**
     * checks for the validity fetched email addresses.
     *
     * @param emailAddresses - To list of email address
     * @return - true if all emails are valid
     * - false is not valid
     */
    public static boolean areValidEmailAddresses(String[] emailAddresses) {
        // An empty array passes because no address is checked.
        for (String emailAddress : emailAddresses) {
            if (!isValidEmail(emailAddress)) {
                /*
                   if any 1 mail is not valid, entire list is considered invalid.
                 */
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if an email address is valid or not.
     *
     * @param target -Single Email address
     * @return - true if email is valid.
     */
    private static boolean isValidEmail(CharSequence target) {
        // Empty entries, such as those left by ";;" when splitting, are rejected here.
        return !(TextUtils.isEmpty(target)) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isValidAirfieldElevation(double uAirfieldElevation) {
        // Elevation bounds are inclusive, from -20 to 9000.
        return uAirfieldElevation <= MAX_HS && uAirfieldElevation >= MIN_HS;
    }

    public static boolean isValidAirfieldTemperature(double uAirfieldTemp) {
        // Temperature bounds are inclusive, from -60 to 60 degC.
        return uAirfieldTemp <= MAX_TS && uAirfieldTemp >= MIN_TS;
    }

    public static boolean isValidDatumElevation(double uDatumElevation) {
        // Datum elevation bounds are inclusive, from 0 to 150.
        return uDatumElevation <= MAX_HD && uDatumElevation >= MIN_HD;
    }
}
