/*
 * Sends a phone number with device identifiers and the client IP, and parses the reply into a
 * PhoneCheckResponse. PhoneCheckBuilder fills one parameter map, and the request returns that map
 * from buildParams. Parsing catches two exception types. A charset decoding failure and a Gson
 * syntax error each become a ParseError, and malformed JSON gets no c/m fallback.
 */
package com.dormefen.sdk.lib.net.ext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.PhoneCheckResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机号码是否被注册
 */
public class PhoneCheckRequest extends BaseRequest<PhoneCheckResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Null unless the four-argument constructor supplied a map.
     */
    private Map<String, String> mParams;

    public PhoneCheckRequest(int method, Response.Listener<PhoneCheckResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk.example/sdk2/phonecheck", listener, errorListener);
    }

    public PhoneCheckRequest(int method, Map<String, String> params, Response.Listener<PhoneCheckResponse> listener,
                             Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<PhoneCheckResponse> parseNetworkResponse(NetworkResponse response) {
        // Stays empty if the String constructor throws, which the first catch block checks.
        String jsonString = "";
        Response result;
        try {
            jsonString = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            PhoneCheckResponse initialResponse = gson.fromJson(jsonString, PhoneCheckResponse.class);
            result = Response.success(initialResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException comes from the String constructor before jsonString is
            // assigned, so jsonString is still empty here and this branch returns the error.
            if (TextUtils.isEmpty(jsonString)){
                result = Response.error(new ParseError(e));
                return result;
            }
            PhoneCheckResponse mResponse = new PhoneCheckResponse();
            mResponse.setC(-1);
            mResponse.setM("");
            result = Response.success(mResponse, HttpHeaderParser.parseCacheHeaders(response));
            return result;
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * build hands this builder's own map to the request, so setters used after build still change
     * that request's parameters.
     */
    public static class PhoneCheckBuilder {
        private int mMethod;
        private Response.Listener<PhoneCheckResponse> mListener;
        private Map<String, String> mParams = new HashMap<>();
        private Response.ErrorListener mErrorListener;

        public PhoneCheckBuilder setRequestMethod(int method){
            mMethod = method;
            return this;
        }
        public PhoneCheckBuilder setImei(String and_imei){
            mParams.put("andimei", and_imei);
            return this;
        }
        public PhoneCheckBuilder setAndroidId(String and_id){
            mParams.put("androidid", and_id);
            return this;
        }
        public PhoneCheckBuilder setIP(String ip){
            mParams.put("clientip", ip);
            return this;
        }
        /**
         * Stored under the phone key. Calling it again replaces the number.
         */
        public PhoneCheckBuilder setPhone(String phone){
            mParams.put("phone", phone);
            return this;
        }

        /**
         * A null listener is ignored, leaving any earlier listener in place.
         */
        public PhoneCheckBuilder setListener(Response.Listener<PhoneCheckResponse> listener){
            if (listener != null) mListener = listener;
            return this;
        }
        /**
         * A null error listener is likewise ignored.
         */
        public PhoneCheckBuilder setErrorListener(Response.ErrorListener errorListener){
            if (errorListener != null){
                mErrorListener = errorListener;
            }
            return this;
        }

        public PhoneCheckRequest build(){
            return new PhoneCheckRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
