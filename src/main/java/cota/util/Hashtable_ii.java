/*
 * Maps int keys to int values by separate chaining: each bin holds a singly linked list of
 * HashEntry_ii nodes, and a key's bin is key & numBinsMinusOne. numBins starts at 8 and only ever
 * doubles, so it stays a power of two, which that mask needs. put grows the table once size
 * exceeds numBins. get reports a missing key as NOT_FOUND rather than throwing or returning null.
 */
package cota.util;

public class Hashtable_ii
{
    /**
     * Because get signals a missing key with this value, a stored value of Integer.MAX_VALUE makes
     * its key look absent, and the listing methods skip such entries too.
     */
    public static   final int              NOT_FOUND   = Integer.MAX_VALUE;

    public          int                    numBins         = 8;
    /**
     * Must equal numBins - 1 so the mask keeps the low bits, and rehash updates both together.
     * With 8 bins, key 13 goes to 13 & 7 = 5 and key -1 goes to 7, so negative keys also land in
     * range.
     */
    public          int                    numBinsMinusOne = numBins - 1;
    public          HashEntry_ii[]         entries         = null;
    /**
     * Entry count kept current by put and remove; it also sizes the array built by
     * returnArrayOfEntries.
     */
    public          int                    size            = 0;

    public Hashtable_ii()
    {
        entries = new HashEntry_ii[numBins];
    }

    /**
     * Copies each entry of f through put, so keys already present take f's values.
     */
    public void addTable(Hashtable_ii f)
    {
        HashEntry_ii[] entries = f.returnArrayOfEntries();

        for (int i = 0; i < entries.length; i++)
        {
            HashEntry_ii entry = entries[i];
            put(entry.key, entry.value);
        }
    }


    /**
     * An existing key has its value overwritten and size stays the same; a new key is pushed onto
     * the head of its chain. Growth is checked after each insert: with 8 bins, the ninth distinct
     * key makes size 9, which exceeds numBins and doubles the table to 16.
     */
    public void put(int key, int value)
    {
        int index = key & numBinsMinusOne;

        HashEntry_ii head = entries[index];

        if (head != null)
        {
            HashEntry_ii entry = head;

            while (entry != null)
            {
                if (entry.key == key)
                {
                    //Update.
                    entry.value =  value;
                    return;
                }

                entry = entry.next;
            }

            //Add a new entry to the head of the list.
            entry = new HashEntry_ii(key, value);

            entry.next = entries[index];
            entries[index] = entry;

            //Increment the size of the table.
            size++;

            if (size > numBins)
            {
                rehash();
            }

            return;
        }

        //Add first entry in the list.
        entries[index] = new HashEntry_ii(key, value);

        //Increment the size of the table.
        size++;
        if (size > numBins)
        {
            rehash();
        }
    }

    /**
     * Returns the removed value boxed as an Integer, or null when the key is absent. count == 0
     * means the match is the chain head, so the bin itself must point past it; otherwise the
     * previous node is relinked. The table never shrinks.
     */
    public Object remove(int key)
    {
        Integer retVal = null;

        int  index = key & numBinsMinusOne;

        if (entries[index] != null)
        {
            int  count      = 0;

            HashEntry_ii prevEntry  = null;
            HashEntry_ii entry      = entries[index];

            while (entry != null)
            {
                if (entry.key == key)
                {
                    retVal = entry.value;

                    if (count == 0)
                    {
                        entries[index] = entry.next;
                    }
                    else
                    {
                        prevEntry.next = entry.next;
                    }

                    size--;

                    return retVal;
                }

                prevEntry = entry;
                entry = entry.next;

                count++;
            }
        }

        return retVal;
    }

    public int findKey(HashEntry_ii entry, int key)
    {
        while (entry != null)
        {
            if (entry.key == key)   {    return entry.value;  }

            entry = entry.next;
        }

        return NOT_FOUND;
    }

    public int get(int key)
    {
        int   index = key & numBinsMinusOne;

        return findKey(entries[index], key);
    }

    /**
     * Returns the value as decimal text, or an empty string when get reports NOT_FOUND.
     */
    public String getString(int key)
    {
        Integer o = get(key);
        if (o != NOT_FOUND)
        {
            String s = String.valueOf(o);
            while (s.startsWith(" ")) s = s.substring(1, s.length());
            while (s.endsWith(" ")) s = s.substring(0, s.length() - 1);
            return s;
        }
        else return "";
    }

    /**
     * Empties every bin but keeps numBins, so a table that has grown stays large.
     */
    public void clear()
    {
        for (int i = 0; i < numBins; i++)
        {
            entries[i] = null;
        }

        size = 0;
    }

    /**
     * Doubles numBins and reinserts every node under the new mask. For example, keys 5 and 13
     * share bin 5 of 8, but with 16 bins 13 & 15 moves key 13 to bin 13. next is saved first
     * because relinking overwrites entry.next.
     */
    public void rehash()
    {
        HashEntry_ii[] oldEntries = entries;

        numBins <<= 1;

        entries         = new HashEntry_ii[numBins];
        numBinsMinusOne = numBins - 1;

        //Re-distribute the old entries using the new hash function.
        for (int i = 0; i < oldEntries.length; i++)
        {
            HashEntry_ii entry = oldEntries[i];

            while (entry != null)
            {
                HashEntry_ii next = entry.next;
                entry.next = null;

                int      index = entry.key & numBinsMinusOne;

                if (entries[index] == null)
                {
                    entries[index] = entry;
                }
                else
                {
                    entry.next = entries[index];
                    entries[index] = entry;
                }

                entry = next;
            }
        }
    }

    /**
     * Keys come out in bin order and then chain order, not in insertion order.
     */
    public Queue returnKeys()
    {
        Queue    q = new Queue();
        for (int i = 0; i < numBins; i++)
        {
            HashEntry_ii entry = entries[i];

            while (entry != null)
            {
                if (entry.value != NOT_FOUND)   {  q.addObject(entry.key);   }

                entry = entry.next;
            }
        }

        return q;
    }

    public Queue returnValues()
    {
        Queue    q = new Queue();
        for (int i = 0; i < numBins; i++)
        {
            HashEntry_ii entry = entries[i];

            while (entry != null)
            {
                if (entry.value != NOT_FOUND)  {  q.addObject(entry.value);   }

                entry = entry.next;
            }
        }

        return q;
    }

    /**
     * Returns the live nodes rather than copies, so changing their value fields changes the table.
     */
    public HashEntry_ii[] returnArrayOfEntries()
    {
        HashEntry_ii[] e = new HashEntry_ii[size];

        int c = 0;

        for (int i = 0; i < numBins; i++)
        {
            HashEntry_ii entry = entries[i];

            while (entry != null)
            {
                if (entry.value != NOT_FOUND)
                {
                    e[c++] = entry;
                }

                entry = entry.next;
            }
        }

        return e;
    }

    public void printTable()
    {
        for (int i = 0; i < numBins; i++)
        {
            HashEntry_ii entry = entries[i];

            while (entry != null)
            {
                System.out.println("HASH: "+entry.key+" "+entry.value);

                entry = entry.next;
            }
        }
    }

    /**
     * Timing test: each pass doubles n, fills a new table mapping keys 0 to n - 1 to themselves,
     * prints the put and get times, and checks every value read back.
     */
    public static void main(String[] args)
    {
        int n = 1;
        for (int z = 0; z < 1000000; z += 10000)
        {
            n *= 2;
            System.gc();
            System.out.println("-----" + n + "-----");
            Hashtable_ii h = new    Hashtable_ii();
            try
            {
                long time = System.currentTimeMillis();
                for (int i = 0; i < n; i++)
                {
                    h.put (i, i);
                }
                System.out.print("NashtableI: "+(System.currentTimeMillis()-time));

                time = System.currentTimeMillis();
                for (int i = 0; i < n; i++)
                {
                    Integer v=h.get(i);
                    if (!v.equals(i))
                    {
                        System.out.println("ERRRROR");
                    }
                }
                System.out.println(":"+(System.currentTimeMillis()-time));
            }
            catch (Throwable theX)                          {  Util.printX("", theX); }
        }
    }
}
