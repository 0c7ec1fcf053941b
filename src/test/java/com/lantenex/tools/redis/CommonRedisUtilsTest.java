/*
 * Tests CommonRedisUtils against a local Redis through the "test" pool, covering strings,
 * counters, expiry and key search, lists and hashes of Java objects, failure messages and recovery
 * from a dropped connection. Every key starts with KEY_PREFIX so that the After hook can find and
 * delete what each test wrote, which keeps each test independent of the others. dropNextConnection
 * is also used by the lock tests.
 */
package com.lantenex.tools.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.lantenex.tools.redis.exception.RedisException;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * CommonRedisUtils测试，使用本机redis的db 9 (jedis_pool_test.properties)
 */
public class CommonRedisUtilsTest {
	private static final String POOL="test";
	private static final String KEY_PREFIX="redis-tools-test:";

	/**
	 * The server drops the connection that the pool hands out next, as a broken network would.
	 */
	static void dropNextConnection(JedisPool pool){
		// Borrows a connection only to learn its local port, which gives the address the server
		// knows this client by.
		Jedis next=pool.getResource();
		String addr="127.0.0.1:"+next.getClient().getSocket().getLocalPort();
		// Returning it first lets the next borrow hand out this same connection, which the server
		// then closes.
		pool.returnResource(next);
		Jedis admin=new Jedis("127.0.0.1", 6379);
		// CLIENT KILL closes the server side; the pooled Jedis only finds out when it sends its
		// next command.
		admin.clientKill(addr);
		admin.close();
	}

	@After
	public void cleanUp(){
		// getKeys gives null, not an empty list, when nothing matches, hence the null check.
		List<String> keys=CommonRedisUtils.getKeys(POOL, KEY_PREFIX+"*");
		if(keys!=null){
			CommonRedisUtils.del(POOL, keys.toArray(new String[0]));
		}
	}

	@Test
	public void strings(){
		CommonRedisUtils.set(POOL, KEY_PREFIX+"a", "1");
		assertEquals("1", CommonRedisUtils.get(POOL, KEY_PREFIX+"a"));
		CommonRedisUtils.mset(POOL, KEY_PREFIX+"b", "2", KEY_PREFIX+"c", "3");
		// mget keeps the order of its arguments and puts null where a key is missing.
		assertEquals(Arrays.asList("2", null, "3"), CommonRedisUtils.mget(POOL, KEY_PREFIX+"b", KEY_PREFIX+"missing", KEY_PREFIX+"c"));
		assertTrue(CommonRedisUtils.exists(POOL, KEY_PREFIX+"b"));
		// del counts only keys that existed, so two of the three.
		assertEquals(2, CommonRedisUtils.del(POOL, KEY_PREFIX+"a", KEY_PREFIX+"b", KEY_PREFIX+"missing"));
		assertFalse(CommonRedisUtils.exists(POOL, KEY_PREFIX+"a"));
	}

	@Test
	public void counters(){
		// Absent keys count from 0, giving 1 and -1.
		assertEquals(1, CommonRedisUtils.incr(POOL, KEY_PREFIX+"incr"));
		assertEquals(-1, CommonRedisUtils.decr(POOL, KEY_PREFIX+"decr"));
		assertEquals(5, CommonRedisUtils.incrBy(POOL, KEY_PREFIX+"incrBy", 5));
		assertEquals(-3, CommonRedisUtils.decrBy(POOL, KEY_PREFIX+"decrBy", 3));
		// decrBy left -3, and adding 6 gives 3, so both calls act on the same integer.
		assertEquals(3, CommonRedisUtils.incrBy(POOL, KEY_PREFIX+"decrBy", 6));
	}

	@Test
	public void expiryAndKeys() throws InterruptedException{
		CommonRedisUtils.mset(POOL, KEY_PREFIX+"k1", "1", KEY_PREFIX+"k2", "2");
		// Compared as sets because KEYS returns no fixed order.
		assertEquals(new HashSet<String>(Arrays.asList(KEY_PREFIX+"k1", KEY_PREFIX+"k2")), new HashSet<String>(CommonRedisUtils.getKeys(POOL, KEY_PREFIX+"k*")));
		assertNull(CommonRedisUtils.getKeys(POOL, KEY_PREFIX+"none*"));
		CommonRedisUtils.expire(POOL, KEY_PREFIX+"k1", 1);
		// The key has a 1 second expiry; sleeping 1.5 s leaves a margin before checking it is
		// gone.
		Thread.sleep(1500);
		assertFalse(CommonRedisUtils.exists(POOL, KEY_PREFIX+"k1"));
		assertTrue(CommonRedisUtils.exists(POOL, KEY_PREFIX+"k2"));
	}

	@Test
	public void listsOfObjects(){
		String list=KEY_PREFIX+"list";
		// On an absent list both lpop and getFullList give null.
		assertNull(CommonRedisUtils.lpop(POOL, list));
		assertNull(CommonRedisUtils.getFullList(POOL, list));
		CommonRedisUtils.rpush(POOL, list, 1, 2);
		// lpush puts each value at the head in turn, so after "b" then "a" the list is a, b, 1, 2.
		CommonRedisUtils.lpush(POOL, list, "b", "a");
		CommonRedisUtils.rpushForList(POOL, list, Arrays.asList(3, 4));
		// rpushForList appends 3 and 4, giving six items.
		assertEquals(6, CommonRedisUtils.llen(POOL, list));
		// Items come back with their Java types, so 1 is the Integer 1, not a string.
		assertEquals(Arrays.<Object>asList("a", "b", 1), CommonRedisUtils.lrange(POOL, list, 0, 2));
		assertEquals("a", CommonRedisUtils.lpop(POOL, list));
		// After lpop the list is b, 1, 2, 3, 4; trimming from index 1 to -1 drops b.
		CommonRedisUtils.ltrim(POOL, list, 1, -1);
		assertEquals(Arrays.<Object>asList(1, 2, 3, 4), CommonRedisUtils.getFullList(POOL, list));
	}

	@Test
	public void hashesOfObjects(){
		String hash=KEY_PREFIX+"hash";
		assertNull(CommonRedisUtils.hkeys(POOL, hash));
		CommonRedisUtils.hset(POOL, hash, "f1", 10);
		assertEquals(Integer.valueOf(10), CommonRedisUtils.hget(POOL, hash, "f1"));
		Map<String,Object> values=new LinkedHashMap<String,Object>();
		values.put("f2", "two");
		values.put("f3", 3L);
		CommonRedisUtils.hmset(POOL, hash, values);
		// hmget follows the order of the requested fields and gives null for a missing one.
		assertEquals(Arrays.<Object>asList("two", null, 10), CommonRedisUtils.hmget(POOL, hash, "f2", "missing", "f1"));
		assertEquals(3, CommonRedisUtils.hlen(POOL, hash));
		assertEquals(new HashSet<Object>(Arrays.<Object>asList(10, "two", 3L)), new HashSet<Object>(CommonRedisUtils.hvals(POOL, hash)));
		// Only f1 and f3 exist, so hdel reports 2.
		assertEquals(2, CommonRedisUtils.hdel(POOL, hash, "f1", "f3", "missing"));
		assertEquals(Arrays.asList("f2"), CommonRedisUtils.hkeys(POOL, hash));
	}

	@Test
	public void failuresNameTheirCommand(){
		CommonRedisUtils.set(POOL, KEY_PREFIX+"text", "abc");
		JedisPool pool=JedisPoolUtils.getJedisPool(POOL);
		// These entries are written through a raw Jedis rather than the helpers, so reading them
		// back through the helpers is expected to fail.
		Jedis other=pool.getResource();
		other.rpush(KEY_PREFIX+"plainList", "plain");
		other.hset(KEY_PREFIX+"plainHash", "f", "plain");
		pool.returnResource(other);
		try{
			// incr on the text "abc" is rejected by the server; each failure message names the
			// command.
			CommonRedisUtils.incr(POOL, KEY_PREFIX+"text");
			fail();
		}catch(RedisException e){
			assertEquals("Jedis incr throw exception", e.getMessage());
		}
		try{
			CommonRedisUtils.lrange(POOL, KEY_PREFIX+"plainList", 0, -1);
			fail();
		}catch(RedisException e){
			assertEquals("Jedis lrange throw exception", e.getMessage());
		}
		try{
			CommonRedisUtils.hvals(POOL, KEY_PREFIX+"plainHash");
			fail();
		}catch(RedisException e){
			assertEquals("Jedis hvals throw exception", e.getMessage());
		}
	}

	@Test
	public void brokenConnectionLeavesThePool(){
		CommonRedisUtils.set(POOL, KEY_PREFIX+"a", "1");
		dropNextConnection(JedisPoolUtils.getJedisPool(POOL));
		try{
			// This get runs on the killed connection and fails; the next get succeeds, so the
			// broken connection was not handed out again.
			CommonRedisUtils.get(POOL, KEY_PREFIX+"a");
			fail();
		}catch(RedisException e){
		}
		assertEquals("1", CommonRedisUtils.get(POOL, KEY_PREFIX+"a"));
	}
}
