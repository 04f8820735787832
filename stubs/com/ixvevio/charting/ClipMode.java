// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): how zoom and pan are clipped; only the constant the app uses.
package com.ixvevio.charting;

public enum ClipMode {
    ClipAtExtents
}
