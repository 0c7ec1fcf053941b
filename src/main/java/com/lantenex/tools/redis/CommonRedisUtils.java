/*
 * Wraps Redis commands as static methods that each borrow a Jedis connection from the pool named
 * by poolName, run one command and close the connection in finally. Strings and counters go
 * through the string commands as they are. List and hash values are serialized by SerializeUtils
 * into bytes on the way in and deserialized on the way out, and their keys and field names become
 * bytes through String.getBytes. A failure while the connection is held is logged and rethrown as
 * a RedisException.
 */
package com.lantenex.tools.redis;

import com.lantenex.tools.redis.exception.RedisException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 通用Redis工具类
 * @Description: [get/mget, set/mset, 等等]
 * 
 */
public class CommonRedisUtils {
	private final static Logger log = LoggerFactory.getLogger(CommonRedisUtils.class);
	
	/**
	 * KEYS[key]是否存在
	 * @param key
	 * @return
	 */
	public static boolean exists(String poolName,String key){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		// getResource blocks when every connection of the pool is out, for up to the pool's
		// configured wait, which is 10000 ms by default.
		Jedis client=pool.getResource();
		try {
			return client.exists(key);
		}catch (Exception e) {
			log.error("Jedis exists throw exception."+e.getMessage(),e);
			// The new RedisException does not carry e as its cause, so the original stack trace
			// survives only in the log line above.
			throw new RedisException("Jedis exists throw exception");
		}finally{
			// Closing the client in finally hands it back, or drops it when its connection broke, so
			// the pool neither drains when a command throws nor gives a dead connection out again;
			// with the default limit of 20 connections, 20 leaked clients would block every later
			// caller.
			client.close();
		}
	}

	/**
	 * 批量设置keys[value，value]
	 * @param kv
	 */
	public static void mset(String poolName,String... kv){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try {
			// kv alternates keys and values, so mset(p,"a","1","b","2") sets a to 1 and b to 2 in
			// one atomic command; an odd count makes Redis reply with an error, which arrives here
			// as a RedisException.
			client.mset(kv);
		}catch (Exception e) {
			log.error("Jedis mset throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis mset throw exception");
		}finally{
			client.close();
		}
	}

	/**
	 * 通过key设置value
	 * @Description: 字符串（String）
	 * @param poolName：jedis pool name
	 * @param key：你向redis中放入的key，可通过该key获取对应的值
	 * @param value：redis中对应key的值
	 * 
	 */
	public static void set(String poolName,String key,String value){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			client.set(key, value);
		}catch (Exception e) {
			log.error("Jedis set throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis set throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 通过key获取value
	 * [字符串（String）]
	 * @param poolName
	 * @param key
	 * @return
	 */
	public static String get(String poolName,String key){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// Redis answers a missing key with a null reply, so this returns null rather than
			// throwing.
			return client.get(key);
		}catch (Exception e) {
			log.error("Jedis get throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis get throw exception");
		}finally{
			client.close();
		}
	}

	/**
	 * 批量获取
	 * @param poolName
	 * @param keys	键数组
	 * @return
	 */
	public static List<String> mget(String poolName,String... keys){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// The result has the same length and order as keys, with null where a key is missing;
			// keys a and b with only b holding "2" give [null, "2"].
			return client.mget(keys);
		}catch (Exception e) {
			log.error("Jedis mget throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis mget throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 通过keys[key]删除字符串数据
	 * @param poolName
	 * @param keys
	 */
	public static long del(String poolName,String... keys){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// The count covers only keys that existed and were removed; names that did not exist
			// add nothing.
			return client.del(keys);
		}catch (Exception e) {
			log.error("Jedis del throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis del throw exception");
		}finally{
			client.close();
		}
	}
	
	
	/**
	 * 自增
	 *
	 */
	public static long incr(String poolName,String key){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// INCR treats a missing key as 0, so the first call returns 1; a value that is not an
			// integer string makes Redis reply with an error.
			return client.incr(key);
		}catch (Exception e){
			log.error("Jedis incr throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis incr throw exception");
		}finally{
			client.close();
		}
	}

	/**
	 * 自减
	 *
	 */
	public static long decr(String poolName,String key){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// A missing key starts at 0, so the first decr returns -1.
			return client.decr(key);
		}catch (Exception e){
			log.error("Jedis decr throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis decr throw exception");
		}finally{
			client.close();
		}
	}

	public static long incrBy(String poolName,String key,long amount){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// A negative amount subtracts; on an absent key incrBy(p,"k",5) returns 5.
			return client.incrBy(key, amount);
		}catch (Exception e){
			log.error("Jedis incrBy throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis incrBy throw exception");
		}finally{
			client.close();
		}
	}

	public static long decrBy(String poolName,String key,long amount){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// With k holding "10", decrBy(p,"k",3) stores and returns 7.
			return client.decrBy(key, amount);
		}catch (Exception e){
			log.error("Jedis decrBy throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis decrBy throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 设置key的生命周期
	 *
	 * @Description: [超过该周期，该key值对应的值会被删除]
	 * 
	 * @param key:redis中的key
	 * @param seconds：缓存的精确时间（单位：秒）
	 *
	 */
	public static void expire(String poolName,String key,int seconds){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// The reply is ignored, so callers cannot tell whether the key existed; a seconds
			// value of zero or less makes Redis delete the key at once.
			client.expire(key, seconds);
		}catch (Exception e){
			log.error("Jedis expire throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis expire throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 添加元素到列表头部
	 * @Description: 列表（List）
	 * @param poolName
	 * @param listName
	 * @param values	列表数组
	 *
	 */
	public static <T> void lpush(String poolName,String listName,T... values){
		// Null or empty input returns before any serialization or connection is taken.
		if(values==null || values.length<=0){
			return;
		}
		// Every element must be Serializable; a non-serializable one fails in serialize, outside
		// the try, and is not turned into a RedisException.
		byte[][] byteArray=new byte[values.length][];
		for(int i=0;i<values.length;i++){
			byteArray[i]=SerializeUtils.serialize(values[i]);
		}
		
		// All values are serialized before a connection is borrowed, so serialization time is not
		// spent holding a pooled connection.
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// LPUSH inserts the arguments one after another at the head, so lpush(p,"L",a,b,c)
			// leaves the list ordered c, b, a.
			client.lpush(listName.getBytes(), byteArray);
		}catch (Exception e) {
			log.error("Jedis lpush throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis lpush throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 从列表尾部添加元素
	 * @param poolName
	 * @param listName
	 * @param values：列表数组
	 *
	 */
	public static <T> void rpush(String poolName,String listName,T... values){
		if(values==null || values.length<=0){
			return;
		}
		byte[][] byteArray=new byte[values.length][];
		for(int i=0;i<values.length;i++){
			byteArray[i]=SerializeUtils.serialize(values[i]);
		}
		
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// RPUSH keeps argument order at the tail; the new length it returns is only logged at
			// debug level.
			Long len=client.rpush(listName.getBytes(), byteArray);
			log.debug("RedisList["+listName+"],length="+len);
		}catch (Exception e) {
			log.error("Jedis rpush throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis rpush throw exception");
		}finally{
			client.close();
		}
	}
	
	public static <T> void rpushForList(String poolName,String listName,List<T> valueList){
		if(valueList!=null && valueList.size()>0){
			// toArray yields an Object[] that is passed as the varargs array itself, so each list
			// element becomes its own Redis entry rather than the whole list becoming one.
			rpush(poolName,listName,valueList.toArray());
		}
	}
	
	/**
	 * [从列表中获取指定返回的元素]
	 * startIndex和endIndex从0开始。i.e., <code>startIndex</code>=0, <code>endIndex</code>=1 返回两个元素
	 * @param poolName
	 * @param listName
	 * @param startIndex(inclusive)
	 * @param endIndex(inclusive)
	 * @return
	 */
	public static <T> List<T> lrange(String poolName,String listName,int startIndex,int endIndex){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			List<T> list=new ArrayList<T>();
			// Both indexes are inclusive and negative values count from the end, so 0 and -1
			// return the whole list; a range past the end gives an empty list.
			List<byte[]> byteList=client.lrange(listName.getBytes(), startIndex, endIndex);
			if(byteList!=null && byteList.size()>0){
				Iterator<byte[]> iter=byteList.iterator();
				while(iter.hasNext()){
					byte[] b=iter.next();
					// The cast to T is unchecked because of erasure, so a wrong T fails with
					// ClassCastException where the caller uses the element, not here.
					T o=(T) SerializeUtils.deserialize(b);
					list.add(o);
				}
			}
			// A missing key yields an empty list here, unlike getFullList, which returns null.
			return list;
		}catch (Exception e) {
			log.error("Jedis lrange throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis lrange throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 返回列表的长度
	 * @param poolName：redis连接池名称
	 * @param listName：redis列表key
	 * @return：列表的长度
	 *
	 */
	public static int llen(String poolName,String listName){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			Long len=client.llen(listName.getBytes());
			if(len==null){
				return 0;
			}
			// intValue keeps only the low 32 bits, so a length above Integer.MAX_VALUE would come
			// back wrapped.
			return len.intValue();
		}catch(Exception e) {
			log.error("Jedis llen throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis llen throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 获取并移除列表的头部第一个元素
	 * @param poolName
	 * @param listName
	 * @return
	 *
	 */
	public static <T> T lpop(String poolName,String listName){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// LPOP returns null for an empty or missing list, so this method then returns null
			// without deserializing.
			byte[] value=client.lpop(listName.getBytes());
			T o=null;
			if(value!=null){
				o=(T) SerializeUtils.deserialize(value);
			}
			return o;
		}catch (Exception e) {
			log.error("Jedis lpop throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis lpop throw exception");
		}finally{
			client.close();
		}
	}
	
	public static void ltrim(String poolName,String listName,int startIndex,int endIndex){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// Trim an existing list so that it will contain only the specified range of elements specified 修剪列表
			String status=client.ltrim(listName.getBytes(), startIndex, endIndex);
			log.debug("RedisList["+listName+"],ltrim status="+status);
		}catch (Exception e) {
			log.error("Jedis ltrim throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis ltrim throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 返回全部列表元素
	 * @param poolName
	 * @param listName
	 * @return
	 */
	public static <T> List<T> getFullList(String poolName,String listName){
		// llen and lrange each borrow their own connection, so the list can change between the two
		// calls; with a length of 5 the range read is 0 to 4, and later pushes are left out.
		int len=llen(poolName,listName);
		if(len<=0){
			// A missing or empty list gives null, not an empty list.
			return null;
		}
		return lrange(poolName,listName,0,len-1);
	}
	
	/**
	 * 散列(Hash)
	 *
	 * @Description: [给散列表中的一个特定键设置特定值]
	 * 
	 * @param hashName：散列表的名称
	 * @param key：散列中的键
	 * @param value：散列中的键对应的值
	 *
	 */
	public static <T> void hset(String poolName,String hashName,String key,T value){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// Unlike lpush, serialization runs inside the try, so its failure is rethrown as a
			// RedisException.
			byte[] b=SerializeUtils.serialize(value);
			// HSET replies 1 when the field is new and 0 when an existing field was overwritten,
			// which the debug line logs as NEW_KEY.
			Long ret=client.hset(hashName.getBytes(), key.getBytes(), b);
			log.debug("RedisHashset["+hashName+"], NEW_KEY="+ret);
		}catch (Exception e) {
			log.error("Jedis hset throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis hset throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 给散列赋值
	 *
	 * @Description: [给指定的一组键设置值]
	 * 
	 * @param hashName：散列表的名称
	 * @param values：散列中一组键对应的一组值
	 *
	 */
	public static <T> void hmset(String poolName,String hashName,Map<String,T> values){
		// Only null returns early; an empty map is still sent to Redis.
		if(values==null){
			return;
		}
		// byte[] keys use identity hashing, so no two entries merge; each comes from a distinct
		// key of the source map.
		Map<byte[],byte[]> valueMap=new HashMap<byte[],byte[]>();
		Iterator<String> iter=values.keySet().iterator();
		while(iter.hasNext()){
			String key=iter.next();
			T value=values.get(key);
			byte[] bs=SerializeUtils.serialize(value);
			valueMap.put(key.getBytes(), bs);
		}
		
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			client.hmset(hashName.getBytes(),valueMap);
		}catch (Exception e) {
			log.error("Jedis hmset throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis hmset throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 从散列表中获取指定键对应的值
	 * @param hashName
	 * @param key
	 * @return
	 */
	public static <T> T hget(String poolName,String hashName,String key){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			byte[] value=client.hget(hashName.getBytes(),key.getBytes());
			T o=null;
			if(value!=null){
				o=(T) SerializeUtils.deserialize(value);
			}
			return o;
		}catch (Exception e) {
			log.error("Jedis hget throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis hget throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 从散列表中获得一票数据
	 * @param hashName
	 * @param keys
	 * @return
	 */
	public static <T> List<T> hmget(String poolName,String hashName,String... keys){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			byte[][] byteArray=new byte[keys.length][];
			for(int i=0;i<keys.length;i++){
				byteArray[i]=keys[i].getBytes();
			}
			// The reply is aligned with the requested fields, so the loop below keeps a null in
			// the place of each absent field.
			List<byte[]> valueBytes=client.hmget(hashName.getBytes(), byteArray);
			List<T> ret=new ArrayList<T>();
			for(byte[] value:valueBytes){
				if(value==null){
					ret.add(null);
					continue;
				}
				T o=(T) SerializeUtils.deserialize(value);
				ret.add(o);
			}
			return ret;
		}catch (Exception e) {
			log.error("Jedis hmget throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis hmget throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 获得hash表中数据的条数
	 * @param hashName
	 * @return
	 */
	public static long hlen(String poolName,String hashName){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			// The byte[] key, as hset and hmset write it.
			Long ret=client.hlen(hashName.getBytes());
			if(ret==null){
				return 0;
			}
			return ret;
		}catch (Exception e) {
			log.error("Jedis hlen throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis hlen throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 移除 hash表中的元素
	 * @param hashName
	 * @return 返回移除的总数
	 */
	public static long hdel(String poolName,String hashName,String... keys){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			byte[][] byteArray=new byte[keys.length][];
			for(int i=0;i<keys.length;i++){
				byteArray[i]=keys[i].getBytes();
			}
			// Only fields that existed are counted; naming an absent field adds nothing.
			Long ret=client.hdel(hashName.getBytes(), byteArray);
			if(ret==null){
				return 0;
			}
			return ret;
		}catch (Exception e) {
			log.error("Jedis hdel throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis hdel throw exception");
		}finally{
			client.close();
		}
	}
	
	
	/**
	 * hvals( @param hashName)
	 * 返回 hash 表中所有的值（value）
	 * @param hashName
	 * @return
	 */
	public static <T> List<T> hvals(String poolName,String hashName){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			List<byte[]> byteList=client.hvals(hashName.getBytes());
			// Only a null reply gives null; a hash with no fields gives an empty list here, unlike
			// hkeys.
			if(byteList==null){
				return null;
			}
			List<T> ret=new ArrayList<T>();
			for(byte[] b:byteList){
				T o=(T) SerializeUtils.deserialize(b);
				ret.add(o);
			}
			return ret;
		}catch (Exception e) {
			log.error("Jedis hvals throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis hvals throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * hkeys( @param hashName)
	 * 返回 hash 表中的所有键
	 * @param hashName
	 * @return
	 */
	public static List<String> hkeys(String poolName,String hashName){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try{
			Set<byte[]> keys=client.hkeys(hashName.getBytes());
			// No fields gives null; otherwise the list follows the set's iteration order, which
			// need not match insertion order.
			if(keys==null||keys.size()<=0){
				return null;
			}
			List<String> ret=new ArrayList<String>();
			for(byte[] key:keys){
				// new String decodes with the platform default charset, the same one getBytes used
				// when the fields were written.
				ret.add(new String(key));
			}
			return ret;
		}catch (Exception e) {
			log.error("Jedis hkeys throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis hkeys throw exception");
		}finally{
			client.close();
		}
	}
	
	/**
	 * 根据pattern返回所有的key
	 * @param poolName
	 * @param pattern
	 * @return
	 */
	public static List<String> getKeys(String poolName,String pattern){
		JedisPool pool=JedisPoolUtils.getJedisPool(poolName);
		Jedis client=pool.getResource();
		try {
			// KEYS matches a glob such as "user:*" against every key of the selected database in
			// one command; no match gives null below.
			Set<String> keys=client.keys(pattern);
			if(keys==null||keys.size()<=0){
				return null;
			}
			List<String> ret=new ArrayList<String>();
			ret.addAll(keys);
			return ret;
		} catch (Exception e) {
			log.error("Jedis keys throw exception."+e.getMessage(),e);
			throw new RedisException("Jedis keys throw exception");
		} finally{
			client.close();
		}
	}
}
