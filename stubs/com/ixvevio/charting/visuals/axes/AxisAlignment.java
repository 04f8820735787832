// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): where an axis sits; only the constant the app uses.
package com.ixvevio.charting.visuals.axes;

public enum AxisAlignment {
    Left
}
