package com.dormefen.sdk.lib.net.core;

public class Response<T> {  
	
    /** callback interface, delivered parsed response. */ 
    public interface Listener<T> {  
        /** called when a response is received. */
        void onResponse(T response);  
    }  
  
    /** callback interface, delivered error response. */
    public interface ErrorListener {  
        /** callback method thats about to be called for a given error. */
        void onErrorResponse(VolleyError error);  
    }  
  
    /** returns a successful response containing the parsed result. */  
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {  
        return new Response<T>(result, cacheEntry);  
    }  
  
    /**  returns a failed response containing the given error. */  
    public static <T> Response<T> error(VolleyError error) {  
        return new Response<T>(error);  
    }  
  
    
    /** parsed response, or null in the case of error. */
    public final T result;  
  
    /** cache metadata for this response, or null in the case of error. */  
    public final Cache.Entry cacheEntry;  
  
    /** detailed error information, or null in the case of success. */  
    public final VolleyError error;  
  
    /** true if this response was a soft-expired one and a second one MAY be coming. */
    public boolean intermediate = false;  
  
    /** returns whether this response is considered successful. */
    public boolean isSuccess() {  
        // Only error is checked, so success(null, entry) still reports success. Callers must
        // null-check result themselves.
        return error == null;  
    }  
  
    /**
     * The constructors are private, so success and error are the only way to build a Response.
     * Exactly one path sets error, and the other always leaves it null.
     */
    private Response(T result, Cache.Entry cacheEntry) {  
        this.result = result;  
        this.cacheEntry = cacheEntry;  
        this.error = null;  
    }  
  
    private Response(VolleyError error) {  
        this.result = null;  
        this.cacheEntry = null;  
        this.error = error;  
    }
      
}
