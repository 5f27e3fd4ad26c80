/*
 * Chain node for Hashtable_ii: an int key, int value and next link.
 */
package cota.util;

public class HashEntry_ii
{
    public int key   = 0;
    public int value = 0;
    public HashEntry_ii next  = null;

    public HashEntry_ii (int k, int v)
    {
        key = k;
        value = v;
    }
}
