/*
 * Runs a short demo against the "example" pool: it writes and reads a string, raises a counter,
 * pushes mixed values onto a list, fills a hash, takes the same lock twice, then deletes the four
 * keys. List and hash reads return the stored values with their Java types.
 */
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lantenex.tools.redis.CommonRedisUtils;
import com.lantenex.tools.redis.DistributedLockUtils;

/**
 * 示例：pool "example" from jedis_pool_example.properties on the class path (db 1)
 */
public class Example {
	public static void main(String[] args){
		String pool="example";
		CommonRedisUtils.set(pool, "example:name", "redis-tools");
		System.out.println("get: " + CommonRedisUtils.get(pool, "example:name"));
		CommonRedisUtils.incrBy(pool, "example:counter", 5);
		// On a fresh key incrBy leaves 5 and incr adds one, so this prints 6.
		System.out.println("counter: " + CommonRedisUtils.incr(pool, "example:counter"));

		CommonRedisUtils.rpush(pool, "example:list", "a", 2, 3.5);
		List<Object> list = CommonRedisUtils.getFullList(pool, "example:list");
		System.out.println("list: " + list);

		Map<String,Object> fields = new HashMap<String,Object>();
		fields.put("id", 42L);
		fields.put("name", "alice");
		CommonRedisUtils.hmset(pool, "example:hash", fields);
		CommonRedisUtils.hset(pool, "example:hash", "owner", "me");
		List<Object> values = CommonRedisUtils.hmget(pool, "example:hash", "id", "name", "owner");
		System.out.println("hash: " + values);

		// 默认lock连接池：jedis_pool_lock.properties in the jar
		System.out.println("lock: " + DistributedLockUtils.lock("example:lock", 3));
		// The lock taken on the line above is still held for its 3 seconds, so the second attempt
		// is expected to print false.
		System.out.println("lock again: " + DistributedLockUtils.lock("example:lock", 3));
		DistributedLockUtils.unlock("example:lock");

		System.out.println("removed: " + CommonRedisUtils.del(pool, "example:name", "example:counter", "example:list", "example:hash"));
	}
}
