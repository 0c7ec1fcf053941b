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
	/** 锁的过期时间：60秒，持有者未释放时锁自动失效 */
	private static final int LOCK_EXPIRE_SECONDS=60;
	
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
		// The lock value is fixed and the key expires after LOCK_EXPIRE_SECONDS, so a holder that
		// never unlocks keeps it no longer; retries follow each other with no delay.
		JedisPool pool=JedisPoolUtils.getJedisPool(lockPoolName);
		Jedis client=pool.getResource();
		try {
			for (int i = 0; i < retryTimes; i++) {
				String result=client.set(lockKey, "lock", "NX", "EX", LOCK_EXPIRE_SECONDS);
				// SET NX returns OK only when this call created the key.
				if("OK".equals(result)){
					return true;
				}
			}
			return false;
		}finally{
			client.close();
		}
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
		try {
			// The key is deleted whoever holds it.
			client.del(lockKey);
		}finally{
			client.close();
		}
	}

}
