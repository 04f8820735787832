/*
 * Sensor reply codes; address detection treats BAD_COMMAND as address mode.
 */
package com.elvevan.terpsensor.sensor;

public class TerpsConstants {

    public interface TerpsErrorCode {

        String BAD_COMMAND = "!004";
    }

}
