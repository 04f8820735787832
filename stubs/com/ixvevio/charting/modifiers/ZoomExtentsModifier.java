// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): zoom to extents; only stores its settings.
package com.ixvevio.charting.modifiers;

public class ZoomExtentsModifier extends ChartModifierBase {
}
