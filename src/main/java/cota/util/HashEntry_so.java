/*
 * A Hashtable_so bin entry; next links the entries that share one bin.
 */
package cota.util;

public class HashEntry_so
{
    public String key   = null;
    public Object value = null;
    public HashEntry_so next  = null;

    public HashEntry_so (String k, Object v)
    {
        key = k;
        value = v;
    }
}
