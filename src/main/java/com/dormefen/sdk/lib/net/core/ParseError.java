/*
 * VolleyError subtype that the request parsers here use to wrap the exception thrown when a body
 * can't be decoded.
 */
package com.dormefen.sdk.lib.net.core;

@SuppressWarnings("serial")
public class ParseError extends VolleyError {
	public ParseError() {
	}

	public ParseError(NetworkResponse response, int requestCode) {
		super(response, requestCode);
	}

	public ParseError(Throwable cause) {
		super(cause);
	}
}
