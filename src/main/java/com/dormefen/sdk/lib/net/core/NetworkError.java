/*
 * VolleyError subtype whose four constructors pass their arguments straight to VolleyError: none,
 * a cause, a cause with request code, or a response with request code.
 */
package com.dormefen.sdk.lib.net.core;

@SuppressWarnings("serial")
public class NetworkError extends VolleyError {
    public NetworkError() {
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }

    public NetworkError(Throwable reason,int requestCode) {
        super(reason,requestCode);
    }

    public NetworkError(NetworkResponse response,int requestCode) {
        super (response,requestCode);
    }
}
