/*
 * Stages TerpSensor moves through; disconnect resets it to NOT_STARTED.
 */
package com.elvevan.terpsensor.sensor;

public enum TerpsCommStatusList {
    NOT_STARTED,
    STARTED,
    GOT_INFO,
    COMPLETED
}
