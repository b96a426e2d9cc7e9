/*
 * Sends a phone number and verification code, with device identifiers and the client IP, and
 * parses the reply into a LoginResponse. PhoneLoginBuilder fills one parameter map, and the
 * request returns that same map from buildParams. The reply is decoded with the header charset or
 * UTF-8 and parsed with Gson. If that fails on a non-empty body, the c and m fields are read with
 * JSONObject, so the caller still gets a code and message.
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

/**
 * 短信登录请求
 */
public class PhoneLoginCodeRequest extends BaseRequest<LoginResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Null unless the four-argument constructor supplied a map.
     */
    private Map<String, String> mParams;

    public PhoneLoginCodeRequest(int method, Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk.example/sdk2/phoneloginvcode", listener, errorListener);
    }

    public PhoneLoginCodeRequest(int method, Map<String, String> params, Response.Listener<LoginResponse> listener,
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
        // The empty start value lets the catch block detect that decoding failed or the body was
        // empty.
        String jsonString = "";
        Response result;
        try {
            jsonString = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            LoginResponse initialResponse = gson.fromJson(jsonString, LoginResponse.class);
            result = Response.success(initialResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // With no decoded text there is nothing for the fallback to parse, so an error is
            // returned.
            if (TextUtils.isEmpty(jsonString)){
                result = Response.error(new ParseError(e));
                return result;
            }
            // Fall back to reading only the code and message fields
            LoginResponse mResponse = new LoginResponse();
            JSONObject object;
            try {
                object = new JSONObject(jsonString);
                // Example: {"c":3,"m":"bad code"} that Gson cannot map yields c=3 and m="bad
                // code", and no other field is set here.
                mResponse.setC(object.getInt("c"));
                mResponse.setM(object.getString("m"));
            } catch (JSONException e1) {
                // Reports the first exception, e, even though the JSONException e1 caused this
                // return.
                return Response.error(new ParseError(e));
            }
            result = Response.success(mResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
        return result;
    }

    /**
     * Collects the method, listeners and parameters. build passes the map itself rather than a
     * copy.
     */
    public static class PhoneLoginBuilder{
        /**
         * Stays 0 if setRequestMethod is never called.
         */
        private int mMethod;
        private Response.Listener<LoginResponse> mListener;
        private Map<String, String> mParams = new HashMap<>();
        private Response.ErrorListener mErrorListener;

        public PhoneLoginBuilder setRequestMethod(int method){
            mMethod = method;
            return this;
        }
        public PhoneLoginBuilder setImei(String and_imei){
            mParams.put("andimei", and_imei);
            return this;
        }
        public PhoneLoginBuilder setAndroidId(String and_id){
            mParams.put("androidid", and_id);
            return this;
        }
        public PhoneLoginBuilder setIP(String ip){
            mParams.put("clientip", ip);
            return this;
        }
        /**
         * Keys are fixed server field names, and setting one twice keeps only the last value.
         */
        public PhoneLoginBuilder setPhone(String phone){
            mParams.put("phone", phone);
            return this;
        }
        public PhoneLoginBuilder setVcode(String vcode){
            mParams.put("vcode", vcode);
            return this;
        }

        public PhoneLoginBuilder setListener(Response.Listener<LoginResponse> listener){
            // A null listener is ignored, so it cannot clear one set earlier.
            if (listener != null) mListener = listener;
            return this;
        }
        public PhoneLoginBuilder setErrorListener(Response.ErrorListener errorListener){
            if (errorListener != null){
                mErrorListener = errorListener;
            }
            return this;
        }

        public PhoneLoginCodeRequest build(){
            // Each call builds a new request around the same parameter map.
            return new PhoneLoginCodeRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
