/*
 * Sends a request carrying a name and an idc value along with device, address and token fields,
 * and converts the reply into a BaseResponse. Builder setters put each value into one HashMap
 * under a fixed key. build() passes that map with the method and listeners to the four-argument
 * constructor, which delegates to the three-argument one for the fixed endpoint and then stores
 * the map. BaseRequest reads it back through buildParams(), and parseNetworkResponse parses the
 * body with Gson; when that throws on non-empty text, it builds a response holding only "c" and
 * "m".
 */
package com.dormefen.sdk.lib.net.ext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindIDRequest extends BaseRequest<BaseResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Shared with the Builder that built this request, because the map reference is stored without
     * copying.
     */
    private Map<String, String> mParams;

    public BindIDRequest(int method, Response.Listener<BaseResponse> listener,
                         Response.ErrorListener errorListener) {
        super(method, "https://sdk.example/sdk2/bindcard", listener, errorListener);
    }

    public BindIDRequest(int method, Map<String, String> params,
                         Response.Listener<BaseResponse> listener,
                         Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<BaseResponse> parseNetworkResponse(NetworkResponse response) {
        // Remains "" if new String or parseCharset throws, which sends the catch block straight to
        // a ParseError.
        String jsonLoginString = "";
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));

            jsonLoginString = jsonString;
            return Response
                    .success(new Gson().fromJson(jsonString, BaseResponse.class),
                            HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // For example, a body that decodes to {"c":0 with a missing closing brace fails Gson
            // and is non-empty, so it reaches the JSONObject retry, which also fails and yields a
            // ParseError.
            if (TextUtils.isEmpty(jsonLoginString)) {
                return Response.error(new ParseError(e));
            } else {
                // Fall back to reading only the code and message fields
                BaseResponse temp = new BaseResponse();
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonLoginString);
                    temp.setC(json.getInt("c"));
                    temp.setM(json.getString("m"));
                } catch (JSONException e2) {
                    return Response.error(new ParseError(e));
                }
                // Only code and message are filled; other BaseResponse fields keep what its
                // no-argument constructor sets.
                return Response.success(temp, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
    }

    public static class Builder {
        private int mMethod;
        private Map<String, String> mParams;
        private Response.Listener<BaseResponse> mListener;
        private Response.ErrorListener mErrorListener;

        public Builder() {
            // A HashMap, so calling a setter twice keeps the last value, and null values are
            // stored as given.
            mParams = new HashMap<>();
        }

        public Builder setRequestMethod(int mode) {
            mMethod = mode;
            return this;
        }

        public Builder setImei(String andimei) {
            mParams.put("andimei", andimei);
            return this;
        }

        public Builder setAndroidId(String androidId) {
            mParams.put("androidid", androidId);
            return this;
        }

        public Builder setIP(String IP) {
            mParams.put("clientip", IP);
            return this;
        }

        public Builder setName(String name) {
            mParams.put("name", name);
            return this;
        }

        public Builder setIdc(String idc) {
            mParams.put("idc", idc);
            return this;
        }

        public Builder setToken(String token) {
            mParams.put("token", token);
            return this;
        }

        /**
         * 处理成功返回结果
         */
        public Builder setListener(Response.Listener<BaseResponse> listener) {
            if (listener != null) {
                mListener = listener;
            }
            return this;
        }

        /**
         * 处理请求失败错误
         */
        public Builder setErrorListener(Response.ErrorListener errorListener) {
            // Ignores null so an earlier error listener is not cleared; build() passes null when
            // none was ever set.
            if (errorListener != null) {
                mErrorListener = errorListener;
            }
            return this;
        }

        public BindIDRequest build() {
            return new BindIDRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }

}
