/*
 * Asks the server to change the password of a phone account, given the phone number and a
 * verification code, and reads the reply as a BaseResponse. Its Builder gathers device
 * identifiers, the client IP, the phone number, the code and a Base64 form of the new password
 * into one map, and the request returns that map from buildParams. The reply is decoded with the
 * header charset or UTF-8 and parsed with Gson. If parsing fails on a non-empty body, the reply is
 * reduced to its c and m fields.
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

/**
 * 手机修改密码请求
 */
public class MobileResetPwdRequest extends BaseRequest<BaseResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Null unless the four-argument constructor supplied a map.
     */
    private Map<String, String> mParams;

    public MobileResetPwdRequest(int method, Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk.example/sdk2/changephonepwd", listener, errorListener);
    }

    public MobileResetPwdRequest(int method, Map<String, String> params, Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<BaseResponse> parseNetworkResponse(NetworkResponse response) {
        // The empty start value marks that decoding never produced text, which the catch block
        // checks first.
        String jsonString = "";
        Response result;
        try {
            jsonString = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            BaseResponse mInitialResponse = gson.fromJson(jsonString, BaseResponse.class);
            result = Response.success(mInitialResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Either decoding threw or the body was empty, so no fallback is possible.
            if (TextUtils.isEmpty(jsonString)){
                result = Response.error(new ParseError(e));
                return result;
            }
            // Fall back to reading only the code and message fields
            BaseResponse mResponse = new BaseResponse();
            JSONObject object;
            try {
                object = new JSONObject(jsonString);
                // Example: if {"c":0,"m":"done"} fails Gson mapping, this gives c=0 and m="done".
                mResponse.setC(object.getInt("c"));
                mResponse.setM(object.getString("m"));
            } catch (JSONException e1) {
                // Reports the original exception e, not the JSONException from this fallback.
                return Response.error(new ParseError(e));
            }
            result = Response.success(mResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
        return result;
    }

    /**
     * Holds the same map the built request will return from buildParams, so later setter calls
     * still affect that request.
     */
    public static class Builder{
        private int mMethod;
        private Response.Listener<BaseResponse> mListener;
        private Map<String, String> mParams = new HashMap<>();
        private Response.ErrorListener mErrorListener;

        public Builder setRequestMethod(int method){
            mMethod = method;
            return this;
        }
        public Builder setImei(String and_imei){
            mParams.put("andimei", and_imei);
            return this;
        }
        public Builder setAndroidId(String and_id){
            mParams.put("androidid", and_id);
            return this;
        }
        public Builder setIP(String ip){
            mParams.put("clientip", ip);
            return this;
        }
        /**
         * Despite the setter's name, the value goes under the phone key, the same key the
         * phone-based requests use.
         */
        public Builder setUname(String phone){
            mParams.put("phone", phone);
            return this;
        }
        public Builder setCode(String vcode){
            mParams.put("vcode", vcode);
            return this;
        }
        public Builder setPwd(String newpw){
            // getBytes uses the platform default charset, which is UTF-8 on Android, and NO_WRAP
            // keeps the output on one line. For example, "abc" is sent as "YWJj". A null password
            // throws NullPointerException before anything is stored.
            mParams.put("newpw", Base64.encodeToString(newpw.getBytes(), Base64.NO_WRAP));
            return this;
        }
        public Builder setListener(Response.Listener<BaseResponse> listener){
            // A null listener is ignored, leaving any earlier one in place.
            if (listener != null) mListener = listener;
            return this;
        }
        public Builder setErrorListener(Response.ErrorListener errorListener){
            if (errorListener != null){
                mErrorListener = errorListener;
            }
            return this;
        }

        public MobileResetPwdRequest build(){
            return new MobileResetPwdRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
