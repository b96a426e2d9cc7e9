/*
 * Sends an email-change call whose parameters are a string map, and turns the reply body into a
 * BaseResponse. The nested Builder fills a HashMap with device, address, email, verification-code
 * and token fields. build() passes that map, the method and both listeners to the four-argument
 * constructor, which first delegates to the three-argument one for the fixed endpoint.
 * buildParams() supplies the map to BaseRequest, and parseNetworkResponse tries a full Gson parse
 * before falling back to the "c" and "m" fields alone.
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

public class BindEmailRequest extends BaseRequest<BaseResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Stays null when only the three-argument constructor is used, so buildParams then returns
     * null.
     */
    private Map<String, String> mParams;

    public BindEmailRequest(int method, Response.Listener<BaseResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, "https://sdk.example/sdk2/changemail", listener, errorListener);
    }

    public BindEmailRequest(int method, Map<String, String> params,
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
        // Set only after decoding succeeds, so an empty value in the catch block means the charset
        // step threw or the body had no characters, and no field-by-field retry is tried.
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
            if (TextUtils.isEmpty(jsonLoginString)) {
                return Response.error(new ParseError(e));
            } else {
                // Fall back to reading only the code and message fields
                BaseResponse temp = new BaseResponse();
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonLoginString);
                    // getInt and getString throw JSONException when "c" or "m" is missing or of
                    // the wrong type, as with a body of {"m":"x"}.
                    temp.setC(json.getInt("c"));
                    temp.setM(json.getString("m"));
                } catch (JSONException e2) {
                    // Wraps e from the Gson attempt, not e2, so the error carries the cause of the
                    // first failure.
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

        public Builder setEmail(String email) {
            mParams.put("email", email);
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
        public Builder setListener(Response.Listener<BaseResponse> listener) {
            // A null argument is ignored and keeps any listener set before; if none was set,
            // build() passes null.
            if (listener != null) {
                mListener = listener;
            }
            return this;
        }

        /**
         * 处理请求失败错误
         */
        public Builder setErrorListener(Response.ErrorListener errorListener) {
            if (errorListener != null) {
                mErrorListener = errorListener;
            }
            return this;
        }

        public BindEmailRequest build() {
            // Hands over the builder's own map, not a copy, so setters called after build() change
            // the built request's params too; mMethod is 0 if setRequestMethod was never called.
            return new BindEmailRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }

}
