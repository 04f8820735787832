package com.elvevan.terpsensor.sensor.units;

/**
 * A command is a instruction sent to the connected device.
 * To trigger the command, a specific message comprised of the name and its parameters must be submitted to
 * the connected device.
 */
public enum Command {
    UNIT_COMMAND(":U,0"),
    ADDRESS_COMMAND(":N,0"),
    AUTO_SEND_READING_COMMAND(":*A,1"),
    FILTER_SETTING_COMMAND(":F,0,0"),
    MEASUREMENT_SPEED_COMMAND(":Q,2"),
    SENSOR_INFO(":I"),
    SENSOR_ADD_MODE("*n,1"),
    SENSOR_DATA_MODE("0:I"),
    /**
     * Both fields reuse argument 1, so one value x yields "P,x,x".
     */
    VERIFY_PIN("P,%1$s,%1$s"),
    /**
     * The third argument is rounded to three places: 2.5 is sent as 2.500.
     */
    CALIBRATION("*c,%1$s,%2$d,%3$.3f");

    private final String commandName;

    Command(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return this.commandName;
    }
}
