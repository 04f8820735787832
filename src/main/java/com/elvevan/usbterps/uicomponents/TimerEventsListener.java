/*
 * Callback that CircularTimer calls when a countdown reaches its end.
 */
package com.elvevan.usbterps.uicomponents;

public interface TimerEventsListener {
    void onTimerFinished();
}
