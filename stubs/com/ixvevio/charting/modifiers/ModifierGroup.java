// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): a group that holds child modifiers.
package com.ixvevio.charting.modifiers;

import java.util.ArrayList;
import java.util.List;

public class ModifierGroup extends ChartModifierBase {

    private final List<ChartModifierBase> childModifiers = new ArrayList<>();

    public List<ChartModifierBase> getChildModifiers() {
        return childModifiers;
    }
}
