/*
 * Unchecked exception with only a message; the Redis helpers throw it when a command fails.
 */
package com.lantenex.tools.redis.exception;

/**
 * Redis操作异常
 */
public class RedisException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RedisException(String message){
		super(message);
	}
}
