/*
 * ServerError subtype with no state of its own; its three constructors pass their arguments
 * unchanged to ServerError.
 */
package com.dormefen.sdk.lib.net.core;

@SuppressWarnings("serial")
public class ClientError extends ServerError {
	public ClientError(NetworkResponse networkResponse, int requestCode) {
		super(networkResponse, requestCode);
	}

	public ClientError(Throwable reason, int requestCode) {
		super(reason, requestCode);
	}

	public ClientError() {
		super();
	}
}
