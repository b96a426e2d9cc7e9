/*
 * Submits a password reset by email to a fixed endpoint and parses the reply into a BaseResponse.
 * The Builder collects device identifiers, client IP, email, verification code, user id and the
 * new password into one map. build() hands that map to the request, and buildParams returns it.
 * Replies are first mapped whole with Gson. When that throws, org.json recovers just c and m, and
 * a ParseError is returned only if no text was decoded or those fields can't be read.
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

public class EmailResetPwdRequest extends BaseRequest<BaseResponse> {

    /**
     * Null if only the three-argument constructor ran; buildParams then returns null.
     */
    private Map<String, String> mParams;
    protected static final String PROTOCOL_CHARSET = "utf-8";

    public EmailResetPwdRequest(int method, Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk2.gamesdk.example/sdk2/findpwd", listener, errorListener);
    }

    /**
     * Stores the map by reference, so it must not be changed after this point unless that change
     * is meant to be sent.
     */
    public EmailResetPwdRequest(int method, Map<String, String> params, Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<BaseResponse> parseNetworkResponse(NetworkResponse response) {
        // Left as "" if decoding throws, which the catch block uses to skip the salvage attempt.
        String jsonStr = "";
        try {
            jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            BaseResponse baseResponse = gson.fromJson(jsonStr, BaseResponse.class);
            return  Response.success(baseResponse, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            // Empty text means there is nothing to parse, so the original exception is wrapped and
            // returned.
            if (TextUtils.isEmpty(jsonStr)){
                return Response.error(new ParseError(e));
            }
            BaseResponse baseResponse = new BaseResponse();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getInt throws JSONException if c is missing or not a number; numeric strings
                // like "2" are accepted as 2.
                baseResponse.setC(jsonObject.getInt("c"));
                baseResponse.setM(jsonObject.getString("m"));
            } catch (JSONException e1) {
                // The cause reported is the Gson exception from the outer catch.
                return Response.error(new ParseError(e));
            }
            return  Response.success(baseResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Accumulates request settings; every setter returns this builder, and repeated calls
     * overwrite the earlier value for the same key.
     */
    public static class Builder{
        private Map<String,String> mParams;
        private Response.Listener<BaseResponse> mListener;
        private Response.ErrorListener mErrorListener;
        private int mMethod;
        public Builder(){
            this.mParams = new HashMap<>();
        }

        public Builder setRequestMethod(int method){
            this.mMethod = method;
            return this;
        }

        public Builder setImei(String imei){
            this.mParams.put("andimei",imei);
            return this;
        }

        public Builder setAndroidId(String androidId){
            this.mParams.put("androidid",androidId);
            return this;
        }

        public Builder setIP(String ip){
            this.mParams.put("clientip",ip);
            return this;
        }

        /**
         * Despite the method name, the value is sent under the "email" key.
         */
        public Builder setUname(String email){
            this.mParams.put("email",email);
            return this;
        }

        public Builder setCode(String vcode){
            this.mParams.put("vcode",vcode);
            return this;
        }

        public Builder setUid(String uid){
            this.mParams.put("uid",uid);
            return this;
        }

        public Builder setPwd(String pwd){
            // Sent as Base64 of the string's bytes in the platform default charset, with NO_WRAP
            // so no line breaks appear; e.g. "ab" becomes "YWI=". A null pwd throws
            // NullPointerException here.
            this.mParams.put("newpw", Base64.encodeToString(pwd.getBytes(),Base64.NO_WRAP));
            return this;
        }

        public Builder setListener(Response.Listener<BaseResponse> response){
            // A null listener leaves the current one unchanged.
            if (response!=null){
                this.mListener = response;
            }
            return  this;
        }

        public Builder setErrorListener(Response.ErrorListener errorResponse){
            if (errorResponse!=null){
                this.mErrorListener = errorResponse;
            }
            return  this;
        }

        public EmailResetPwdRequest build(){
            // The map is passed without copying, so later setter calls still reach this request.
            return new EmailResetPwdRequest(mMethod,mParams,mListener,mErrorListener);
        }
    }
}
