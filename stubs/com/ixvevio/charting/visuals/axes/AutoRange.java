// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): when an axis ranges itself to the data; only the constants the app uses.
package com.ixvevio.charting.visuals.axes;

public enum AutoRange {
    Once,
    Always
}
