package com.qk.plugin.customservice.utils;

/** A message on EventBus' default bus with the result code that tells what it is. */
public class EventCenter<T> {
	private final T msg;
	private final int resultCode;

	public EventCenter(T msg, int resultCode) {
		this.msg = msg;
		this.resultCode = resultCode;
	}

	public T getMsg() {
		return msg;
	}

	public int getResultCode() {
		return resultCode;
	}
}
