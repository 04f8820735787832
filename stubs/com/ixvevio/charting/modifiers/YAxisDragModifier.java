// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): dragging the Y axis; only stores its settings.
package com.ixvevio.charting.modifiers;

public class YAxisDragModifier extends AxisDragModifierBase {
}
