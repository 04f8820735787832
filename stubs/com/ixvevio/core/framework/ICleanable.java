// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): an object that can be cleared back to its blank state.
package com.ixvevio.core.framework;

public interface ICleanable {

    void clear();
}
