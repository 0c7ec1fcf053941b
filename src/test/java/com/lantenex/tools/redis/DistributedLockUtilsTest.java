package com.lantenex.tools.redis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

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
		DistributedLockUtils.unlock(KEY);
		assertTrue(DistributedLockUtils.lock(KEY, 3));
		DistributedLockUtils.unlock("test", KEY);
		assertTrue(DistributedLockUtils.lock("test", KEY, 3));
	}
}
