/*
 * Builds and caches one JedisPool per pool name, loading its settings from a properties file on
 * first request. getJedisPool reads the concurrent map, and only on a miss takes the class lock,
 * checks again, loads jedis_pool_<name>.properties from the classpath or from a directory, and
 * stores the new pool. The static block fixes the load mode once, from the redis.config.type
 * system property.
 */
package com.lantenex.tools.redis;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * 连接池工具类
 */
public class JedisPoolUtils {
	private final static Logger log = LoggerFactory.getLogger(JedisPoolUtils.class);
	
	/** pool默认最大的活动空闲连接数：20	 */
	private final static int DEFAULT_MAX_IDLE=20;
	/** pool默认最大活动连接数： 20	 */
	private final static int DEFAULT_MAX_TOTAL=20;
	/** 默认获取连接池的最大等待时间：10000毫秒*/
	private final static long DEFAULT_MAX_WAIT_MILLS=10000;//10s
	/** 默认的db*/
	private final static int DEFAULT_DB=0;
	/**	 redis客户端连接池。 key：pool name	 */
	private static Map<String,JedisPool> poolMap=new ConcurrentHashMap<String,JedisPool>();
	
	/**
	 * The static block below assigns this after its null initializer, since static initializers
	 * run in textual order; any non-empty value other than classpath, compared ignoring case,
	 * selects file loading.
	 */
	private static String configType=null;
	
	/**
	 * 获取jedis连接池
	 * @param poolName
	 * @return JedisPool
	 *
	 */
	public static JedisPool getJedisPool(String poolName){
		// The first read is unsynchronized, which the concurrent map allows; the lock below is taken
		// only when no pool is found.
		JedisPool pool=poolMap.get(poolName);
		if(pool==null){
			synchronized (JedisPoolUtils.class) {
				// Checked again under the lock so two threads that both missed do not each build a
				// pool for the same name.
				pool=poolMap.get(poolName);
				if(pool==null){//防止重复初始化
					try {
						Properties poolCfg=new Properties();
						if (configType.equalsIgnoreCase("classpath")) {
							log.info("使用类路径方式加载redis pool配置...[poolName=" + poolName + "]");
							// 获取连接池属性配置。
							try (InputStream in=JedisPool.class.getClassLoader().getResourceAsStream("jedis_pool_"+poolName+".properties")) {
								poolCfg.load(in);
							}
						} else {
							log.info("使用文件方式加载redis pool配置...[poolName=" + poolName + "]");
							// With configDir set to conf and pool name lock, the file read is
							// conf/jedis/jedis_pool_lock.properties.
							String configDir = System.getProperty("configDir");
							try (InputStream in=new FileInputStream(new File(configDir + File.separatorChar + "jedis" +
									File.separatorChar + "jedis_pool_" + poolName + ".properties"))) {
								poolCfg.load(in);
							}
						}
						//连接池配置
						JedisPoolConfig jpc=new JedisPoolConfig();
						
						String maxIdleStr=poolCfg.getProperty("redis.max.idle",null);	//最大保持的空闲连接数
						String maxTotalStr=poolCfg.getProperty("redis.max.total",null);	//最大活动连接数
						String maxWaitMillsStr=poolCfg.getProperty("redis.max.wait.mills",null);	//最大等待毫秒
						
						String host=poolCfg.getProperty("redis.host");
						// redis.host and redis.port have no default; a missing port makes parseInt
						// throw, so no pool is built.
						int port=Integer.parseInt(poolCfg.getProperty("redis.port"));
						String db=poolCfg.getProperty("redis.db",null);
						String password=poolCfg.getProperty("redis.password",null);
						
						int maxIdle=DEFAULT_MAX_IDLE;
						if(!StringUtils.isEmpty(maxIdleStr)){
							maxIdle=Integer.parseInt(maxIdleStr);
						}
						int maxTotal=DEFAULT_MAX_TOTAL;
						if(!StringUtils.isEmpty(maxTotalStr)){
							maxTotal=Integer.parseInt(maxTotalStr);
						}
						long maxWaitMills=DEFAULT_MAX_WAIT_MILLS;
						if(!StringUtils.isEmpty(maxWaitMillsStr)){
							maxWaitMills=Long.parseLong(maxWaitMillsStr);
						}
						int dbNum=DEFAULT_DB;
						if(!StringUtils.isEmpty(db)){
							dbNum=Integer.parseInt(db);
						}
						jpc.setMaxIdle(maxIdle);
						jpc.setMaxTotal(maxTotal);
						jpc.setMaxWaitMillis(maxWaitMills);

						// maxWaitMills serves both as the borrow wait and as the connection
						// timeout in milliseconds, so redis.max.wait.mills=5000 sets both to 5000.
						pool=new JedisPool(jpc, host, port,(int) maxWaitMills,password, dbNum);
						poolMap.put(poolName, pool);
					} catch (Exception e) {
						// After a failure nothing is cached and null is returned, so the next call
						// for this name tries to load again.
						log.error("找不到redis pool配置，无法初始化redis pool![poolName="+poolName+"]\nMessage:"+e.getMessage(),e);
					}
				}
			}
		}
		return pool;
	}

	static {
		/**
		 * 读取系统变量 redis.config.type 设置的配置文件的加载方式,如果为空将从classpath来加载,否则从文件方式来加载
		 */
		if (configType == null) {
			String type = System.getProperty("redis.config.type");
			if (StringUtils.isNotEmpty(type)) {
				configType = type;
			} else {
				configType = "classpath";
			}
		}
	}
}
