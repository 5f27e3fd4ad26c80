package cota.util;

/**
 * String to Object LRU cache: zzzzzLRU_old under its current name, with the two members that
 * SecureMessageServer calls.
 */
public class LRU_so extends zzzzzLRU_old
{
  /**
   * The size charged for an entry put without one.
   */
  static final int kEntrySize = 64;

  public LRU_so(long maxCacheSize) {
    super(maxCacheSize);
  }

  public void put(String key, Object data) {
    // Each entry put this way is charged kEntrySize, whatever the data's real size.
    put(key, data, kEntrySize);
  }

  public void remove(String key) {
    uncache(key);
  }
}
