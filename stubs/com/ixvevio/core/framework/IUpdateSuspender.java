// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): a token that keeps a target's updates suspended until it is disposed or closed.
package com.ixvevio.core.framework;

public interface IUpdateSuspender extends AutoCloseable {

    boolean isSuspended();

    void dispose();

    @Override
    void close();

    boolean getResumeTargetOnClose();

    void setResumeTargetOnClose(boolean resumeTargetOnClose);
}
