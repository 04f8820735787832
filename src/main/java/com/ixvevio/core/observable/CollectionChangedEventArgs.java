/*
 * Describes one change to an observable collection: the action, the items removed and added, and
 * the index where each group starts. An index that does not apply stays at -1. The action and
 * index fields are package-private and set by code in the same package, while the two lists are
 * final and filled in place. clear empties both and restores the defaults, so one instance can be
 * reused for the next change. Equality and hashing cover all five parts.
 */
package com.ixvevio.core.observable;

import com.ixvevio.core.framework.ICleanable;

import java.util.ArrayList;
import java.util.List;

public final class CollectionChangedEventArgs<E> implements ICleanable
{
    private final List<E> oldItems = new ArrayList<E>();
    private final List<E> newItems = new ArrayList<E>();

    /**
     * -1 means no position; clear sets it back.
     */
    int newIndex = -1;
    int oldIndex = -1;
    Action action;

    @Override
    public void clear()
    {
        oldItems.clear();
        newItems.clear();
        action = null;
        newIndex = -1;
        oldIndex = -1;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        CollectionChangedEventArgs that = (CollectionChangedEventArgs) o;

        if (oldIndex != that.oldIndex || newIndex != that.newIndex)
        {
            return false;
        }
        if (!oldItems.equals(that.oldItems))
        {
            return false;
        }
        if (!newItems.equals(that.newItems))
        {
            return false;
        }
        return action == that.action;
    }

    @Override
    public int hashCode()
    {
        // Chains the same five values that equals compares, multiplying by 31 at each step, so
        // equal instances hash alike.
        int result = oldItems.hashCode();
        result = 31 * result + newItems.hashCode();
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + oldIndex;
        result = 31 * result + newIndex;
        return result;
    }

    public enum Action
    {
        Add,
        Remove,
        Replace,
        Reset
    }

    public final Action getAction()
    {
        return action;
    }

    public final int getNewIndex()
    {
        return newIndex;
    }

    /**
     * Returns the live list rather than a copy, so items added to it become part of this event.
     */
    public final List<E> getNewItems()
    {
        return newItems;
    }

    public final int getOldIndex()
    {
        return oldIndex;
    }

    public final List<E> getOldItems()
    {
        return oldItems;
    }

    @Override
    public String toString()
    {
        return "CollectionChangedEventArgs{" +
                "oldItems=" + oldItems +
                ", newItems=" + newItems +
                ", action=" + action +
                ", oldIndex=" + oldIndex +
                ", newIndex=" + newIndex +
                '}';
    }
}
