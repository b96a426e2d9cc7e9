/*
 * VolleyError subtype with no own state; it forwards a response or cause with a request code, or
 * nothing, to VolleyError.
 */
package com.dormefen.sdk.lib.net.core;

@SuppressWarnings("serial")
public class ServerError extends VolleyError {
	public ServerError(NetworkResponse networkResponse, int requestCode) {
		super(networkResponse, requestCode);
	}

	public ServerError(Throwable reason, int requestCode) {
		super(reason, requestCode);
	}

	public ServerError() {
		super();
	}
}
