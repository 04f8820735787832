/*
 * Boolean value that calls its listener with old and new values whenever it actually changes.
 * setWeakValue applies only until setStrongValue has run once; after that, weak writes are ignored
 * for good, so they cannot override an explicit setting.
 */
package com.ixvevio.core.framework;

public class SmartPropertyBoolean {

    private boolean weakUpdatesEnabled = true;

    private final IPropertyChangeListener listener;
    private boolean value;

    public SmartPropertyBoolean(final IPropertyChangeListener listener, final boolean value) {
        this.listener = listener;
        this.value = value;
    }

    public SmartPropertyBoolean(final IPropertyChangeListener listener) {
        this.listener = listener;
    }

    public void setWeakValue(final boolean value) {
        if (weakUpdatesEnabled) {
            applyValue(value);
        }
    }

    public void setStrongValue(final boolean value) {
        try {
            applyValue(value);
        } finally {
            // In finally, so a listener that throws still leaves weak writes disabled.
            weakUpdatesEnabled = false;
        }
    }

    private void applyValue(final boolean newValue) {
        final boolean oldValue = this.value;
        // Writing the current value again returns here without notifying.
        if (oldValue == newValue) return;

        this.value = newValue;

        listener.onPropertyChanged(oldValue, newValue);
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;

        if (object == null || getClass() != object.getClass()) return false;

        final SmartPropertyBoolean that = (SmartPropertyBoolean) object;

        return value == that.value;
    }

    @Override
    public String toString() {
        return Boolean.toString(value);
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // true hashes to 1 and false to 0, matching equals, which compares only the flags.
        return value ? 1 : 0;
    }

    public interface IPropertyChangeListener {
        void onPropertyChanged(boolean oldValue, boolean newValue);
    }
}
