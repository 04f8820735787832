// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): directions a modifier acts in; only the constant the app uses.
package com.ixvevio.charting;

public enum Direction2D {
    XDirection
}
