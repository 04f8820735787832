// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): base of the touch modifiers; it stores its settings and handles no touches.
package com.ixvevio.charting.modifiers;

public abstract class ChartModifierBase {

    private boolean receiveHandledEvents;

    public void setReceiveHandledEvents(boolean receiveHandledEvents) {
        this.receiveHandledEvents = receiveHandledEvents;
    }
}
