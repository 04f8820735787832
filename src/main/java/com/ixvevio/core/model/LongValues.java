/*
 * Keeps a growable list of primitive longs in a backing array with a separate count, so values are
 * never boxed. Appends and inserts call ensureCapacity, which grows the array and has setCapacity
 * copy the live prefix across. Inserts and removals shift the tail in place. Only the first count
 * slots are valid; index checks use count, while getItemsArray exposes the full array.
 */
package com.ixvevio.core.model;

/**
 * LongValues stores array of long numbers and uses {@link System#arraycopy} instead of boxing
 */
public final class LongValues implements IValues<Long>
{
    private long[] items;
    private int count;

    public LongValues()
    {
        items = new long[0];
    }

    public LongValues(int capacity)
    {
        if (capacity < 0)
        {
            throw new IllegalArgumentException("capacity < 0");
        }
        items = new long[capacity];
    }

    /**
     * The array is adopted as is, not copied, and is treated as completely filled.
     */
    public LongValues(long[] values)
    {
        items = values;
        count = values.length;
    }

    public void add(long item)
    {
        ensureCapacity(count + 1);
        items[count++] = item;
    }

    /**
     * An insert at location 2 of [a, b, c, d] copies the two items at 2..3 to 3..4 before writing,
     * giving [a, b, v, c, d].
     */
    public void add(final int location, final long value)
    {
        if (location > count)
        {
            throw new ArrayIndexOutOfBoundsException("location");
        }
        ensureCapacity(count + 1);
        if (location < count)
        {
            System.arraycopy(items, location, items, location + 1, count - location);
        }
        items[location] = value;

        ++count;
    }

    public void add(long[] values)
    {
        add(values, 0, values.length);
    }

    public void add(long[] values, int offset, int count)
    {
        ensureCapacity(this.count + count);

        System.arraycopy(values, offset, items, this.count, count);

        this.count += count;
    }

    /**
     * A full 8-slot array growing by one becomes 16; a bulk add needing more than double takes
     * exactly the required length.
     */
    private void ensureCapacity(int requiredCapacity)
    {
        if (items.length < requiredCapacity)
        {
            int newCapacity = items.length == 0 ? 4 : items.length * 2;
            if (newCapacity < requiredCapacity)
            {
                newCapacity = requiredCapacity;
            }
            setCapacity(newCapacity);
        }
    }

    private void setCapacity(int capacity)
    {
        if (capacity < count)
        {
            throw new IllegalArgumentException("capacity");
        }

        if (capacity != count)
        {
            if (capacity > 0)
            {
                long[] newItems = new long[capacity];

                if (count > 0)
                {
                    System.arraycopy(items, 0, newItems, 0, count);
                }

                items = newItems;
            }
            else
            {
                items = new long[0];
            }
        }
    }

    public void set(final int location, final long value)
    {
        if (location >= count)
        {
            throw new ArrayIndexOutOfBoundsException("location");
        }
        items[location] = value;
    }

    public long get(int index)
    {
        if (index >= count)
        {
            throw new ArrayIndexOutOfBoundsException("index");
        }
        return items[index];
    }

    /**
     * Slots revealed by growing keep whatever the array held, zero when freshly allocated.
     */
    public void setSize(final int size)
    {
        ensureCapacity(size);
        count = size;
    }

    public void remove(final int location)
    {
        if (location >= count)
        {
            throw new ArrayIndexOutOfBoundsException("location");
        }

        // Decrementing first makes count - location the number of items after the removed one.
        --count;
        System.arraycopy(items, location + 1, items, location, count - location);
    }

    /**
     * Also drops the array, whereas clear only resets count.
     */
    public void disposeItems()
    {
        clear();
        items = new long[0];
    }

    @Override
    public Class<Long> getValuesType()
    {
        return Long.class;
    }

    @Override
    public void clear()
    {
        this.count = 0;
    }

    public long[] getItemsArray()
    {
        return items;
    }

    @Override
    public int size()
    {
        return count;
    }
}
