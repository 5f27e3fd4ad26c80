package cota.util;

/**
 * LRU caching of objects by key
 */
public class zzzzzLRU_old {
  long currentCacheSize = 0;
  long    maxCacheSize = 0;
  Hashtable_so table = new Hashtable_so();
  CacheObject newest = null;
  CacheObject oldest = null;

  /**
   * @param maxCacheSize the maximum size in bytes
   */
  public zzzzzLRU_old(long maxCacheSize) {
    this.maxCacheSize = maxCacheSize;
  }


  /**
   * @param key a Hashtable key
   * @return the object associate with the key parameter or null
   */
  public Object get(String key) {
    Object o = null;
    synchronized (table) {
      CacheObject co = (CacheObject) table.get(key);
      if (co != null) {
        // Moves the entry to the newest end on each read; the newest entry needs no move.
        if (co != newest) {
          CacheObject  older = co.olderObject;
          CacheObject  newer = co.newerObject;
          if (newer != null) newer.olderObject = older;
          if (older != null) older.newerObject = newer;
          // The newest end is not fixed here because the entry is never the newest in this branch.
          if (oldest == co)  oldest = newer;

          co.newerObject = null;
          if (newest != co) {
            co.olderObject = newest;
          }
          if (newest != null) newest.newerObject = co;
          newest = co;
        }
          
        o = co.data;
      }
    }

    return o;
  }
 
  /**
   * @param key the key of the resource to remove
   */
  public void uncache(String key) {
    synchronized (table) {
      CacheObject co = (CacheObject) table.remove(key);
      if (co != null) {
        CacheObject  older = co.olderObject;
        CacheObject  newer = co.newerObject;
        if (newer != null) newer.olderObject = older;
        if (older != null) older.newerObject = newer;

        // Each entry counts its data size, its key length and 4 more, matching what put adds.
        currentCacheSize = currentCacheSize - co.size - co.key.length() - 4;
        if (newest == co)  newest = older;
        if (oldest == co)  oldest = newer;
      }
          
    }
  }
 
  public void removeOldest() {
    CacheObject co = oldest;
    if (co != null) {
      // Called from put while the lock on the table is held, so the table and list change
      // together.
      table.remove(co.key);

      CacheObject newer = co.newerObject;
      if (newer != null) newer.olderObject = null;

      // Takes off the same amount that put added for this entry.
      currentCacheSize = currentCacheSize - co.size - co.key.length() - 4;
      oldest = newer;
      if (newest == co)  newest = null;
    }
    // pop the oldest node off and remove it from
    // all data structures




  }





  /**
   * @param key
   * @param data
   * @param dataSize
   */
  public void put(String key, Object data, int dataSize) {
    // Entries over half the limit, or whose size with the key's charge exceeds the whole limit, are
    // refused; with a limit of 10 the largest stored size is 5.
    if (dataSize > maxCacheSize/2 || dataSize + key.length() + 4 > maxCacheSize) {
      System.out.println("MESSAGE TOO LARGE TO FIT IN THE CACHE!!!!!!");
      return;
    }

    synchronized (table) {
      // A key holds one entry only, so an old entry is removed first and its size taken off before
      // the new one is counted.
      CacheObject co = (CacheObject) table.get(key);
      if (co != null) {
        uncache(key);
      }

      // For key "a" with size 1 this adds 1 + 1 + 4 = 6, so with a limit of 10 only one such entry
      // fits.
      currentCacheSize +=  dataSize + key.length() + 4;

      CacheObject co1 = new CacheObject(key, data, dataSize);

      table.put(key, co1);

      if (newest != null) newest.newerObject = co1;
      co1.olderObject = newest;
      newest = co1;
      if (oldest == null) oldest = co1;

      // Evicts from the oldest end until the total is within the limit.
      while (currentCacheSize > maxCacheSize) 
        removeOldest();
    }
  }


  private class CacheObject {
    String key = null;
    int    size = 0;
    Object data = null;
    CacheObject olderObject = null;
    CacheObject newerObject = null;


    public CacheObject(String key, Object data, int size) {
      this.key  = key;
      this.data = data;
      this.size = size;
    }


  }

  public static void main(String[] args) {
    zzzzzLRU_old lru = new zzzzzLRU_old(10);
    System.out.println(Math.pow(16, .5));
    lru.put("a", "1", 1);
    lru.put("a", "2", 1);
    System.out.println(lru.get("a"));
  }



}
