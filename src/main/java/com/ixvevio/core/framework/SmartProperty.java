/*
 * Holds a value and reports each real change to a listener, with weak writes that apply only until
 * the first strong write. A child built from a parent copies the parent's value and splices a
 * listener into the parent, so parent changes reach the child as weak writes until the child gets
 * a strong value.
 */
package com.ixvevio.core.framework;

import java.util.Objects;

public final class SmartProperty<T> {

    private boolean weakUpdatesEnabled = true;

    private IPropertyChangeListener listener;
    private T value;

    private SmartProperty<T> parent;
    private IPropertyChangeListener parentListener;

    /**
     * The parent must be non-null. Its current listener is saved, then replaced by a
     * ChainedListener that still calls the saved one.
     */
    public SmartProperty(final SmartProperty<T> parent, final IPropertyChangeListener listener) {
        this.listener = listener;

        this.parent = parent;
        this.value = parent.getValue();
        this.parentListener = parent.listener;
        parent.listener = new ChainedListener();
    }

    private class ChainedListener implements SmartProperty.IPropertyChangeListener {
        @Override
        public void onPropertyChanged(final Object oldValue, final Object newValue) {
            // The child updates before the parent's original listener runs; after a strong write
            // this call changes nothing.
            setWeakValue((T) newValue);

            //Redirect listener to perform chain notifications
            if (parentListener != null) {
                parentListener.onPropertyChanged(oldValue, newValue);
            }
        }
    }

    public SmartProperty(final IPropertyChangeListener listener, final T value) {
        this.listener = listener;
        this.value = value;
    }

    public SmartProperty(final IPropertyChangeListener listener) {
        this.listener = listener;
    }

    public void setWeakValue(final T value) {
        if (weakUpdatesEnabled) {
            applyValue(value);
        }
    }

    public void setStrongValue(final T value) {
        try {
            applyValue(value);

            if (parent != null) {
                // Gives the parent back its saved listener, so it stops pushing values into this
                // child.
                parent.listener = parentListener;
            }
        } finally {
            // In finally, so weak writes are locked out even if the listener throws. Example: weak
            // 3 applies, strong 5 applies, a later weak 7 is ignored.
            weakUpdatesEnabled = false;
        }
    }

    private void applyValue(final T value) {
        if (Objects.equals(this.value, value)) return;

        final T oldValue = this.value;
        this.value = value;

        listener.onPropertyChanged(oldValue, value);
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;

        if (object == null || getClass() != object.getClass()) return false;

        final SmartProperty<?> that = (SmartProperty<?>) object;

        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    public interface IPropertyChangeListener {
        void onPropertyChanged(Object oldValue, Object newValue);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public T getValue() {
        return value;
    }
}
