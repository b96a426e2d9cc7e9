package com.dormefen.sdk.lib.repository.response;

/**
 * description:日志上报response
 */

public class PostLogResponse extends BaseResponse {
}
