package com.lantenex.tools.redis;

import java.io.Serializable;

import org.apache.commons.lang.SerializationUtils;

/**
 * 序列化工具类，使用Java序列化
 */
public class SerializeUtils {
	/**
	 * 序列化对象
	 * @param object 须实现Serializable
	 * @return byte[]
	 */
	public static byte[] serialize(Object object){
		// A non-Serializable object fails here with ClassCastException before any bytes are
		// written.
		return SerializationUtils.serialize((Serializable) object);
	}

	/**
	 * 反序列化对象; bytes not written by serialize throw an unchecked SerializationException.
	 * @param bytes
	 * @return Object
	 */
	public static Object deserialize(byte[] bytes){
		return SerializationUtils.deserialize(bytes);
	}
}
