package com.dormefen.sdk.lib.net.core;

/**
 * Thrown while a request builds its parameters, when they cannot be had.
 */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
    }
}
