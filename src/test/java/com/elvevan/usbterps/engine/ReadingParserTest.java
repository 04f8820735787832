/*
 * Feeds ReadingParser serial text in arbitrary chunks and records, in order, what it passes to its
 * ActivityListener. Pressure lines arrive as doubles through
 * savePressureReadingWithDerivedParameters, and error lines arrive as Strings through
 * sendPressureReadingError. Both go into the one received list, so a single equality check covers
 * the values, their kinds and their order.
 */
package com.elvevan.usbterps.engine;

import static org.junit.Assert.assertEquals;

import com.elvevan.terpsensor.sensor.ITERPSensor;
import com.elvevan.usbterps.exception.TERPSAppException;
import com.elvevan.usbterps.service.ActivityListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReadingParserTest {

    private final List<Object> received = new ArrayList<>();

    @Test
    public void linesSplitAcrossChunksAreRejoined() {
        ReadingParser parser = new ReadingParser(new Receiver());
        // The breaks fall inside a number, inside the unit, and between the \r and \n of a line
        // ending. The trailing 999 has no line ending yet.
        for (String chunk : new String[]{"1013.2", "5 mbar\r\n1014", ".00 mb", "ar\r", "\n!01", "6\r\n-0.5 mbar\r\n999"}) {
            parser.readData(chunk);
        }
        // The line !016 comes out as a String through the error callback, and the negative line as
        // -0.5.
        assertEquals(Arrays.asList(1013.25, 1014.0, "!016", -0.5), received);
        // Completing the held 999 with .5 and a line ending yields 999.5 as the fifth entry.
        parser.readData(".5 mbar\r\n");
        assertEquals(999.5, received.get(4));
    }

    /**
     * Takes down the readings and error codes the parser hands on.
     */
    private class Receiver implements ActivityListener {
        @Override
        public void savePressureReadingWithDerivedParameters(double pressureReading) {
            received.add(pressureReading);
        }

        @Override
        public void sendPressureReadingError(String error) {
            received.add(error);
        }

        /**
         * Callbacks the parser doesn't reach in this test are left empty.
         */
        @Override
        public void startSensorDataReader() {
        }

        @Override
        public void getPermissionForResetToDefault() {
        }

        @Override
        public void displayOutOfCalibrationWarning() {
        }

        @Override
        public void handleTERPSAppException(TERPSAppException terpsAppException) {
        }

        @Override
        public void setDefaultScreen() {
        }

        @Override
        public boolean isSensorAlreadyRegistered(ITERPSensor terpSensor) {
            return false;
        }
    }
}
