/*
 * Sends a request carrying a phone number with device, address and token fields and converts the
 * reply into a PhoneCheckResponse. PhoneCheckBuilder collects every value in a HashMap keyed by
 * fixed field names. build() hands the map, method and listeners to the four-argument constructor,
 * which delegates to the three-argument one that fixes the endpoint, then stores the map for
 * buildParams(). parseNetworkResponse decodes the body, parses it with Gson, and if that throws on
 * non-empty text, keeps only the "c" and "m" fields.
 */
package com.dormefen.sdk.lib.net.ext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.PhoneCheckResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneCheckRequest extends BaseRequest<PhoneCheckResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    private Map<String, String> mParams;

    public BindPhoneCheckRequest(int method, Response.Listener<PhoneCheckResponse> listener,
                                 Response.ErrorListener errorListener) {
        super(method, "https://sdk.example/sdk2/bindXy/accountPhonecheck", listener, errorListener);
    }

    public BindPhoneCheckRequest(int method, Map<String, String> params,
                                 Response.Listener<PhoneCheckResponse> listener,
                                 Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        // Returns the stored reference, which is null if the three-argument constructor built this
        // request.
        return mParams;
    }

    @Override
    protected Response<PhoneCheckResponse> parseNetworkResponse(NetworkResponse response) {
        String jsonPhoneCheckString = "";
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));

            // Copied out of the try so the catch block can retry the same text; it stays "" when
            // decoding throws.
            jsonPhoneCheckString = jsonString;
            return Response
                    .success(new Gson().fromJson(jsonString, PhoneCheckResponse.class),
                            HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (TextUtils.isEmpty(jsonPhoneCheckString)) {
                return Response.error(new ParseError(e));
            } else {
                // Fall back to reading only the code and message fields
                PhoneCheckResponse temp = new PhoneCheckResponse();
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonPhoneCheckString);
                    // Throws JSONException if "c" is absent or not convertible to an int, e.g.
                    // "c":"abc", ending in the ParseError below.
                    temp.setC(json.getInt("c"));
                    temp.setM(json.getString("m"));
                } catch (JSONException e2) {
                    // Reports e, the Gson failure, since e2 only says the narrower retry failed as
                    // well.
                    return Response.error(new ParseError(e));
                }
                // The fallback still counts as success, so the listener gets a PhoneCheckResponse
                // whose other fields keep their constructor defaults.
                return Response.success(temp, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
    }

    public static class PhoneCheckBuilder {
        private int mMethod;
        private Map<String, String> mParams;
        private Response.Listener<PhoneCheckResponse> mListener;
        private Response.ErrorListener mErrorListener;

        public PhoneCheckBuilder() {
            mParams = new HashMap<>();
        }

        public PhoneCheckBuilder setRequestMethod(int mode) {
            mMethod = mode;
            return this;
        }

        public PhoneCheckBuilder setImei(String andimei) {
            mParams.put("andimei", andimei);
            return this;
        }

        public PhoneCheckBuilder setAndroidId(String androidId) {
            mParams.put("androidid", androidId);
            return this;
        }

        public PhoneCheckBuilder setIP(String IP) {
            mParams.put("clientip", IP);
            return this;
        }

        public PhoneCheckBuilder setPhone(String phone) {
            mParams.put("phone", phone);
            return this;
        }

        public PhoneCheckBuilder setToken(String token) {
            mParams.put("token", token);
            return this;
        }

        /**
         * 处理成功返回结果
         */
        public PhoneCheckBuilder setListener(Response.Listener<PhoneCheckResponse> listener) {
            // Null is skipped rather than stored, so an earlier listener survives a later null
            // call.
            if (listener != null) {
                mListener = listener;
            }
            return this;
        }

        /**
         * 处理请求失败错误
         */
        public PhoneCheckBuilder setErrorListener(Response.ErrorListener errorListener) {
            if (errorListener != null) {
                mErrorListener = errorListener;
            }
            return this;
        }

        public BindPhoneCheckRequest build() {
            // The builder's map goes in without copying, so setters called later still reach this
            // request.
            return new BindPhoneCheckRequest(mMethod, mParams, mListener, mErrorListener);
        }

    }

}
