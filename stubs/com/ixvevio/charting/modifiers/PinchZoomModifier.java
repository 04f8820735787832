// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): pinch zoom; only stores its settings.
package com.ixvevio.charting.modifiers;

public class PinchZoomModifier extends ChartModifierBase {
}
