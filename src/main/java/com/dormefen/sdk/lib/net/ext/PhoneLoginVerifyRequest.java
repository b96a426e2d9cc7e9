/*
 * Posts a phone number with a verification code and device fields to a fixed endpoint and parses
 * the reply into a LoginResponse. The builder fills a HashMap that build() passes straight into
 * the request, and buildParams() returns it unchanged. Parsing decodes the body with the header
 * charset, maps it with Gson, and on any exception retries with a plain JSONObject that reads only
 * "c" and "m". If that retry also fails, an error response is returned.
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

public class PhoneLoginVerifyRequest extends BaseRequest<LoginResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Shares the builder's map instance; null when the request was made without params, and
     * buildParams then returns null.
     */
    private Map<String, String> mParams;

    public PhoneLoginVerifyRequest(int method, Response.Listener<LoginResponse> listener,
                                   Response.ErrorListener errorListener) {
        super(method, "https://sdk2.gamevendor.example/sdk2/oldPhoneUpdate", listener, errorListener);
    }

    public PhoneLoginVerifyRequest(int method, Map<String, String> params, Response.Listener<LoginResponse> listener,
                                   Response.ErrorListener errorListener) {
        // Chains to the three-argument constructor so the endpoint and listeners are set before
        // the map is stored.
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<LoginResponse> parseNetworkResponse(NetworkResponse response) {
        Response<LoginResponse> result;
        String str = "";
        try {
            str = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            LoginResponse loginResponse = new Gson().fromJson(str, LoginResponse.class);
            result = Response.success(loginResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // str is still empty only when decoding itself threw, so there is no text for the
            // JSONObject retry.
            if (TextUtils.isEmpty(str)) {
                result = Response.error(new ParseError(e));
            } else {
                // Only c and m are filled here, so every other LoginResponse field keeps its
                // default even though the result is reported as a success.
                LoginResponse loginResponse = new LoginResponse();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    loginResponse.setC(jsonObject.getInt("c"));
                    loginResponse.setM(jsonObject.getString("m"));
                } catch (JSONException ex) {
                    // Wraps the original Gson or decoding exception e, so the error shows why the
                    // full mapping failed.
                    return Response.error(new ParseError(e));
                }
                result = Response.success(loginResponse, HttpHeaderParser.parseCacheHeaders(response));
            }
        }

        return result;
    }

    public static class PhoneLoginBuilder {
        private int mMethod;
        private Response.Listener<LoginResponse> mListener;
        private Response.ErrorListener mErrorListener;
        /**
         * Field setters overwrite on a repeated key; keys that are never set are absent, not
         * empty.
         */
        private Map<String, String> mParams = new HashMap<>();

        public PhoneLoginBuilder setRequestMethod(int method) {
            this.mMethod = method;
            return this;
        }

        /**
         * 设置 IMEI
         */
        public PhoneLoginBuilder setImei(String andimei) {
            mParams.put("andimei", andimei);
            return this;
        }

        /**
         * 设置 AndroidId
         */
        public PhoneLoginBuilder setAndroidId(String androidid) {
            mParams.put("androidid", androidid);
            return this;
        }

        /**
         * 设置 IP
         */
        public PhoneLoginBuilder setIP(String clientip) {
            mParams.put("clientip", clientip);
            return this;
        }

        /**
         * 设置 手机号
         */
        public PhoneLoginBuilder setPhone(String phone) {
            mParams.put("phone", phone);
            return this;
        }

        /**
         * 设置 验证码
         */
        public PhoneLoginBuilder setVcode(String vcode) {
            // The code is stored exactly as given, with no encryption and no timestamp field.
            mParams.put("vcode", vcode);
            return this;
        }

        public PhoneLoginBuilder setListener(Response.Listener<LoginResponse> listener) {
            if (listener != null) {
                this.mListener = listener;
            }
            return this;
        }

        public PhoneLoginBuilder setErrorListener(Response.ErrorListener errorListener) {
            // A null argument leaves the previous error listener in place.
            if (errorListener != null)
                this.mErrorListener = errorListener;
            return this;
        }

        public PhoneLoginVerifyRequest build() {
            return new PhoneLoginVerifyRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
