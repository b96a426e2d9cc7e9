/*
 * Sends a password change with the old and new passwords Base64-encoded, plus device, address and
 * token fields, and reads the reply as a BaseResponse. Builder places every value in one HashMap,
 * encoding the two passwords as they are set. build() hands the map, method and listeners to the
 * four-argument constructor, which delegates to the three-argument one for the fixed endpoint and
 * then stores the map for buildParams(). parseNetworkResponse parses the decoded body with Gson;
 * if that throws on non-empty text, it rebuilds a BaseResponse from "c" and "m" alone.
 */
package com.dormefen.sdk.lib.net.ext;

import android.text.TextUtils;
import android.util.Base64;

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

public class ChangePwdRequest extends BaseRequest<BaseResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    private Map<String, String> mParams;

    public ChangePwdRequest(int method, Response.Listener<BaseResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, "https://sdk.example/sdk2/changepassword", listener, errorListener);
    }

    public ChangePwdRequest(int method, Map<String, String> params,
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
        // Stays "" when decoding throws, so that case returns a ParseError without the JSONObject
        // retry.
        String jsonVcodeString = "";
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));

            jsonVcodeString = jsonString;
            return Response
                    .success(new Gson().fromJson(jsonString, BaseResponse.class),
                            HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (TextUtils.isEmpty(jsonVcodeString)) {
                return Response.error(new ParseError(e));
            } else {
                // Fall back to reading only the code and message fields
                BaseResponse temp = new BaseResponse();
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonVcodeString);
                    // A missing or non-numeric "c" throws JSONException here, leading to the
                    // ParseError below.
                    temp.setC(json.getInt("c"));
                    temp.setM(json.getString("m"));
                } catch (JSONException e2) {
                    // Carries e from the Gson attempt rather than e2.
                    return Response.error(new ParseError(e));
                }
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
            // Each key holds one value; a second call to the same setter replaces it.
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

        public Builder setOldPwd(String pwd) {
            // Bytes come from the platform default charset and NO_WRAP omits line breaks, so "abc"
            // becomes "YWJj"; a null pwd throws NullPointerException at getBytes.
            mParams.put("oldpw", new String(Base64.encode(pwd.getBytes(), Base64.NO_WRAP)));
            return this;
        }

        public Builder setNewPwd(String pwd) {
            // Encoded the same way as the old password, so the map holds only the Base64 text,
            // never the raw value.
            mParams.put("newpw", new String(Base64.encode(pwd.getBytes(), Base64.NO_WRAP)));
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
            // Null leaves any earlier error listener in place; build() passes null if none was
            // set.
            if (errorListener != null) {
                mErrorListener = errorListener;
            }
            return this;
        }

        public ChangePwdRequest build() {
            // The builder's map goes in uncopied, so later setter calls still change this
            // request's params.
            return new ChangePwdRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }

}
