// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): a numeric axis.
package com.ixvevio.charting.visuals.axes;

public class NumericAxis extends AxisBase {
}
