package com.lantenex.tools.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 文件方式加载连接池配置：runs in a JVM of its own (surefire reuseForks=false)
 */
public class JedisPoolUtilsFileTest {

	@BeforeClass
	public static void fileMode(){
		// Set before the first pool lookup; this class runs in its own JVM so no earlier lookup
		// has happened.
		System.setProperty("redis.config.type", "file");
		System.setProperty("configDir", "src/test/resources/conf");
	}

	@Test
	public void poolComesFromConfigDir(){
		// jedis_pool_test.properties is only on the class path
		assertNull(JedisPoolUtils.getJedisPool("test"));
		String key="redis-tools-test:file";
		CommonRedisUtils.set("file", key, "v");
		assertEquals("v", CommonRedisUtils.get("file", key));
		CommonRedisUtils.del("file", key);
	}
}
