/*
 * Holds a growable list of primitive bytes in a backing array plus a count of used slots, so no
 * value is ever boxed. Every add goes through ensureCapacity, which grows the array and has
 * setCapacity copy the used part across. Inserts and removals shift the tail in place with
 * System.arraycopy. Only the first count slots are live: get, set and remove check indices against
 * count, while getItemsArray returns the whole backing array, which can be longer.
 */
package com.ixvevio.core.model;

/**
 * ByteValues stores array of bytes and uses {@link System#arraycopy} instead of boxing
 */
public final class ByteValues implements IValues<Byte>
{
    private byte[] items;
    private int count;

    public ByteValues()
    {
        items = new byte[0];
    }

    public ByteValues(int capacity)
    {
        if (capacity < 0)
        {
            throw new IllegalArgumentException("capacity < 0");
        }
        items = new byte[capacity];
    }

    /**
     * The given array becomes the backing store without copying, so writes through either
     * reference are seen by both, and every entry counts as stored.
     */
    public ByteValues(byte[] bytes)
    {
        items = bytes;
        count = bytes.length;
    }

    public void add(byte item)
    {
        ensureCapacity(count + 1);
        items[count++] = item;
    }

    /**
     * Shifts the tail right one slot before writing. With [a, b, c] and location 1, items 1..2
     * move to 2..3, giving [a, x, b, c]; a location equal to count appends.
     */
    public void add(final int location, final byte value)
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

    public void add(byte[] bytes)
    {
        add(bytes, 0, bytes.length);
    }

    public void add(byte[] bytes, int offset, int count)
    {
        ensureCapacity(this.count + count);

        System.arraycopy(bytes, offset, items, this.count, count);

        this.count += count;
    }

    /**
     * Doubles the length, starting at 4 from empty, but never allocates less than required: adding
     * 10 bytes to an empty list allocates 10, not 4.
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
                byte[] newItems = new byte[capacity];

                if (count > 0)
                {
                    System.arraycopy(items, 0, newItems, 0, count);
                }

                items = newItems;
            }
            else
            {
                items = new byte[0];
            }
        }
    }

    public void set(final int location, final byte value)
    {
        if (location >= count)
        {
            throw new ArrayIndexOutOfBoundsException("location");
        }
        items[location] = value;
    }

    public byte get(int index)
    {
        if (index >= count)
        {
            throw new ArrayIndexOutOfBoundsException("index");
        }
        return items[index];
    }

    /**
     * Growing exposes slots holding whatever the array already had, zero in freshly allocated
     * space; shrinking only lowers count.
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

        // count drops first so that count - location is the number of trailing items to move left:
        // removing index 1 of 4 moves the items at indices 2 and 3.
        --count;
        System.arraycopy(items, location + 1, items, location, count - location);
    }

    public void disposeItems()
    {
        clear();
        items = new byte[0];
    }

    @Override
    public Class<Byte> getValuesType()
    {
        return Byte.class;
    }

    @Override
    public void clear()
    {
        this.count = 0;
    }

    public byte[] getItemsArray()
    {
        return items;
    }

    @Override
    public int size()
    {
        return count;
    }
}
