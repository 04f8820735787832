package com.elvevan.terpsensor.sensor.impl;

import android.content.Context;

import com.elvevan.terpsensor.TerpsUtil;
import com.elvevan.terpsensor.channel.IChannelAdapter;
import com.elvevan.terpsensor.channel.config.UsbConfig;
import com.elvevan.terpsensor.exception.TERPSException;
import com.elvevan.terpsensor.logger.DLog;
import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.terpsensor.sensor.SensorInfoOrder;
import com.elvevan.terpsensor.sensor.TerpsCommStatusList;
import com.elvevan.terpsensor.sensor.TerpsConstants;
import com.elvevan.terpsensor.sensor.units.Command;
import com.elvevan.terpsensor.sensor.units.IParameterUnit;
import com.elvevan.terpsensor.sensor.units.PressureUnits;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is the main class responsible for communication and all necessary methods to
 * get sensor related information and calibration of the sensor.
 */
public class TerpSensor implements ITERPSensor {

    /**
     * Detected addresses outside 0..32 inclusive are refused by initSensorCommunication.
     */
    private static final int MAX_ACCEPTABLE_SENSOR_ADDRESS = 32;

    private static final int MIN_ACCEPTABLE_SENSOR_ADDRESS = 0;

    /**
     * A longer pin is rejected before anything is sent.
     */
    private static final int MAX_ALLOWED_PIN_LENGTH = 10;

    private static final int SET_POINT_1 = 1;

    private static final int SET_POINT_2 = 2;

    /**
     * Number of reads without a trailing CRLF tolerated before readSensorInfo gives up.
     */
    private static final int SENSOR_INFO_RESPONSE_ALLOWED_TRIES = 2;

    /**
     * Three-digit code with optional trailing whitespace, e.g. "!004 " in "!004 \r\n".
     */
    private static final Pattern errorPattern =
            Pattern.compile("!\\d{3}\\s?");

    /**
     * Used with matches(), so the whole string must fit: "752.277 mbar" and "752" pass, "752.277
     * bar" does not.
     */
    private static final Pattern pressureReadingResponse =
            Pattern.compile("(\\d+(\\.\\d+)?)(\\smbar$)?");

    /**
     * Data-mode reply: a one or two digit address, a colon, six to ten digits, CRLF.
     * "1:123456\r\n" gives address 1.
     */
    private static final Pattern addressInfoPattern = Pattern.compile("\\d{1,2}:\\d{6,10}\\r\\n");

    /**
     * Comma-terminated fields of letters, digits, dots, slashes or whitespace, then a final
     * uppercase-alphanumeric field and CRLF.
     */
    private static final Pattern sensorInfoPattern = Pattern.
            compile("(([0-9a-zA-Z\\.\\/\\s])*,)+([A-Z0-9]+)\r\n");

    /**
     * Gain and offset need at least two digits each, e.g. "1.0002" or "12". The offset must sit on
     * the line right after the gain.
     */
    private static final Pattern calibrationCompletionResponsePattern =
            Pattern.compile("Pressure Gain\\s+\\=" +
                    "(-?\\d+\\.?\\d+)(\\r\\n.*)Pressure Offset=(-?\\d+\\.?\\d+)\r\n");

    private final IChannelAdapter channelAdapter;

    /**
     * Holds the reference to the sensor address i.e, the number
     **/
    private int sensorAddress;

    private String firmwareVersion;

    private double minPressure;

    private double maxPressure;

    private String serialNumber;

    private Date calibrationDate;

    private IParameterUnit unit;

    private String pressureRange;

    private String comPortSetting;

    private final Context context;

    private final String lTag = TerpSensor.class.getName();

    /**
     * Reset sets COMPLETED and disconnect returns it to NOT_STARTED.
     */
    private TerpsCommStatusList currentStatus = TerpsCommStatusList.NOT_STARTED;


    public TerpSensor(Context context, IChannelAdapter channelAdapter) {
        this.channelAdapter = channelAdapter;
        this.context = context;
    }

    /**
     * This is just a helper method assuming the sensor as a SENSOR_ADDRESS_MODE
     *
     * @return returns true if sensor data is reset to default settings
     * @throws TERPSException if any of the reset commands could not be sent
     */
    @Override
    public boolean resetSensorToDefault() throws TERPSException {

        // All five commands are sent even if an earlier one fails. Failure is reported only after
        // the last. Each carries the current address as prefix.
        String setAsUnitUser = sensorAddress + Command.UNIT_COMMAND.getCommandName();
        String setAsAddressModeCommand = sensorAddress + Command.ADDRESS_COMMAND.getCommandName();
        String setAsPollingModeCommand = sensorAddress + Command.AUTO_SEND_READING_COMMAND.getCommandName();
        String setAsSensorAddressModeCommand = sensorAddress + Command.ADDRESS_COMMAND.getCommandName();
        String setMeasurementSpeed = sensorAddress + Command.MEASUREMENT_SPEED_COMMAND.getCommandName();

        boolean unitSwitched = sendData(setAsUnitUser);
        boolean setAsSensorSetAddressMode = sendData(setAsSensorAddressModeCommand);
        boolean setMeasurementSpeedToDefault = sendData(setMeasurementSpeed);
        boolean setAsPollingMode = sendData(setAsPollingModeCommand);
        boolean setAsAddressMode = sendData(setAsAddressModeCommand);

        if (!unitSwitched || !setAsSensorSetAddressMode ||
                !setMeasurementSpeedToDefault || !setAsPollingMode || !setAsAddressMode) {
            throw new TERPSException(new Error("Unable to reset sensor"));
        }

        // Later commands from this object carry address 0 until initSensorCommunication runs
        // again.
        this.sensorAddress = MIN_ACCEPTABLE_SENSOR_ADDRESS;

        DLog.d(lTag, "Setting the current Status to COMPLETED ...");

        this.currentStatus = TerpsCommStatusList.COMPLETED;

        return true;

    }

    @Override
    public boolean connect(int baudRate) {
        return channelAdapter.connect(context, baudRate);
    }

    @Override
    public boolean disconnect() {
        // Status resets even if closing the channel fails.
        this.currentStatus = TerpsCommStatusList.NOT_STARTED;
        return channelAdapter.disconnect();
    }

    @Override
    public boolean isConnected() {
        return channelAdapter.isConnected();
    }

    /**
     * This method will try to get the sensor address and
     * use that to get ser information of the sensor
     *
     * @throws TERPSException if no valid sensor address could be detected
     */
    @Override
    public void initSensorCommunication() throws TERPSException {
        // If detection or info retrieval throws, the status stays STARTED.
        this.currentStatus = TerpsCommStatusList.STARTED;
        // -1 means no address could be read. It is refused like any out-of-range value.
        int sensorAddress = detectSensorAddress();
        if (sensorAddress < MIN_ACCEPTABLE_SENSOR_ADDRESS
                || sensorAddress > MAX_ACCEPTABLE_SENSOR_ADDRESS) {
            throw new TERPSException(new Error("Could not connect with the sensor"));
        }
        this.sensorAddress = sensorAddress;
        getSensorInfo();
    }

    /**
     * This method extract sensor information from te sensor
     *
     * @throws TERPSException if the information could not be requested or read
     */
    private void getSensorInfo() {

        // Switch to Address Mode: It's an assumption that in default state there could be issues
        // due to the sensor being in Data mode, hence making sure sensor will be set to Address Mode
        if (sensorAddress == MIN_ACCEPTABLE_SENSOR_ADDRESS) {
            if (!sendData(Command.SENSOR_ADD_MODE.getCommandName())) {
                throw new TERPSException(new Error("Could not set to address mode"));
            }
            // From here on commands and the stored field use address 1.
            sensorAddress = 1;
        }

        // The stream is stopped before the flush so streamed readings do not precede the info
        // reply. A failed stop is reported only after the flush.
        boolean isStreamStopped = stopAutoSendDataStream();

        cleanSensorBuffer();

        if (!isStreamStopped ||
                !sendData(sensorAddress + Command.SENSOR_INFO.getCommandName())) {
            throw new TERPSException(new Error("Couldn't get information !"));
        }

        String data = readSensorInfo(sensorInfoPattern);
        DLog.i(lTag, "received Sensor information " + data);

        setSensorInfo(data);

    }

    /**
     * This method will loop to read the response for sensor info until test limit
     * is reached or sensor info response has already been received
     *
     * @param TERPSInfoPattern pattern the expected response has to match
     * @return the associated response extracted from the entire response when
     * a match is found
     *
     * @throws TERPSException throws on case when response to sensor info matches
     *                        to terps error, no response exists or the tries are exceeded
     */
    private String readSensorInfo(Pattern TERPSInfoPattern) {

        int tries = 0;

        final StringBuilder completeResponse = new StringBuilder();

        // Reads accumulate, so a reply split across chunks still matches. A chunk without trailing
        // CRLF costs a try. A complete line that does not match ends the loop at once.
        while (tries < SENSOR_INFO_RESPONSE_ALLOWED_TRIES) {

            completeResponse.append(readData());

            String response = completeResponse.toString();

            DLog.i(lTag, "Current read Info " + response);

            if (hasSensorInfoResponse(TERPSInfoPattern, response)) {

                DLog.i(lTag, "returning since response matches ");

                return extractSensorInfoResponse(TERPSInfoPattern, response);

            }

            if (!hasNoRemainingResponse(response)) {

                tries ++;

                DLog.i(lTag, "Let read response loop Continue ");

            } else if (isTERPSCommError(response)) {

                DLog.i(lTag, "TERPS Common error found ");

                throw new TERPSException(new Error("Could not get Sensor Info !"), getTERPSError(response));

            } else {

                DLog.i(lTag, "No response exists  ");

                throw new TERPSException(new Error("Could not get Sensor Info !"));

            }

        }

        DLog.i(lTag, "Allowed Tries now exceeded ");

        throw new TERPSException(new Error("Could not get Sensor Info despite multiple attempts."));
    }

    /**
     * True when the buffer ends with CRLF, i.e. its last line is complete. An empty string gives
     * false.
     */
    private static boolean hasNoRemainingResponse(String response) {

        return response.endsWith("\r\n");

    }

    private boolean stopAutoSendDataStream() {

        DLog.d(lTag, " Stop Data Stream Now with Command  ");
        
        // A single space is the stop command. The result says only whether it was sent.
        return sendData(" ");

    }

    private boolean hasSensorInfoResponse(Pattern TERPSInfoPattern, String response) {

        Matcher matcher = TERPSInfoPattern.matcher(response);

        boolean isMatch = matcher.find();

        DLog.i(lTag, "found if response has sensor information " + isMatch);

        return isMatch;

    }

    /**
     * Returns just the matched text, dropping anything around it in the buffer.
     */
    private String extractSensorInfoResponse(Pattern TERPSInfoPattern, String response) {

        Matcher matcher = TERPSInfoPattern.matcher(response);

        if (matcher.find()) {

            String matchedResponse = matcher.group();

            DLog.i(lTag, "Extracted pattern for sensor info is here " + matchedResponse);

            return matchedResponse;

        } else {

            throw new TERPSException(new Error("Could not extract Sensor Info Response"));

        }

    }

    /**
     * @return a valid integer corresponding to the sensor address if
     * it exists and a negative integer if no sensor address exists
     */
    private int detectSensorAddress() {

        DLog.i(lTag, "Detecting the sensor address.. ");

        // Flushed first so stale bytes are not parsed as the address reply.
        cleanSensorBuffer();

        if (sendData(Command.SENSOR_DATA_MODE.getCommandName())) {

            // Gives the sensor 100 ms before reading starts.
            TerpsUtil.waitFor(100);

            // Reading runs on its own thread so it can be bounded. After 5 seconds the task is
            // cancelled and a TERPSException thrown.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            Future<Integer> futureObject = executor.submit(new Task(this));

            int address;

            try {

                DLog.i(lTag, "Started the execution ...");

                address = futureObject.get(5, TimeUnit.SECONDS);

                DLog.i(lTag, "Execution Finished");

                executor.shutdownNow();

                return address;

            } catch (TimeoutException e) {

                futureObject.cancel(true);

                executor.shutdownNow();

                DLog.i(lTag, "Execution Timed out !!");

                throw new TERPSException(new Error("Communication error: please reconnect the sensor."));
            } catch (InterruptedException | ExecutionException e) {

                // Restore interrupted state; a failed task leaves the caller's state alone.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }

                DLog.e(lTag, e.getMessage());

                executor.shutdownNow();

                // Interruption or a failed task yields -1, which initSensorCommunication turns
                // into a connect error.
                return -1;
            }
        }

        // A failed send also yields -1.
        return -1;
    }


    /**
     * Any chunk containing "!" throws here with the extracted code, so callers only receive text
     * without "!".
     */
    private String readData() {

        String response = channelAdapter.readData();

        DLog.i(lTag, "here is the read response " + response);

        if (isTERPSCommError(response)) {

            String errorCode = getTERPSError(response);

            DLog.i(lTag, "detected the error here ... " + errorCode);

            throw new TERPSException(new Error("Error while communicating "), errorCode);
        }

        return response;

    }

    @Override
    public String setCalibrationSetPoint(String pin, int setPointNumber, double input) throws TERPSException {

        Error error = new Error("Set Point Failed.");

        // A null pin throws NullPointerException here. The set point must be 1 or 2. The value
        // itself is not range-checked.
        boolean invalidInput = pin.length() > MAX_ALLOWED_PIN_LENGTH
                || setPointNumber < SET_POINT_1 || setPointNumber > SET_POINT_2;

        if (!invalidInput) {

            // The stop result is ignored here, unlike in getSensorInfo.
            stopAutoSendDataStream();

            cleanSensorBuffer();

            // Fills the calibration command format with pin, set point number and value, in that
            // order.
            if (sendData(String.format(Command.CALIBRATION.getCommandName(), pin, setPointNumber,
                    input))) {

                String responseMessage;

                // Set point 2 waits for the gain/offset reply. Set point 1 reads a single chunk.
                if (setPointNumber == SET_POINT_2) {

                    responseMessage = readSensorInfo(calibrationCompletionResponsePattern);

                } else {

                    responseMessage = readData();

                    if (isTERPSCommError(responseMessage)) {

                        throw new TERPSException(error, getTERPSError(responseMessage));

                    } else {

                        DLog.i(lTag, "No error appeared in Setpoint 1 Response");
                    }

                }

                return responseMessage;

            }

            throw new TERPSException(error);

        } else {
            throw new TERPSException(new Error("Invalid Inputs"));
        }
    }

    private boolean isTERPSCommError(String response) {

        // Any "!" anywhere counts as an error, even inside otherwise valid text.
        return response.contains("!");

    }

    private String getTERPSError(String response) {

        Matcher matcher = errorPattern.matcher(response);

        boolean isMatch = matcher.find();

        DLog.i(lTag, "found the match " + isMatch);

        if (isMatch) {

            String errorCode = matcher.group();

            DLog.i(lTag, "Extracted Pattern here " + errorCode + errorCode.length());

            // "!004 " becomes "!004". With no match, GENERIC_ERROR "!500" is returned.
            return errorCode.replaceAll("\\s+","");

        }

        return TERPSException.GENERIC_ERROR;
    }

    private void setSensorInfo(String info) {

        // Keeps only the text after the last colon, so "1:A,B" becomes "A,B".
        if (info.contains(":")) {

            String[] parts = info.split(":");

            info = parts[parts.length - 1];
        }

        String[] sensorInformation = info.split(",");

        SimpleDateFormat dateFormat = TerpsUtil.getSimpleDateFormat();

        Date date;

        try {

            // A missing date field gives "", which fails to parse and leaves the date null.
            date = dateFormat.parse(extractString(SensorInfoOrder.CALIBRATION_DATE.getOrder(), sensorInformation));

        } catch (ParseException e) {

            DLog.e(lTag, e.getMessage());

            date = null;

        }

        setCalibrationDate(date);

        setFirmwareVersion(extractString(SensorInfoOrder.SOFTWARE_VERSION.getOrder(), sensorInformation));

        setSerialNumber(extractString(SensorInfoOrder.SERIAL_NUMBER.getOrder(), sensorInformation));

        // A missing or non-numeric min or max makes Double.valueOf throw NumberFormatException.
        // The status then stays STARTED.
        setMinPressure(Double.valueOf(extractString(SensorInfoOrder.MIN_PRESSURE.getOrder(), sensorInformation)));

        setMaxPressure(Double.valueOf(extractString(SensorInfoOrder.MAX_PRESSURE.getOrder(), sensorInformation)));

        setComPortSetting(UsbConfig.getComPortSetting());

        // A non-numeric unit code gives a null unit.
        this.unit = getPressureRangeUnit(extractString(SensorInfoOrder.RANGEUNIT.getOrder(), sensorInformation));

        String unitString = unit != null ? this.unit.getUnitName() : "";

        // Min 0.0 and max 2000.0 give "0.0 to 2000.0 " followed by the unit name. A null unit
        // leaves the trailing space.
        setPressureRange(getMinPressure() + " to " + getMaxPressure() + " " + unitString);

        DLog.i(lTag, "SetUp Completed " + getFirmwareVersion());

        // Reached only after every field above parsed.
        this.currentStatus = TerpsCommStatusList.GOT_INFO;
    }

    /**
     * This method is used to extract the value of a particular array element from the
     * comma separated response having the sensor information
     *
     * @param index valid index of the array
     * @param array string that is expected as a response of splitting the sensor information
     * @return the required value of sensor information else returns empty string
     */
    private String extractString(int index, String[] array) {

        // An out-of-range index returns "" instead of throwing, so short replies leave later
        // fields empty.
        if (index >= array.length) {
            return "";
        }

        return array[index];
    }

    /**
     * Sends the given data over the channel
     *
     * @param data data to be sent over the channel
     * @return true if success and if failed false
     * @throws TERPSException if the channel throws while sending
     */
    private boolean sendData(String data) {

        try {

            // Any exception from the channel becomes a TERPSException. The original cause is not
            // attached.
            return channelAdapter.sendData(data);

        } catch (Exception e) {

            throw new TERPSException(new Error("Could not Send Data to Sensor"));
        }


    }

    /**
     * @param reading raw reading response
     *                we receive the readings in this format (752.277 mbar)
     */
    public static boolean isPressureReadingResponse(String reading) {
        Matcher matcher = pressureReadingResponse.matcher(reading);
        return matcher.matches();
    }

    private void cleanSensorBuffer() {
        channelAdapter.cleanSensorBuffer();
    }

    private PressureUnits getPressureRangeUnit(String unitStringValue) {
        try {

            return PressureUnits.getMappedPressureUnit(Integer.valueOf(unitStringValue));

        } catch (NumberFormatException e) {

            return null;
        }
    }

    private void setPressureRange(String pressureRange) {
        this.pressureRange = pressureRange;
    }

    private void setComPortSetting(String comPortSetting) {
        this.comPortSetting = comPortSetting;
    }

    @Override
    public Date getCalibrationDate() {
        return calibrationDate;
    }

    @Override
    public IChannelAdapter getChannelAdapter() {
        return channelAdapter;
    }

    @Override
    public String getComPortSetting() {
        return comPortSetting;
    }

    @Override
    public TerpsCommStatusList getCurrentStatus() {
        return currentStatus;
    }

    @Override
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    @Override
    public double getMaxPressure() {
        return maxPressure;
    }

    @Override
    public double getMinPressure() {
        return minPressure;
    }

    @Override
    public String getPressureRange() {
        return pressureRange;
    }

    @Override
    public IParameterUnit getPressureUnit() {
        return unit;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setCalibrationDate(Date calibrationDate) {
        this.calibrationDate = calibrationDate;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setMaxPressure(double maxPressure) {
        this.maxPressure = maxPressure;
    }

    public void setMinPressure(double minPressure) {
        this.minPressure = minPressure;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * This class is responsible for running the task of finding the address of the sensor
     */
    class Task implements Callable<Integer> {

        // Reference to the outer class
        final TerpSensor terpSensor;

        Task(TerpSensor terpSensor) {
            this.terpSensor = terpSensor;
        }

        /**
         * The address is the text before the first colon. -1 when no address line is present.
         */
        private int parseSensorAddress(String data) {

            // Extract the address
            if (addressInfoPattern.matcher(data).find()) {
                return Integer.valueOf(data.split(":")[0]);
            }

            return -1;

        }

        @Override
        public Integer call() throws Exception {

            boolean isDataModeCommand;

            int address = -1;

            String data = "";

            // Polls until a non-empty chunk or an error arrives. With no reply it ends only
            // through cancellation from detectSensorAddress.
            while (true) {
                try {
                    data = terpSensor.readData();
                    DLog.i(lTag, "Continuing Address : " + data);
                } catch (TERPSException e) {
                    if (e.getErrorCode().equals(TerpsConstants.TerpsErrorCode.BAD_COMMAND)) {
                        // This means sensor is in Address Mode
                        DLog.i(lTag, "Got TERPS Error, Assuming Sensor is in address mode" );
                        isDataModeCommand = false;
                        break;

                    } else {
                        // Other error codes are rethrown with GENERIC_ERROR. The sensor's code is
                        // not kept.
                        throw new TERPSException(new Error(e.getMessage()));
                    }

                }

                if (!data.isEmpty()) {
                    isDataModeCommand = true;
                    break;
                }
            }

            // Address 0 marks address mode. getSensorInfo then switches the mode explicitly and
            // uses address 1.
            if (isDataModeCommand) {

                // Means the received data contains the details
                address = parseSensorAddress(data);

            } else {
                // Means sensor is in Address Mode
                address = 0;
            }

            DLog.i(lTag, "Got Sensor Address " + address);

            return address;
        }

    }

}
