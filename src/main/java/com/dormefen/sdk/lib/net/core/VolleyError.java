package com.dormefen.sdk.lib.net.core;

/**
 * Base of every network failure handed to a Response.ErrorListener. It carries the server's reply
 * when there was one, and the HTTP status or 0.
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;
    public final int requestCode;

    public VolleyError() {
        this((NetworkResponse) null, 0);
    }

    public VolleyError(Throwable cause) {
        this(cause, 0);
    }

    public VolleyError(Throwable cause, int requestCode) {
        super(cause);
        this.networkResponse = null;
        this.requestCode = requestCode;
    }

    public VolleyError(NetworkResponse response, int requestCode) {
        this.networkResponse = response;
        this.requestCode = requestCode;
    }
}
