/*
 * Checks the eviction and size rules of the byte-bounded and count-bounded LRU caches and of
 * Hashtable_ii. In each cache, reading an entry makes it the newest, so the next eviction takes
 * another entry. An entry that is too large is refused without evicting anything.
 */
package cota.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CachesTest
{
	/* Each entry of 200 bytes costs a little over 200 with its overhead: three fit in 1000, a fourth does not. */
	@Test
	public void lruLbDropsOldestKeepsGotAndRefusesOverHalf() throws Throwable
	{
		LRU_lb lru = new LRU_lb( 1000 );
		for( long k = 1; k <= 3; ++k )
			lru.put( k, new byte[ 200 ] );
		// Reading key 1 makes it the newest, so 2 becomes the oldest and is evicted by 4.
		assertNotNull( lru.get( 1 ));
		lru.put( 4, new byte[ 200 ] );
		assertNull( lru.get( 2 ));
		assertNotNull( lru.get( 1 ));
		assertNotNull( lru.get( 3 ));
		// 501 bytes is over half of the 1000 limit, so the entry is refused and 4 stays.
		lru.put( 5, new byte[ 501 ] );
		assertNull( lru.get( 5 ));
		assertNotNull( lru.get( 4 ));
	}

	@Test
	public void lruSbDropsOldestKeepsGotAndRefusesOverHalf() throws Throwable
	{
		// The same rules as above with String keys.
		LRU_sb lru = new LRU_sb( 1000 );
		for( int k = 1; k <= 3; ++k )
			lru.put( "" + k, new byte[ 200 ] );
		assertNotNull( lru.get( "1" ));
		lru.put( "4", new byte[ 200 ] );
		assertNull( lru.get( "2" ));
		assertNotNull( lru.get( "1" ));
		assertNotNull( lru.get( "3" ));
		lru.put( "5", new byte[ 501 ] );
		assertNull( lru.get( "5" ));
		assertNotNull( lru.get( "4" ));
	}

	/* put( key, data ) charges 64 plus the key's length plus 4: three entries fit in 250, a fourth does not. */
	@Test
	public void lruSoDropsOldestKeepsGotAndRefusesOverHalf()
	{
		LRU_so lru = new LRU_so( 250 );
		lru.put( "a", "1" );
		lru.put( "b", "2" );
		lru.put( "c", "3" );
		assertEquals( "1", lru.get( "a" ));
		// "d" evicts "b", the oldest after the read of "a".
		lru.put( "d", "4" );
		assertNull( lru.get( "b" ));
		assertEquals( "1", lru.get( "a" ));
		assertEquals( "3", lru.get( "c" ));
		// A charge of 126 is over half of 250, so "e" is not stored.
		lru.put( "e", "5", 126 );
		assertNull( lru.get( "e" ));
		assertEquals( "4", lru.get( "d" ));
	}

	@Test
	public void resourceLruHandsOutOneKeysEntriesOldestFirst()
	{
		ResourceLRU lru = new ResourceLRU( 4 );
		lru.put( "a", "a1" );
		lru.put( "a", "a2" );
		lru.put( "b", "b1" );
		// Five entries against a limit of 4 evict the oldest, a1.
		lru.put( "a", "a3" );
		lru.put( "b", "b2" );
		// Each get hands out the oldest remaining entry for that key and removes it; after a2 and
		// a3 no "a" entry is left.
		assertEquals( "a2", lru.get( "a" ));
		assertEquals( "a3", lru.get( "a" ));
		assertNull( lru.get( "a" ));
		assertEquals( "b1", lru.get( "b" ));
		// A size of 3 against the limit of 4 leaves "c1" unstored.
		lru.put( "c", "c1", 3 );
		assertNull( lru.get( "c" ));
	}

	@Test
	public void hashtableIiKeepsEntriesThroughRehashAndRemove()
	{
		Hashtable_ii h = new Hashtable_ii();
		// The 100 keys run from -50000 to 49000 in steps of 1000, negatives included, and must
		// survive the table's growth.
		for( int i = 0; i < 100; ++i )
			h.put( i * 1000 - 50000, i );
		for( int i = 0; i < 100; i += 2 )
			assertEquals( i, h.remove( i * 1000 - 50000 ));
		// The key was removed above, so a second remove returns null.
		assertNull( h.remove( -50000 ));
		assertEquals( 50, h.size );
		for( int i = 0; i < 100; ++i )
			assertEquals( i % 2 == 0 ? Hashtable_ii.NOT_FOUND : i, h.get( i * 1000 - 50000 ));
		// getString gives the value as decimal text, or "" for an absent key.
		assertEquals( "1", h.getString( -49000 ));
		assertEquals( "", h.getString( -50000 ));
	}

	@Test
	public void removingTheLastEntryClearsBothEnds() throws Throwable
	{
		ResourceLRU r = new ResourceLRU( 4 );
		r.put( "a", "a1" );
		r.removeOldest();
		// After removing the only entry, newest must be null too, not just oldest.
		assertNull( r.newest );
		zzzzzLRU_old z = new zzzzzLRU_old( 100 );
		z.put( "a", "1", 1 );
		z.removeOldest();
		assertNull( z.newest );
	}

	/* An entry whose charge with its key exceeds the whole limit is refused and evicts nothing. */
	@Test
	public void longKeyOverTheLimitIsRefused() throws Throwable
	{
		zzzzzLRU_old z = new zzzzzLRU_old( 100 );
		z.put( "a", "1", 1 );
		// The key's 100 characters push the charge past the limit of 100.
		z.put( "k".repeat( 100 ), "2", 1 );
		assertEquals( "1", z.get( "a" ));
		assertNull( z.get( "k".repeat( 100 )));
		LRU_sb s = new LRU_sb( 1000 );
		s.put( "a", new byte[ 10 ] );
		// A 450-character key with 10 bytes is refused, and "a" stays.
		s.put( "k".repeat( 450 ), new byte[ 10 ] );
		assertNotNull( s.get( "a" ));
	}
}
