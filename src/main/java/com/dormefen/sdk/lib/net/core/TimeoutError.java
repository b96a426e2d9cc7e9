/*
 * VolleyError subtype whose only constructor forwards a cause.
 */
package com.dormefen.sdk.lib.net.core;

public class TimeoutError extends VolleyError {
    public TimeoutError(Throwable reason) {
        super(reason);
    }
}
