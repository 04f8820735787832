// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): logs exceptions that the library swallows.
package com.ixvevio.core.utility;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class IxveVioDebugLogger {

    private static final IxveVioDebugLogger INSTANCE = new IxveVioDebugLogger();
    private final Logger logger = Logger.getLogger("IxveVio");

    private IxveVioDebugLogger() {
    }

    public static IxveVioDebugLogger instance() {
        return INSTANCE;
    }

    public void handleException(Exception e) {
        logger.log(Level.WARNING, "Exception handled by the charting library", e);
    }
}
