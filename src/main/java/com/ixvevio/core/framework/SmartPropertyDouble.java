/*
 * Double value that calls its listener with old and new values on each real change. Weak writes
 * apply until the first strong write, which disables them permanently.
 */
package com.ixvevio.core.framework;

public class SmartPropertyDouble {

    private boolean weakUpdatesEnabled = true;

    private final IPropertyChangeListener listener;
    private double value;

    public SmartPropertyDouble(final IPropertyChangeListener listener, final double value) {
        this.listener = listener;
        this.value = value;
    }

    public SmartPropertyDouble(final IPropertyChangeListener listener) {
        this.listener = listener;
    }

    public void setWeakValue(final double value) {
        if (weakUpdatesEnabled) {
            applyValue(value);
        }
    }

    public void setStrongValue(final double value) {
        try {
            // If the listener throws, the finally still disables weak writes.
            applyValue(value);
        } finally {
            weakUpdatesEnabled = false;
        }
    }

    private void applyValue(final double newValue) {
        final double oldValue = this.value;
        // Uses ==, so 0.0 and -0.0 count as the same and do not notify, while NaN never equals
        // itself, so writing NaN over NaN notifies again.
        if (oldValue == newValue) return;

        this.value = newValue;

        listener.onPropertyChanged(oldValue, newValue);
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;

        if (object == null || getClass() != object.getClass()) return false;

        final SmartPropertyDouble that = (SmartPropertyDouble) object;

        // Double.compare, unlike ==, treats NaN as equal to NaN and -0.0 as different from 0.0.
        return Double.compare(that.value, value) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit pattern into 32 bits by XOR of its halves; 1.0 has bits
        // 0x3FF0000000000000, giving 0x3FF00000.
        final long temp = Double.doubleToLongBits(value);

        return (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() {
        return Double.toString(value);
    }

    public double getValue() {
        return value;
    }

    public interface IPropertyChangeListener {
        void onPropertyChanged(double oldValue, double newValue);
    }

}
