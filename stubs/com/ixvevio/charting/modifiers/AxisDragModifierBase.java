// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): base of the axis drag modifiers; only stores its drag mode.
package com.ixvevio.charting.modifiers;

public abstract class AxisDragModifierBase extends ChartModifierBase {

    public enum AxisDragMode {
        Scale,
        Pan
    }

    private AxisDragMode dragMode;

    public void setDragMode(AxisDragMode dragMode) {
        this.dragMode = dragMode;
    }
}
