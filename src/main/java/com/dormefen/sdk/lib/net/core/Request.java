/*
 * One backend call: it holds the method, the URL and the error listener. BasicNetwork reads
 * getMethod, getUrl, getBody and getBodyContentType to send it. RequestQueue calls
 * parseNetworkResponse on a worker thread, and the delivery then calls deliverResponse or
 * deliverError.
 */
package com.dormefen.sdk.lib.net.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One call to the backend. A POST sends getParams() form-url-encoded; the subclass turns the reply
 * into its response type and hands it to its listener.
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private static final String PARAMS_ENCODING = "UTF-8";

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Subclasses override this to supply form fields; the default null means a POST goes out with
     * no body.
     */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + PARAMS_ENCODING;
    }

    /** The form-url-encoded parameters, or null when there are none. */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // An empty map is treated like null, so no Content-Type is set and nothing is written.
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Puts the separator before every pair except the first. For example, a=1 and b="x
                // y" give "a=1&b=x+y", because URLEncoder writes a space as '+'. Pair order
                // follows the map's iteration.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), PARAMS_ENCODING)).append('=');
                // A null value still yields "key=" with nothing after it.
                if (entry.getValue() != null) {
                    body.append(URLEncoder.encode(entry.getValue(), PARAMS_ENCODING));
                }
            }
            return body.toString().getBytes(PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset that Java always supports, so this only wraps a checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        // With no error listener, the failure is dropped.
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
