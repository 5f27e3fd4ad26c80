/*
 * Maps String keys to values by hashing each key to one of a power-of-two number of bins and
 * keeping colliding entries in singly linked HashEntry_so chains. put replaces an existing key's
 * value in place or pushes a new entry onto the head of its bin. Once the entries outnumber the
 * bins, rehash doubles the bins and relinks every entry.
 */
package cota.util;

/**
 * String to Object table of chained bins that doubles its bins as it fills.
 */
public class Hashtable_so
{
    HashEntry_so[] entries = new HashEntry_so[8];
    public int size = 0;

    int indexOf(String key, int numBins)
    {
        // The mask works because the bin count stays a power of two (8, 16, 32...). A hash of 13
        // with 8 bins gives bin 5, and negative hashes still land in range.
        return key.hashCode() & (numBins - 1);
    }

    public Object get(String key)
    {
        for (HashEntry_so e = entries[indexOf(key, entries.length)]; e != null; e = e.next)
        {
            if (e.key.equals(key))   {   return e.value;   }
        }
        return null;
    }

    public void put(String key, Object value)
    {
        int index = indexOf(key, entries.length);
        for (HashEntry_so e = entries[index]; e != null; e = e.next)
        {
            if (e.key.equals(key))
            {
                e.value = value;
                return;
            }
        }
        HashEntry_so entry = new HashEntry_so(key, value);
        entry.next = entries[index];
        entries[index] = entry;
        size++;
        // With 8 bins, the ninth new key triggers doubling to 16.
        if (size > entries.length)   {   rehash();   }
    }

    /**
     * Returns the value that was removed, or null.
     */
    public Object remove(String key)
    {
        int index = indexOf(key, entries.length);
        HashEntry_so prev = null;
        for (HashEntry_so e = entries[index]; e != null; prev = e, e = e.next)
        {
            if (e.key.equals(key))
            {
                if (prev == null)   {   entries[index] = e.next;   }
                else                {   prev.next = e.next;        }
                size--;
                return e.value;
            }
        }
        return null;
    }

    void rehash()
    {
        HashEntry_so[] old = entries;
        entries = new HashEntry_so[old.length * 2];
        for (int i = 0; i < old.length; i++)
        {
            HashEntry_so e = old[i];
            while (e != null)
            {
                HashEntry_so next = e.next;
                int index = indexOf(e.key, entries.length);
                e.next = entries[index];
                entries[index] = e;
                e = next;
            }
        }
    }

    public HashEntry_so[] returnArrayOfEntries()
    {
        // The array is sized by size, which put and remove keep equal to the chained entry count.
        // Entries come out in bin order, not insertion order.
        HashEntry_so[] result = new HashEntry_so[size];
        int c = 0;
        for (int i = 0; i < entries.length; i++)
        {
            for (HashEntry_so e = entries[i]; e != null; e = e.next)   {   result[c++] = e;   }
        }
        return result;
    }
}
