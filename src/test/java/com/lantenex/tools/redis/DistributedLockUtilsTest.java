/*
 * Checks that a lock key stays taken in its pool until it is unlocked, that the lock key carries
 * an expiry, and that lock and unlock give their connection back even when it has been dropped.
 * The After hook unlocks the key in both pools so that a failed test leaves nothing held.
 */
package com.lantenex.tools.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisException;

/**
 * 分布式锁测试：默认lock连接池(db 0)和test连接池(db 9)
 */
public class DistributedLockUtilsTest {
	private static final String KEY="redis-tools-test:lock";

	@After
	public void unlockAll(){
		DistributedLockUtils.unlock(KEY);
		DistributedLockUtils.unlock("test", KEY);
	}

	@Test
	public void lockHoldsUntilUnlock(){
		assertTrue(DistributedLockUtils.lock(KEY, 3));
		assertFalse(DistributedLockUtils.lock(KEY, 3));
		// the named pool is another db, so the same key is free there
		assertTrue(DistributedLockUtils.lock("test", KEY, 3));
		assertFalse(DistributedLockUtils.lock("test", KEY, 3));
		// a holder that never unlocks loses the lock when the key expires
		Jedis client=JedisPoolUtils.getJedisPool("test").getResource();
		// The "test" pool uses db 9, where lock("test", KEY, 3) set the key with a positive time
		// to live.
		assertTrue(client.ttl(KEY) > 0);
		client.close();
		// Once unlocked, the key can be locked again in each pool.
		DistributedLockUtils.unlock(KEY);
		assertTrue(DistributedLockUtils.lock(KEY, 3));
		DistributedLockUtils.unlock("test", KEY);
		assertTrue(DistributedLockUtils.lock("test", KEY, 3));
	}

	@Test
	public void failedCallsGiveTheirConnectionBack(){
		JedisPool pool=JedisPoolUtils.getJedisPool("test");
		CommonRedisUtilsTest.dropNextConnection(pool);
		try{
			// Here the lock helper lets the JedisException through instead of wrapping it in
			// RedisException.
			DistributedLockUtils.lock("test", KEY, 1);
			fail();
		}catch(JedisException e){
		}
		CommonRedisUtilsTest.dropNextConnection(pool);
		try{
			DistributedLockUtils.unlock("test", KEY);
			fail();
		}catch(JedisException e){
		}
		// After both failures no connection is still borrowed, and a new lock succeeds.
		assertEquals(0, pool.getNumActive());
		assertTrue(DistributedLockUtils.lock("test", KEY, 1));
	}
}
