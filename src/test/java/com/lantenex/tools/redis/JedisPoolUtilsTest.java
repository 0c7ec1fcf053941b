/*
 * Checks pools loaded from class path files: a value written through the "test" pool lands in db 9
 * and not in the "lock" pool's db, the pool size caps how many connections can be borrowed at
 * once, and a pool name with no file gives null.
 */
package com.lantenex.tools.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisException;

/**
 * 类路径方式加载连接池配置
 */
public class JedisPoolUtilsTest {

	@Test
	public void poolUsesItsDbAndSizes(){
		String key="redis-tools-test:db";
		CommonRedisUtils.set("test", key, "9");
		try{
			assertFalse(CommonRedisUtils.exists("lock", key));
			// A plain connection set to db 9 confirms where the value was stored.
			Jedis db9=new Jedis("127.0.0.1", 6379);
			db9.select(9);
			assertEquals("9", db9.get(key));
			db9.close();
		}finally{
			CommonRedisUtils.del("test", key);
		}
		// redis.max.total=3: a fourth client waits redis.max.wait.mills, then fails
		JedisPool pool=JedisPoolUtils.getJedisPool("test");
		Jedis[] held={pool.getResource(), pool.getResource(), pool.getResource()};
		try{
			// All three connections are already borrowed, so this borrow waits and then throws.
			pool.getResource();
			fail();
		}catch(JedisException e){
		}finally{
			for(Jedis j:held){
				pool.returnResource(j);
			}
		}
	}

	@Test
	public void poolWithoutFileIsNull(){
		assertNull(JedisPoolUtils.getJedisPool("missing"));
	}
}
