/*
 * Integer value that calls its listener with old and new values on each real change. Weak writes
 * apply until the first strong write; after it, they are ignored, so a later weak write cannot
 * replace an explicit one.
 */
package com.ixvevio.core.framework;

public class SmartPropertyInteger {

    private boolean weakUpdatesEnabled = true;

    private final SmartPropertyInteger.IPropertyChangeListener listener;
    private int value;


    public SmartPropertyInteger(final SmartPropertyInteger.IPropertyChangeListener listener, final int value) {
        this.listener = listener;
        this.value = value;
    }

    public SmartPropertyInteger(final SmartPropertyInteger.IPropertyChangeListener listener) {
        this.listener = listener;
    }

    public void setWeakValue(final int value) {
        if (weakUpdatesEnabled) {
            applyValue(value);
        }
    }

    public void setStrongValue(final int value) {
        try {
            applyValue(value);
        } finally {
            // In finally, so weak writes stay disabled even if the listener throws.
            weakUpdatesEnabled = false;
        }
    }

    private void applyValue(final int newValue) {
        final int oldValue = this.value;
        // Writing the current value again returns here without calling the listener.
        if (oldValue == newValue) return;

        this.value = newValue;

        listener.onPropertyChanged(oldValue, newValue);
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;

        if (object == null || getClass() != object.getClass()) return false;

        final SmartPropertyInteger that = (SmartPropertyInteger) object;

        return value == that.value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // The int is its own hash, so equal values share a hash and distinct values never do.
        return value;
    }

    public interface IPropertyChangeListener {
        void onPropertyChanged(int oldValue, int newValue);
    }

}
