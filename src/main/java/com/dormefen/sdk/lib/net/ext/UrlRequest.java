/*
 * Sends device ids, client IP and a phone number to a fixed endpoint, and parses the reply into a
 * VcodeResponse. VcodeBuilder setters fill one HashMap that build() passes unchanged to the
 * request. The request returns that map from buildParams() to BaseRequest. Replies go through Gson
 * first. If Gson throws on non-empty text, org.json recovers c and m alone, and only a failure of
 * both gives a ParseError.
 */
package com.dormefen.sdk.lib.net.ext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.VcodeResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlRequest extends BaseRequest<VcodeResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * This is shared with the builder rather than copied. It is null after the three-argument
     * constructor, and buildParams() then returns null.
     */
    private Map<String, String> mParams;

    public UrlRequest(int method, Response.Listener<VcodeResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk.gameapi.example/sdk2/phonesendvcode", listener, errorListener);
    }

    public UrlRequest(int method, Map<String, String> params,
                         Response.Listener<VcodeResponse> listener,
                         Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        this.mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<VcodeResponse> parseNetworkResponse(NetworkResponse response) {
        // An empty value here means decoding failed or the body was empty. The catch branch relies
        // on that.
        String jsonString = "";
        Response<VcodeResponse> result;
        try {
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            VcodeResponse vcodeResponse = gson.fromJson(jsonString, VcodeResponse.class);
            result = Response.success(vcodeResponse,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (TextUtils.isEmpty(jsonString)) {
                result = Response.error(new ParseError(e));
            } else {
                // Gson 解析失败时，只取出 c 和 m 两个字段
                VcodeResponse vcodeResponse = new VcodeResponse();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonString);
                    // Example: if some field besides c and m has a type Gson cannot map, text such
                    // as {"c":3,"m":"sent",...} still yields c=3 and m="sent".
                    vcodeResponse.setC(jsonObject.getInt("c"));
                    vcodeResponse.setM(jsonObject.getString("m"));
                } catch (JSONException je) {
                    // This branch is also taken when c or m is missing or c is not numeric. The
                    // error wraps e, not je.
                    return Response.error(new ParseError(e));
                }
                result = Response.success(vcodeResponse, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
        return result;
    }

    /*
     * @description 建造者模式builder
     */
    public static class VcodeBuilder {
        private Map<String, String> mParams;
        /**
         * This stays 0 unless setRequestMethod is called.
         */
        private int mMethod;
        private Response.Listener<VcodeResponse> mListener;
        private Response.ErrorListener mErrorListener;

        public VcodeBuilder() {
            mParams = new HashMap<>();
        }

        public VcodeBuilder setRequestMethod(int method) {
            this.mMethod = method;

            return this;
        }
        public VcodeBuilder setImei(String imei) {
            // Each setter overwrites any earlier value under its key. Null values are kept in the
            // map.
            mParams.put("andimei", imei);

            return this;
        }
        public VcodeBuilder setAndroidId(String androidId) {
            mParams.put("androidid", androidId);

            return this;
        }
        public VcodeBuilder setIP(String ip) {
            mParams.put("clientip", ip);

            return this;
        }
        public VcodeBuilder setPhone(String phone) {
            mParams.put("phone", phone);

            return this;
        }

        public VcodeBuilder setListener(Response.Listener<VcodeResponse> listener) {
            // A null argument is ignored and the earlier listener stays. If no listener is ever
            // set, null goes to the request.
            if (listener != null) {
                mListener = listener;
            }

            return this;
        }

        public VcodeBuilder setErrorListener(Response.ErrorListener errorListener) {
            if (errorListener != null) {
                mErrorListener = errorListener;
            }

            return this;
        }

        public UrlRequest build() {
            // This hands over the builder's own map, so later setter calls still alter this
            // request's parameters.
            return new UrlRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
