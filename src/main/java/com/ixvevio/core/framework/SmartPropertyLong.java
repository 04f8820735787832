/*
 * Long value that calls its listener with old and new values on each real change. Weak writes
 * apply until the first strong write, which disables them permanently.
 */
package com.ixvevio.core.framework;

public class SmartPropertyLong {

    private boolean weakUpdatesEnabled = true;

    private final IPropertyChangeListener listener;
    private long value;


    /**
     * The initial value arrives as an int and is widened to long.
     */
    public SmartPropertyLong(final IPropertyChangeListener listener, final int value) {
        this.listener = listener;
        this.value = value;
    }

    public SmartPropertyLong(final IPropertyChangeListener listener) {
        this.listener = listener;
    }

    public void setWeakValue(final long value) {
        if (weakUpdatesEnabled) {
            applyValue(value);
        }
    }

    public void setStrongValue(final long value) {
        try {
            applyValue(value);
        } finally {
            // In finally, so weak writes are disabled even when the listener throws.
            weakUpdatesEnabled = false;
        }
    }

    private void applyValue(final long newValue) {
        final long oldValue = this.value;
        if (oldValue == newValue) return;

        this.value = newValue;

        listener.onPropertyChanged(oldValue, newValue);
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;

        if (object == null || getClass() != object.getClass()) return false;

        final SmartPropertyLong that = (SmartPropertyLong) object;

        return value == that.value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }

    public long getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // XOR of the high and low halves: 5 hashes to 5, and -1 hashes to 0 because its two equal
        // halves cancel.
        return (int) (value ^ (value >>> 32));
    }

    public interface IPropertyChangeListener {
        void onPropertyChanged(long oldValue, long newValue);
    }
}
