/*
 * Holds a growable list of dates as primitive millisecond timestamps taken from Date.getTime, so
 * no Date objects are kept. The long-based addTime, setTime and getTime methods do all the array
 * work. The Date overloads convert at the boundary and delegate to them. Capacity grows by
 * doubling in ensureCapacity, and inserts and removals shift the tail in place. Only the first
 * count slots are live, although getItemsArray returns the whole backing array.
 */
package com.ixvevio.core.model;

import java.util.Date;

public final class DateValues implements IValues<Date>
{
    private long[] items;
    private int count;

    public DateValues()
    {
        items = new long[0];
    }

    public DateValues(int capacity)
    {
        if (capacity < 0)
        {
            throw new IllegalArgumentException("capacity < 0");
        }
        items = new long[capacity];
    }

    /**
     * The given array is used as the backing store without copying, and every entry counts as a
     * stored time.
     */
    public DateValues(long[] times)
    {
        items = times;
        count = times.length;
    }

    public void addTime(long time)
    {
        ensureCapacity(count + 1);
        items[count++] = time;
    }

    /**
     * Moves the items from location onward one slot right to open a gap; a location equal to count
     * appends without shifting.
     */
    public void addTime(final int location, final long time)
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
        items[location] = time;

        ++count;
    }

    public void addTime(long[] times)
    {
        addTime(times, 0, times.length);
    }

    /**
     * The parameter count shadows the field, so this.count is the current size and count is the
     * number of times to copy from offset.
     */
    public void addTime(long[] times, int offset, int count)
    {
        ensureCapacity(this.count + count);

        System.arraycopy(times, offset, items, this.count, count);

        this.count += count;
    }

    public void add(Date date)
    {
        addTime(date.getTime());
    }

    public void add(final int location, final Date date)
    {
        addTime(location, date.getTime());
    }

    public void add(Date[] dates)
    {
        addTime(toTimeArray(dates));
    }

    /**
     * The whole array is converted before offset and count apply, so every entry, even outside the
     * slice, is dereferenced and must be non-null.
     */
    public void add(Date[] dates, int offset, int count)
    {
        addTime(toTimeArray(dates), offset, count);
    }

    private static long[] toTimeArray(Date[] dates)
    {
        long[] times = new long[dates.length];
        for (int i = 0; i < dates.length; i++)
        {
            times[i] = dates[i].getTime();
        }
        return times;
    }

    /**
     * Doubles the length, starting at 4 from empty, unless the requirement is larger: an empty
     * list asked for 3 slots gets 4, asked for 9 gets 9.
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

    public void setTime(final int location, final long time)
    {
        if (location >= count)
        {
            throw new ArrayIndexOutOfBoundsException("location");
        }
        items[location] = time;
    }

    public long getTime(int index)
    {
        if (index >= count)
        {
            throw new ArrayIndexOutOfBoundsException("index");
        }
        return items[index];
    }

    public void set(final int location, final Date date)
    {
        setTime(location, date.getTime());
    }

    /**
     * Builds a new Date on every call, so changing the returned object leaves the stored time
     * untouched.
     */
    public Date get(int index)
    {
        return new Date(getTime(index));
    }

    /**
     * Raising the size exposes slots keeping their earlier contents, zero in new space; lowering
     * it keeps the array.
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

        // After the decrement, count - location is exactly the number of later items that slide
        // one slot left.
        --count;
        System.arraycopy(items, location + 1, items, location, count - location);
    }

    /**
     * Unlike clear, which keeps the array for reuse, this also gives up the capacity.
     */
    public void disposeItems()
    {
        clear();
        items = new long[0];
    }

    @Override
    public Class<Date> getValuesType()
    {
        return Date.class;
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
