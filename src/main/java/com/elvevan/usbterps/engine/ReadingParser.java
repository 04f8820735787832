/*
 * Turns raw text chunks from the sensor service into pressure readings or error codes for an
 * ActivityListener. readData joins each chunk to any unterminated text kept from earlier calls and
 * splits it on CRLF. A last piece with no terminator is held back, so only complete lines reach
 * parseResponse. Each non-empty line is matched against a number pattern, optionally followed by
 * whitespace and "mbar", or against a "!" error-code pattern; readings go on as doubles, errors as
 * strings, and anything else is only logged. Because the remainder is instance state, calls to
 * readData must not overlap.
 */
package com.elvevan.usbterps.engine;

import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.service.ActivityListener;
import com.elvevan.usbterps.service.ReadDataFromServiceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadingParser implements ReadDataFromServiceListener {

    /**
     * Finds the first signed integer or decimal in a line, e.g. "1013.25" in "1013.25 mbar".
     */
    private static final Pattern PRESSURE_READING_NUMERIC_PATTERN = Pattern.compile("(-?\\d+(\\.\\d+)?)");
    private static final Pattern pressureReadingResponse = Pattern.compile("(-?\\d+(\\.\\d+)?)(\\smbar$)?");
    /**
     * Used with whole-line matching: "!" followed by one to three digits, so "!12" matches and
     * "!1234" does not.
     */
    private static final Pattern pressureReadingErrorResponse = Pattern.compile("!\\d{1,3}");

    private static final String TAG = ReadingParser.class.getName();

    /**
     * Text after the last CRLF seen so far, kept until a later chunk completes the line.
     */
    private String remainderResponse = "";
    private final ActivityListener activityListener;


    public ReadingParser(ActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    @Override
    public void readData(String dataBuffer) {
        // The carried partial goes in front first, so a CRLF split between two chunks is found too.
        dataBuffer = remainderResponse + dataBuffer;
        remainderResponse = "";
        if (dataBuffer.contains("\r\n")) {
            DLog.v(TAG, "contains \\r\\n " + dataBuffer);
            // String.split drops trailing empty strings, so a buffer that is exactly "\r\n" yields
            // an empty array. The check below puts one empty entry back so the index-0 accesses
            // that follow do not fail.
            List<String> splitString = new ArrayList<>(Arrays.asList(dataBuffer.split("\r\n")));
            if (splitString.isEmpty()) {
                splitString.add("");
            }
            DLog.v(TAG, "RemainingResponse " + remainderResponse);
            // A trailing CRLF means every piece is a complete line and nothing is carried over.
            if (dataBuffer.endsWith("\r\n")) {
                DLog.v(TAG, "No remaining Response " + splitString.get(splitString.size() - 1));
                DLog.v(TAG, "Before Merge RemainingResponse " + remainderResponse);
                String remainingDataForPattern = remainderResponse + splitString.get(0);
                DLog.v(TAG, "RemainingResponse in data buffer" + remainingDataForPattern);
                splitString.remove(0);
                splitString.add(0, remainingDataForPattern);
                DLog.v(TAG, "After Adding SplitString" + splitString.get(0));
                parseResponse(splitString);
                remainderResponse = "";
            } else {
                DLog.v(TAG, "inside has RemainingResponse " + remainderResponse);
                splitString.set(0, remainderResponse + splitString.get(0));
                // The last piece has no CRLF yet, so it becomes the new remainder instead of being
                // parsed; for example "12.3\r\n4" parses "12.3" and keeps "4".
                remainderResponse = splitString.get(splitString.size() - 1);
                splitString.remove(splitString.size() - 1);
                parseResponse(splitString);
            }
        } else {
            // No line end yet, so the whole chunk waits for the next call.
            remainderResponse += dataBuffer;
            DLog.v(TAG, "remaining following data " + dataBuffer);
        }
    }

    private void parseResponse(List<String> splitString) {
        for (int i = 0; i < splitString.size(); i++) {
            String receivedData = splitString.get(i);
            DLog.v(TAG, "inside for : " + receivedData);
            // Empty entries come from consecutive CRLFs and are skipped.
            if (!receivedData.equals("")) {
                parseResponse(receivedData);
            }
        }
    }

    private void parseResponse(String data) {
        DLog.v(TAG, "setting the reading Text " + data);
        if (isPressureReadingResponse(data)) {
            // The whole line has already matched the reading pattern, so this extracts just the
            // number and drops any " mbar" suffix.
            String extractedPressureReading = extractPressureReading(data);
            if (isDouble(extractedPressureReading)) {
                DLog.v(TAG, "Setting pressure reading ... " + extractedPressureReading);
                double pressureReading = Double.parseDouble(extractedPressureReading);
                activityListener.savePressureReadingWithDerivedParameters(pressureReading); // derived parameters
            } else {
                DLog.i(TAG, "Extracted Reading is not a double " + extractedPressureReading);
            }
        } else if (isPressureReadingError(data)) {
            String pressureReadingError = getPressureReadingError(data);
            activityListener.sendPressureReadingError(pressureReadingError);
        } else {
            DLog.i(TAG, "Received Response is not a Pressure Reading " + data);
        }
    }

    /**
     * Returns null when the line contains no number.
     */
    private String extractPressureReading(String responseData) {
        String pressureReading = null;
        DLog.v(TAG, "received responseReading " + responseData);
        Matcher matcher = PRESSURE_READING_NUMERIC_PATTERN.matcher(responseData);
        if (matcher.find()) {
            DLog.v(TAG, "found pattern match ");
            pressureReading = matcher.group();
            DLog.v(TAG, "returning the extracted pattern " + pressureReading);
        }
        return pressureReading;
    }

    private boolean isPressureReadingResponse(String responseData) {
        return pressureReadingResponse.matcher(responseData).matches();
    }

    private boolean isPressureReadingError(String responseData) {
        return pressureReadingErrorResponse.matcher(responseData).matches();
    }

    /**
     * Returns "!500" when the error pattern is not found; otherwise returns the matched text with
     * any whitespace removed.
     */
    private String getPressureReadingError(String responseData) {
        String errorPressureReadingError = "!500";
        Matcher matcher = pressureReadingErrorResponse.matcher(responseData);
        boolean found = matcher.find();
        DLog.i(TAG, "found the match " + found);
        if (found) {
            errorPressureReadingError = matcher.group();
            DLog.i(TAG, "Extracted Pattern here " + errorPressureReadingError + errorPressureReadingError.length());
            // returns the matched string after removing any whitespace
            return errorPressureReadingError.replaceAll("\\s+", "");
        }

        return errorPressureReadingError;
    }

    private boolean isDouble(String reading) {
        boolean result = false;
        try {
            Double.parseDouble(reading);
            result = true;
        } catch (NumberFormatException e) {
            DLog.v(TAG, "reading is not a double !");
        }
        return result;
    }

}
