package com.alibaba.mobileim.gingko.mtop.lightservice.pojo;

/**
 * Pojo for Mtop api result data.
 *
 * @param <T> the data
 */
public class MTopResult<T> {
	
	/**
	 * 错误码
	 */
	public int code;
	/**
	 * 返回错误信息
	 */
	public String message;
	/**
	 * 返回的具体数据
	 */
	public T data;
	
	/**
	 * Only code 1 is success. Any other value, including 0, is a failure.
	 */
	public boolean isSuccess(){
	    return code == 1;
	}
}
