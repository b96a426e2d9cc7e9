package com.dormefen.sdk.lib.net.core;

/**
 * retry signals that no attempts remain by throwing, not by a return value.
 */
public interface RetryPolicy {  
  
    /** get the timeout for the current request. */
    public int getCurrentTimeout();  
  
    /** get the current number of retries. */ 
    public int getCurrentRetryCount();  
  
    /** prepare the request for a retry, throwing the error when no retry is possible. */ 
    public void retry(VolleyError error) throws VolleyError;  
}
