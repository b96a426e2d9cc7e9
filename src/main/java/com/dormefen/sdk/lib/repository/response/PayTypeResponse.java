package com.dormefen.sdk.lib.repository.response;

/**
 * description:支付方式response
 */

public class PayTypeResponse extends BaseResponse {
}
