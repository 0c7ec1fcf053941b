package com.lantenex.tools.redis;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 分布式锁工具类
 */
public class DistributedLockUtils {
	/**
	 * Locks use a pool named "lock" unless a pool name is passed, so that pool needs its own
	 * jedis_pool_lock.properties.
	 */
	private static final String DEFAULT_LOCK_POOL_NAME="lock";
	
	/**
	 * 获取redis锁，使用默认的redis lock连接池配置
	 * @return：true锁成功，false锁失败
	 */
	public static boolean lock(String lockKey,int retryTimes){
		return lock(DEFAULT_LOCK_POOL_NAME, lockKey, retryTimes);
	}
	
	/**
	 * 获取redis锁
	 * @param lockPoolName
	 * @return：true锁成功，false锁失败
	 */
	public static boolean lock(String lockPoolName,String lockKey,int retryTimes){
		// The lock value is fixed and no expiry is set, so a holder that never unlocks keeps the
		// key forever; retries follow each other with no delay.
		JedisPool pool=JedisPoolUtils.getJedisPool(lockPoolName);
		Jedis client=pool.getResource();
		for (int i = 0; i < retryTimes; i++) {
			Long result=client.setnx(lockKey, "lock");
			// SETNX returns 1 only when this call created the key.
			if(result == 1L){
				pool.returnResource(client);
				return true;
			}
		}
		pool.returnResource(client);
		return false;
	}
	
	/**
	 * 释放redis锁，使用默认的redis lock连接池配置
	 * @param lockKey
	 */
	public static void unlock(String lockKey) {
		unlock(DEFAULT_LOCK_POOL_NAME,lockKey);
	}
	
	/**
	 * 释放redis锁
	 * @param lockPoolName
	 * @param lockKey
	 */
	public static void unlock(String lockPoolName,String lockKey) {
		JedisPool pool=JedisPoolUtils.getJedisPool(lockPoolName);
		Jedis client=pool.getResource();
		// The key is deleted whoever holds it.
		client.del(lockKey);
		pool.returnResource(client);
	}

}
