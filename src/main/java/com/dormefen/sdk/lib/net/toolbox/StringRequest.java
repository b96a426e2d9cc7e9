/*
 * Decodes the reply body with the charset named in Content-Type, or utf-8 when none is named. It
 * wraps the text and headers as a successful Response, which the delivery later passes to the
 * listener.
 */
package com.dormefen.sdk.lib.net.toolbox;

import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Request;
import com.dormefen.sdk.lib.net.core.Response;

import java.io.UnsupportedEncodingException;

/**
 * A request whose reply body is handed on as a String.
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // For example, "text/html; charset=GBK" is decoded as GBK. An unknown charset name
            // throws UnsupportedEncodingException and yields a ParseError.
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // Unlike the error listener, mListener is not null-checked.
        mListener.onResponse(response);
    }
}
