/*
 * Chain node holding a long key, an int value and a next link.
 */
package cota.util;

public class HashEntry_li
{
    public long key   = 0;
    public int value = 0;
    public HashEntry_li next  = null;

    public HashEntry_li (long k, int v)
    {
        key = k;
        value = v;
    }
}
