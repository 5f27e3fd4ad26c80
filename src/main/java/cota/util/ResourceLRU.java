package cota.util;

/**
 * LRU caching for resources. Entries are kept in a queue per key, so
 * several objects may be cached under the same key.
 */
public class ResourceLRU {
  int currentCacheSize = 0;
  int maxCacheSize = 0;
  Hashtable_so queues = new Hashtable_so();
  CacheObject newest = null;
  CacheObject oldest = null;

  /**
   * @param maxCacheSize the maximum total size of the cached entries
   */
  public ResourceLRU(int maxCacheSize) {
    this.maxCacheSize = maxCacheSize;
  }


  /**
   * Removes the first object cached under the key and returns it.
   *
   * @param key a Hashtable key
   * @return the object associate with the key parameter or null
   */
  public Object get(String key) {
    Object o = null;

    synchronized (queues) {
      Queue q = (Queue)queues.get(key);
      if (q != null) {
        if (q.size() != 0) {
          // Entries under one key leave in the order they were put, so a get returns the earliest
          // still cached, not the most recent.
          CacheObject co = (CacheObject)q.removeFirst();
          if (co != null) {
            CacheObject  older = co.olderObject;
            CacheObject  newer = co.newerObject;
            // Unlinks the entry from the age list; the neighbours are joined so the list stays
            // unbroken on both sides.
            if (newer != null) newer.olderObject = older;
            if (older != null) older.newerObject = newer;
            // When the entry is at an end of the list, that end moves to its neighbour; with a
            // single entry both ends become null.
            if (oldest == co)  oldest = newer;
            if (newest == co)  newest = older;

            // A got entry leaves the cache, so its size no longer counts toward the limit.
            currentCacheSize -= co.size;

            o = co.data;
          }
        }
      }
    }

    return o;
  }
 
  /**
   * @param key the key whose first cached object is removed
   */
  public void uncache(String key) {
    synchronized (queues) {
      Queue q = (Queue)queues.get(key);
      if (q != null) {
        if (q.size() != 0) {
          CacheObject co = (CacheObject)q.removeFirst();
          if (co != null) {
            CacheObject  older = co.olderObject;
            CacheObject  newer = co.newerObject;
            if (newer != null) newer.olderObject = older;
            if (older != null) older.newerObject = newer;

            currentCacheSize -= co.size;
            if (newest == co)  newest = older;

            if (oldest == co)  oldest = newer;
          }
        }
      }
    }
  }

  /**
   * @param key
   * @param data
   *
   * Cache an object with key and a size of 1. Objects already cached
   * with the same key are kept.
   */
  public void put(String key, Object data) {
    put(key, data, 1);
  }

  /**
   * Removes the oldest entry of the cache.
   */
  public void removeOldest() {
    // Read under the lock, so no other thread changes the oldest entry between this read and the
    // removal, and the first entry of its key's queue is this oldest entry.
    synchronized (queues) {
      CacheObject co = oldest;
      if (co != null) {
        Queue q = (Queue)queues.get(co.key);
        q.removeFirst();// this should be "co"
        // we should confirm that q.removeFirst == oldest!!!!!!

        CacheObject newer = co.newerObject;
        // The next newer entry becomes the head of the list and so has no older neighbour.
        if (newer != null) newer.olderObject = null;

        currentCacheSize -= co.size;
        oldest = newer;
        if (newest == co)  newest = null;
      } 
    }
  }





  /**
   * @param key
   * @param data
   * @param dataSize
   *
   * Cache an object with key. Objects already cached with the same key
   * are kept. Objects larger than half the cache size are not cached.
   */
  public void put(String key, Object data, int dataSize) {
    // With a limit of 5, half is 2 by integer division, so a size of 3 is refused and nothing is
    // stored.
    if (dataSize > maxCacheSize/2) {
      return;
    }

    synchronized (queues) {
      Queue q = (Queue)queues.get(key);
      if (q == null) {
        q = new Queue();
        queues.put(key, q);
      }

      CacheObject co = new CacheObject(key, data, dataSize);
      q.addObject(co);


      currentCacheSize += dataSize;

      // New entries join at the newest end; the oldest end is set only when the list was empty.
      if (newest != null) newest.newerObject = co;
      co.olderObject = newest;
      newest = co;
      if (oldest == null) oldest = co;

      // Evicts from the oldest end until the total fits; since an entry is at most half the limit,
      // at least that entry stays.
      while (currentCacheSize > maxCacheSize) {
        removeOldest();
      }
    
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

  /**
   * Randomly takes and puts values under five keys and prints
   * the cached entries from newest to oldest after each round.
   */
  public static void main(String[] args) {
    // A limit of 5 with unit sizes keeps at most five entries across all keys.
    ResourceLRU lru = new ResourceLRU(5);


    System.out.println("start");
    for (int i = 0; i < 200000; i++) {
      int rr = (int)(Math.random() * 2 + 1);
      int r = (int)(Math.random() * 5);
      for (int j = 0; j < rr; j++) 
        System.out.println(r);
      for (int j = 0; j < rr; j++) 
        lru.get("key:"+r);
      for (int j = 0; j < rr; j++) 
        lru.put("key:"+r, "value: "+r);
      // Walks from newest to oldest through the older links to print what is cached.
      CacheObject d = lru.newest;
      while (d != null) {
        System.out.println("\t"+d.data);
        d = d.olderObject;
      }
      System.out.println("");
    }

  }



}
