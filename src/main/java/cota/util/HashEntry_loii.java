/*
 * Chain node holding a long key, an object value, two extra ints n1 and n2, and a next link.
 */
package cota.util;

public class HashEntry_loii
{
    public long key   = 0;
    public Object   value = null;
    public int      n1    = 0;
    public int      n2    = 0;
    public HashEntry_loii next = null;

    public HashEntry_loii (long k, Object v, int n1, int n2)
    {
        key = k;
        value = v;
        this.n1 = n1;
        this.n2 = n2;
    }
}
