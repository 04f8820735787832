// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): zoom and pan; only stores its settings.
package com.ixvevio.charting.modifiers;

import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.Direction2D;

public class ZoomPanModifier extends ChartModifierBase {

    private ClipMode clipModeX;
    private Direction2D xyDirection;

    public void setClipModeX(ClipMode clipModeX) {
        this.clipModeX = clipModeX;
    }

    public void setXyDirection(Direction2D xyDirection) {
        this.xyDirection = xyDirection;
    }
}
