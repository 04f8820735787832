// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): a target whose updates can be suspended through UpdateSuspender.
package com.ixvevio.core.framework;

public interface ISuspendable {

    IUpdateSuspender suspendUpdates();

    void resumeUpdates(IUpdateSuspender suspender);

    void decrementSuspend();
}
