// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): base of objects that are disposed, for example by try-with-resources.
package com.ixvevio.core.framework;

public abstract class DisposableBase implements AutoCloseable {

    public abstract void dispose();

    /** Disposes, so a try-with-resources block disposes the object. */
    @Override
    public void close() {
        dispose();
    }
}
