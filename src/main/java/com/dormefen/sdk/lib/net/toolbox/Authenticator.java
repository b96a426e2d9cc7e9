package com.dormefen.sdk.lib.net.toolbox;

import com.dormefen.sdk.lib.net.core.AuthFailureError;

/**
 * An interface for retrieving auth tokens.
 */
public interface Authenticator {
    /**
     * Synchronously retrieves an authentication token.
     *
     * @throws AuthFailureError If authentication did not succeed
     */
    String getAuthToken() throws AuthFailureError;

    /**
     * Invalidates the provided auth token.
     *
     * @param authToken The auth token to invalidate
     */
    void invalidateAuthToken(String authToken);
}
