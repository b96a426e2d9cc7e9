package com.dormefen.sdk.lib.net;

/**
 * user-center service responce listener, covering the success and failure
 * situations, serve self as the unified to deal with logic.
 * @param <T> specific response data
 */
public interface IResponseListener<T> {
	/**
	 * 新增异步请求成功的回调
	 * @param data
	 */
	public void onSucceed(T data);
	
	/**
	 * 新增异步请求失败回调
	 */
	public void onFailed();
}
