package cota.util;

/**
 * long to Object table; LRU_lb keys its entries by long through it.
 */
public class Hashtable_lo
{
    Hashtable_so table = new Hashtable_so();

    /**
     * Keys go through their decimal text, so 42 becomes "42" and each long keeps a distinct key.
     */
    public Object get(long key)                 {   return table.get(Long.toString(key));          }

    public void put(long key, Object value)     {   table.put(Long.toString(key), value);          }

    public Object remove(long key)              {   return table.remove(Long.toString(key));       }
}
