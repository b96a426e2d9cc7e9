/*
 * Single-method contract: perform a request and return its NetworkResponse, or throw VolleyError.
 */
package com.dormefen.sdk.lib.net.core;

public interface Network {
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
