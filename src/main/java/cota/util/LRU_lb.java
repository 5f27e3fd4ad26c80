/*
 * Stores byte arrays under long keys in a cache that is bounded by an estimated byte total and
 * evicts the least recently used entries first. A hashtable maps each key to a node in a doubly
 * linked list that runs from oldest to newest. A hit in get moves its node to the newest end. put
 * appends a node and then evicts from the oldest end until the total fits the limit.
 */
package cota.util;

public class LRU_lb {
  long currentCacheSize = 0;
  long maxCacheSize = 0;
  Hashtable_lo table = new Hashtable_lo();
  CacheObject newest = null;
  CacheObject oldest = null;
  public double averageHitRate = 0;
  static final int hitRateAveragePeriod = 10000;
  /**
   * Smoothing factor for the exponential moving hit rate: 2/10001 is about 0.0002, so each lookup
   * moves the rate about 0.02% toward 1 on a hit or toward 0 on a miss.
   */
  final static double hitRateExponent = 2.0 / (hitRateAveragePeriod+1.0);
  public String name = "";
  int count = 0;   
  static int kMemoryFudge = 32;

  public LRU_lb(long maxCacheSizeInBytes) throws Throwable {
    if (maxCacheSizeInBytes == 0) {
      throw new Throwable("STARTING WITH CACHE SIZE OF ZERO");
    }
    maxCacheSize = maxCacheSizeInBytes;
  }

  public byte[] get(long key) {
    byte[] result = null;
    CacheObject entry = (CacheObject)table.get(key);
    count++;
    // Every 100000th lookup prints the size and limit in MiB and the hit rate as a percent.
    if (count % 100000 == 0) System.out.println("\t\t\t\tlb cache " + name + ": "  + this.currentCacheSize / 1024 / 1024 + "M / " + this.maxCacheSize / 1024 / 1024 + "M\t\t" + StringUtils.formatPrice(this.averageHitRate*100) + "% hit");
    if (entry != null) {
      // An entry that is already newest stays in place; otherwise it is unlinked and relinked at
      // the newest end, and its newer neighbour becomes oldest if it was oldest.
      if (entry != newest) {
        CacheObject older = entry.olderObject;
        CacheObject newer = entry.newerObject;
        if (newer != null) newer.olderObject = older;
        if (older != null) older.newerObject = newer;        
        if (oldest == entry) oldest = newer;
        entry.newerObject = null;
        entry.olderObject = newest;
        if (newest != null) newest.newerObject = entry;
        newest = entry;
      }
      averageHitRate = averageHitRate * (1.0 - hitRateExponent) + hitRateExponent;
      result = entry.bytes;     
    } else {
      averageHitRate = averageHitRate * (1.0 - hitRateExponent);
    }
    return result;
  }


  public void remove(long key) {
    CacheObject entry = (CacheObject)table.remove(key);
    if(entry != null) {
      CacheObject older = entry.olderObject;
      CacheObject newer = entry.newerObject;
      if (newer != null) newer.olderObject = older;
      if (older != null) older.newerObject = newer;
      // Must equal the cost added in put; with an overhead of 32, a 100-byte array counts as 196.
      currentCacheSize -= (kMemoryFudge + 16 + 48 + entry.bytes.length); // size + class overhead + array overhead
      if (newest == entry) newest = older;
      if (oldest == entry) oldest = newer;
    }
  }


  public void removeOldest() {
    CacheObject entry = oldest;
    if (entry == null) return;
    CacheObject newer;
    table.remove(entry.key);
    newer = entry.newerObject;
    if (newer != null) newer.olderObject = null;
    currentCacheSize -= (kMemoryFudge + 16 + 48 + entry.bytes.length); // size + class overhead + array overhead
    oldest = newer;
    if (newest == entry) newest = null;
  }


  public void put(long key, byte[] bytes) {
    // Arrays larger than half the limit are skipped, and any entry already under the key is kept.
    if (bytes.length > maxCacheSize/2) {
      System.out.println("ARRAY TOO LARGE TO FIT IN THE CACHE!!!!!!");
      return;
    }
    // Dropping the old entry first keeps a replaced array from being counted twice.
    remove(key);
    currentCacheSize += (kMemoryFudge + 16 + 48 + bytes.length); // size + class overhead + array overhead
    CacheObject entry = new CacheObject(key, bytes);
    table.put(key, entry);
    if (newest != null) newest.newerObject = entry;
    entry.olderObject = newest;
    newest = entry;
    if (oldest == null) oldest = entry;
    // The new entry is newest, so older entries are evicted before it.
    while (this.currentCacheSize > this.maxCacheSize) {
      removeOldest();
    }
  }


  private class CacheObject {
    long key = 0;
    byte[] bytes = null;
    CacheObject olderObject = null;
    CacheObject newerObject = null;
    public CacheObject(long key, byte[] bytes) {
      this.key = key;
      this.bytes = bytes;
    }

  }


  public static void main(String[] args) {
    // The per-entry overhead is read from the first argument before heap use is measured in MiB.
    kMemoryFudge = Integer.parseInt(args[0]);
    System.gc();
    Runtime runtime = Runtime.getRuntime();
    double availableMegs = runtime.freeMemory() / 1024 / 1024;
    double totalMemory = runtime.totalMemory() / 1024 / 1024;
    double usedMemory = totalMemory - availableMegs;
  }

}
