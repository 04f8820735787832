/*
 * Float value that calls its listener with old and new values on each real change. Weak writes
 * apply until the first strong write, which disables them permanently.
 */
package com.ixvevio.core.framework;

public class SmartPropertyFloat {

    private boolean weakUpdatesEnabled = true;

    private final SmartPropertyFloat.IPropertyChangeListener listener;
    private float value;

    public SmartPropertyFloat(final SmartPropertyFloat.IPropertyChangeListener listener, final float value) {
        this.listener = listener;
        this.value = value;
    }

    public SmartPropertyFloat(final SmartPropertyFloat.IPropertyChangeListener listener) {
        this.listener = listener;
    }

    public void setWeakValue(final float value) {
        if (weakUpdatesEnabled) {
            applyValue(value);
        }
    }

    public void setStrongValue(final float value) {
        try {
            applyValue(value);
        } finally {
            // In finally, so weak writes are disabled even when the listener throws.
            weakUpdatesEnabled = false;
        }
    }

    private void applyValue(final float newValue) {
        final float oldValue = this.value;
        // Uses ==, so 0.0f and -0.0f are treated as the same value and NaN over NaN still
        // notifies.
        if (oldValue == newValue) return;

        this.value = newValue;

        listener.onPropertyChanged(oldValue, newValue);
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;

        if (object == null || getClass() != object.getClass()) return false;

        final SmartPropertyFloat that = (SmartPropertyFloat) object;

        return Float.compare(that.value, value) == 0;
    }

    @Override
    public int hashCode() {
        // -0.0f == +0.0f is true, so both zeros hash to 0; other values use their raw bits, for
        // example 1.0f gives 0x3F800000. Values equal under Float.compare therefore share a hash.
        return value != +0.0f ? Float.floatToIntBits(value) : 0;
    }

    @Override
    public String toString() {
        return Float.toString(value);
    }

    public float getValue() {
        return value;
    }

    public interface IPropertyChangeListener {
        void onPropertyChanged(float oldValue, float newValue);
    }
}
