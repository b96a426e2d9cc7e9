/*
 * Sends device identifiers, the client IP and a user list to a fixed endpoint, and turns the reply
 * into an InitialResponse. The nested Builder collects those values in one map and hands that same
 * map to the request, which returns it from buildParams for the base class to send. The reply body
 * is decoded with the charset named in the headers, or UTF-8 by default, and then parsed with
 * Gson. If Gson fails on a non-empty body, only the c and m fields are read as a fallback.
 */
package com.dormefen.sdk.lib.net.ext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.InitialResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化相关请求参数类
 */
public class InitialRequest extends BaseRequest<InitialResponse>{
    /**
     * Passed to parseCharset as the fallback, so it is used only when the response headers name no
     * charset.
     */
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Stays null when only the three-argument constructor is used, and buildParams then returns
     * null.
     */
    private Map<String, String> mParams;

    public InitialRequest(int method, Response.Listener<InitialResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk.example/sdk2/getdeviceid", listener, errorListener);
    }

    public InitialRequest(int method, Map<String, String> params, Response.Listener<InitialResponse> listener,
                          Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;

    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<InitialResponse> parseNetworkResponse(NetworkResponse response) {
        // Starts empty so the catch block can tell a failed decode or empty body apart from a
        // failed parse of real text.
        String jsonString = "";
        Response result;
        try {
            jsonString = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            InitialResponse mInitialResponse = gson.fromJson(jsonString, InitialResponse.class);
            result = Response.success(mInitialResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // No text was decoded, so there is nothing for the fallback to read.
            if (TextUtils.isEmpty(jsonString)){
                result = Response.error(new ParseError(e));
                return result;
            }
            // Fall back to reading only the code and message fields
            InitialResponse mResponse = new InitialResponse();
            JSONObject object;
            try {
                object = new JSONObject(jsonString);
                // For a body such as {"c":1,"m":"ok","d":5} where Gson cannot map some field, this
                // yields c=1 and m="ok", and sets no other field here.
                mResponse.setC(object.getInt("c"));
                mResponse.setM(object.getString("m"));
            } catch (JSONException e1) {
                // Both attempts failed. The error wraps the exception from the first attempt, e,
                // rather than e1.
                return Response.error(new ParseError(e));
            }
            result = Response.success(mResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
        return result;
    }

    /**
     * build passes this map itself, not a copy, so setters called after build still change the
     * built request's parameters.
     */
    public static class Builder{
        /**
         * Stays 0 if setRequestMethod is never called.
         */
        private int mMethod;
        private Response.Listener<InitialResponse> mListener;
        private Map<String, String> mParams = new HashMap<>();
        private Response.ErrorListener mErrorListener;

        public InitialRequest.Builder setRequestMethod(int method){
            mMethod = method;
            return this;
        }
        public InitialRequest.Builder setListener(Response.Listener<InitialResponse> listener){
            // A null listener is ignored, so it cannot clear one set earlier.
            if (listener != null) mListener = listener;
            return this;
        }
        public InitialRequest.Builder setImei(String and_imei){
            // Keys are fixed server field names, and calling the same setter again replaces the
            // earlier value.
            mParams.put("andimei", and_imei);
            return this;
        }
        public InitialRequest.Builder setAndroidId(String and_id){
            mParams.put("androidid", and_id);
            return this;
        }
        public InitialRequest.Builder setIP(String ip){
            mParams.put("clientip", ip);
            return this;
        }
        public InitialRequest.Builder setUsers(String usernames){
            // Stored exactly as given; the caller must already have joined multiple names into one
            // string.
            mParams.put("ulist", usernames);
            return this;
        }
        public InitialRequest.Builder setErrorListener(Response.ErrorListener errorListener){
            if (errorListener != null){
                mErrorListener = errorListener;
            }
            return this;
        }

        public InitialRequest build(){
            return new InitialRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
