/*
 * Sends a request carrying a phone number and verification code with device, address and token
 * fields, and reads the reply as a LoginResponse. Builder stores each value in a HashMap under a
 * fixed key. build() passes the map, method and listeners to the four-argument constructor, which
 * runs the three-argument one to set the endpoint and then keeps the map for buildParams().
 * parseNetworkResponse parses the decoded body with Gson; when that throws on non-empty text, it
 * builds a LoginResponse from the "c" and "m" fields only.
 */
package com.dormefen.sdk.lib.net.ext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.LoginResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneRequest extends BaseRequest<LoginResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Null unless the four-argument constructor set it; holds the builder's map itself.
     */
    private Map<String, String> mParams;


    public BindPhoneRequest(int method, Response.Listener<LoginResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, "https://sdk.example/sdk2/bindXy/changeUserPhonenumber", listener, errorListener);
    }

    public BindPhoneRequest(int method, Map<String, String> params,
                            Response.Listener<LoginResponse> listener,
                            Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<LoginResponse> parseNetworkResponse(NetworkResponse response) {
        // Stays "" when the charset lookup or decoding throws, which the catch block treats as
        // unrecoverable.
        String jsonLoginString = "";
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));

            jsonLoginString = jsonString;
            return Response
                    .success(new Gson().fromJson(jsonString, LoginResponse.class),
                            HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Trace: text that decodes to {"c":2,"m":"bad"} together with content that makes Gson
            // throw skips this branch and returns a LoginResponse with c 2 and m "bad".
            if (TextUtils.isEmpty(jsonLoginString)) {
                return Response.error(new ParseError(e));
            } else {
                // Fall back to reading only the code and message fields
                LoginResponse temp = new LoginResponse();
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonLoginString);
                    temp.setC(json.getInt("c"));
                    temp.setM(json.getString("m"));
                } catch (JSONException e2) {
                    // Uses e, not e2, so the reported cause is the Gson failure.
                    return Response.error(new ParseError(e));
                }
                // Other LoginResponse fields keep the values the no-argument constructor leaves.
                return Response.success(temp, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
    }

    public static class Builder {
        private int mMethod;
        private Map<String, String> mParams;
        private Response.Listener<LoginResponse> mListener;
        private Response.ErrorListener mErrorListener;

        public Builder() {
            // One map per builder; a repeated setter overwrites the earlier value under the same
            // key.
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

        public Builder setPhone(String phone) {
            mParams.put("phone", phone);
            return this;
        }

        public Builder setCode(String code) {
            mParams.put("vcode", code);
            return this;
        }

        public Builder setToken(String token) {
            mParams.put("token", token);
            return this;
        }

        /**
         * 处理成功返回结果
         */
        public Builder setListener(Response.Listener<LoginResponse> listener) {
            if (listener != null) {
                mListener = listener;
            }
            return this;
        }

        /**
         * 处理请求失败错误
         */
        public Builder setErrorListener(Response.ErrorListener errorListener) {
            // A null argument leaves the previous error listener in place; build() passes null if
            // none was set.
            if (errorListener != null) {
                mErrorListener = errorListener;
            }
            return this;
        }

        public BindPhoneRequest build() {
            // mMethod is 0 when setRequestMethod was not called.
            return new BindPhoneRequest(mMethod, mParams, mListener, mErrorListener);
        }

    }

}
