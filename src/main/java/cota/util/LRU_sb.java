package cota.util;

/**
 * Byte-bounded LRU cache of byte arrays keyed by string, with a doubly linked list ordered by
 * access time and a smoothed hit rate.
 */
public class LRU_sb 
{
	private class CacheObject
	{
		String key = null;
		byte[] bytes = null;

		CacheObject olderObject = null;
		CacheObject newerObject = null;

		public CacheObject(String id, byte[] bytes)
		{
			this.key = id;
			this.bytes = bytes;
		}
	}

	long currentCacheSize = 0; // in bytes
	long maxCacheSize = 0; // in bytes

	Hashtable_so table = new Hashtable_so(); // <key,CacheObject>

	// LINKED LIST BY ACCESS TIME, newest to oldest:
	CacheObject newest = null;
	CacheObject oldest = null;

	public double averageHitRate = 0;
	public String name = "";
	
	// "exponential moving average" style, smoothing factor 2 / (hitRateAveragePeriod + 1):
	final static int hitRateAveragePeriod = 10000; // max number of hits count in the avg.
	/**
	 * Each lookup moves the average this fraction toward 1 on a hit or toward 0 on a miss.
	 */
	static final double hitRateExponent = 2.0 / (hitRateAveragePeriod + 1.0);

	// estimated per-entry overhead in bytes:
	static int kMemoryFudge = 56;
 
	public LRU_sb(long maxCacheSizeInBytes) throws Throwable
	{
		super();

		// Only zero is rejected; a negative size passes here but every put then evicts or refuses.
		if(maxCacheSizeInBytes == 0) throw new Throwable("STARTING WITH CACHE SIZE OF ZERO");

		maxCacheSize = maxCacheSizeInBytes;
	}
	
	int count = 0;

	public byte[] get(String key) 
	{
		byte[] bytes = null;

		CacheObject o = (CacheObject)table.get(key);

		// REPORT HIT-RATE EVERY 100000 LOOKUPS:
		
		count++;
		
		// Prints on every 100000th lookup, counting hits and misses alike.
		if(count % 100000 == 0)
		{			
			System.out.println(
				"\t\t\t\tsb cache " + name + ": " + (currentCacheSize / 1024 / 1024) + "M / " + (maxCacheSize / 1024 / 1024) + "M" + "\t\t" + StringUtils.formatPrice(averageHitRate * 100) + "% hit");
		}

		if(o != null)
		{
			// The newest entry is already in place, so relinking is skipped.
			if(o != newest)
			{
				// POINT LINKED LIST AROUND THE ENTRY!:
				
				CacheObject older = o.olderObject;
				CacheObject newer = o.newerObject;
	
				if(newer != null) newer.olderObject = older;
				if(older != null) older.newerObject = newer;
								
				// If the entry was oldest, its newer neighbour becomes oldest before the entry
				// moves to the front.
				if(oldest == o) oldest = newer;	
				
				// LINK THE OBJECT IN AT THE NEW "NEWEST":
				
				o.newerObject = null;
				o.olderObject = newest;
				
				if(newest != null) newest.newerObject = o; 
				
				// SET NEW NEWEST:
				newest = o;
			}
			
			// COUNT CACHE HIT:
			averageHitRate = (averageHitRate * (1 - hitRateExponent)) + hitRateExponent; 
			
			bytes = o.bytes;
		}		
		else
		{
			// COUNT CACHE MISS:
			averageHitRate = (averageHitRate * (1 - hitRateExponent));
		}

		return(bytes);
	}

	public void remove(String key)
	{
		CacheObject o = (CacheObject)table.remove(key);

		if(o != null)
		{
			CacheObject older = o.olderObject;
			CacheObject newer = o.newerObject;

			if(newer != null) newer.olderObject = older;
			if(older != null) older.newerObject = newer;

			// Must match the charge added in put: overhead plus two bytes per key char plus 72
			// plus payload, e.g. a 10-char key with 100 bytes costs 56+20+72+100 = 248.
			currentCacheSize = currentCacheSize - (kMemoryFudge + (key.length() * 2) + 72 + o.bytes.length);
			
			// ALSO PLUCK FROM BETWEEN THE OLDEST AND NEWEST:
			
			if(newest == o) newest = older;
			// Head and tail move only when the removed entry held them; with a single entry both
			// become null.
			if(oldest == o) oldest = newer;
		}
	}

	public void removeOldest()
	{
		CacheObject oldestObject = oldest;

		if(oldestObject != null)
		{
			// The entry's own links are left in place; only its newer neighbour is detached from
			// it.
			table.remove(oldestObject.key);

			CacheObject newerObject = oldestObject.newerObject;
			
			if(newerObject != null) newerObject.olderObject = null;

			currentCacheSize = currentCacheSize - (kMemoryFudge + (oldestObject.key.length() * 2) + 72 + oldestObject.bytes.length);

			// Removing the last entry makes both oldest and newest null.
			oldest = newerObject;
			if(newest == oldestObject) newest = null;
		}
	}

	public void put(String key, byte[] bytes) 
	{
		// Arrays over half the maximum, or whose charge with the key exceeds the whole maximum, are
		// refused and only logged, so the key keeps no entry and any earlier value stays cached.
		if(bytes.length > (maxCacheSize / 2) || kMemoryFudge + (key.length() * 2) + 72 + bytes.length > maxCacheSize)
		{
			System.out.println("ARRAY TOO LARGE TO FIT IN THE CACHE!!!!!!");
		}
		else
		{
			// ADD TO NEW AND REMOVE FROM OLD:

			remove(key);

			currentCacheSize = currentCacheSize + (kMemoryFudge + (key.length() * 2) + 72 + bytes.length);

			CacheObject o = new CacheObject(key,bytes);

			table.put(key,o);

			if(newest != null) 
			{				
				newest.newerObject = o;				
			}
			
			o.olderObject = newest;
			newest = o;
			
			// The first entry into an empty list is both newest and oldest.
			if(oldest == null) oldest = o;
					
			// Evicts from the old end until the byte total fits; the new entry alone fits, so it
			// stays.
			while(currentCacheSize > maxCacheSize)
			{
				removeOldest();
			}
		}
	}

	public static void main(String[] args) 
	{
		// Sets the per-entry overhead from the first argument; an absent or non-numeric argument
		// throws.
		kMemoryFudge = Integer.parseInt(args[0]);

		System.gc();

		Runtime runtime = Runtime.getRuntime();

		double freeBefore = runtime.freeMemory() / 1024 / 1024;

		double totalBefore = runtime.totalMemory() / 1024 / 1024;

		double usedMemory = totalBefore - freeBefore;
	}
}
