/*
 * NetworkError subtype adding no state; it forwards no arguments, a cause, or a cause with request
 * code, but has no response constructor.
 */
package com.dormefen.sdk.lib.net.core;

@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }

    public NoConnectionError(Throwable reason,int requestCode) {
        super(reason,requestCode);
    }
}
