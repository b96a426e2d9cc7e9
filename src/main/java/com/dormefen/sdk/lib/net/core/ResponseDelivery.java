package com.dormefen.sdk.lib.net.core;

/**
 * deliver the processing results to the caller .
 */
public interface ResponseDelivery {
    /** parse  to process intermediate response and deliver the processed response. */  
    public void postResponse(Request<?> request, Response<?> response);  
  
    /** parsing a response to process intermediate, delivered to the runnable. */
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);  
  
    /** distribution of error status . */
    public void postError(Request<?> request, VolleyError error);  
}
