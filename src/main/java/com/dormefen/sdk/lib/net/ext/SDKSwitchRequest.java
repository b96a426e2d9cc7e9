/*
 * Asks a fixed log endpoint for a switch state, keyed by type and game id, and decodes the reply
 * as a LogSwitchResponse. The builder fills a HashMap that build() passes by reference into the
 * request, and buildParams() returns it. Parsing only tries Gson: any exception is printed, and
 * the method then returns null instead of an error response.
 */
package com.dormefen.sdk.lib.net.ext;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.LogSwitchResponse;

import java.util.HashMap;
import java.util.Map;

public class SDKSwitchRequest extends BaseLogRequest<LogSwitchResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Same map object the builder filled; null when the request was constructed without params.
     */
    private Map<String, String> mParams;

    public SDKSwitchRequest(int method, Response.Listener<LogSwitchResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, "https://gnaf.gamevendor.example/debuglog/sdk/Checkpart.html", listener, errorListener);
    }

    public SDKSwitchRequest(int method, Map<String, String> params, Response.Listener<LogSwitchResponse> listener,
                            Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<LogSwitchResponse> parseNetworkResponse(NetworkResponse response) {
        Response<LogSwitchResponse> result;
        // Unlike the other requests here, there is no fallback reading of "c" and "m" in this
        // method.
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            LogSwitchResponse switchResponse = new Gson().fromJson(jsonString, LogSwitchResponse.class);
            result = Response.success(switchResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // The stack trace is printed, and the result is set to null, so no ParseError is
            // produced for the error listener in this method.
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public static class Builder {
        private int mMethod;
        private Response.Listener<LogSwitchResponse> mListener;
        private Response.ErrorListener mErrorListener;
        private Map<String, String> mParams = new HashMap<>();

        public Builder setRequestMethod(int method) {
            this.mMethod = method;
            return this;
        }

        /**
         * Setting the same key again replaces its value; keys never set are left out of the map.
         */
        public Builder setType(String type) {
            mParams.put("type", type);
            return this;
        }

        public Builder setGameId(String gameid) {
            mParams.put("gameid", gameid);
            return this;
        }

        public Builder setListener(Response.Listener<LogSwitchResponse> listener) {
            // A null listener is ignored and does not clear one set earlier.
            if (listener != null) {
                this.mListener = listener;
            }
            return this;
        }

        public Builder setErrorListener(Response.ErrorListener errorListener) {
            if (errorListener != null)
                this.mErrorListener = errorListener;
            return this;
        }

        public SDKSwitchRequest build() {
            // mMethod defaults to 0 unless setRequestMethod was called.
            return new SDKSwitchRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
