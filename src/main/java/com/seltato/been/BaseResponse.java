/*
 * Holds the status code Gson reads from a shop API reply; 0 means success.
 */
package com.seltato.been;

/**
 * 接口返回的公共部分，code为0表示成功
 */
public class BaseResponse {
	public int code;
}
