/*
 * Receiver for calibration completion, a negative navigation action, and an action click carrying
 * location data.
 */
package com.elvevan.usbterps.callbacks;

public interface CalibrationNavigationCallback {
    void onCalibrationCompletion();
    void onNavigationNegativeActionClick();
    void onNavigationActionClick(int actionId, double latitude, double longitude, String altitude, String location);
}
