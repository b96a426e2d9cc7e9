package com.dormefen.sdk.lib.net.core;

import java.util.Map;

/**
 * The raw reply of one request: its body and its headers, the header names matched without case.
 */
public class NetworkResponse {
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this.data = data;
        this.headers = headers;
    }
}
