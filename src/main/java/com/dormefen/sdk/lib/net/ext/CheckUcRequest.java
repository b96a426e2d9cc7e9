/*
 * Sends a user-center check for a device and token to a fixed endpoint and turns the JSON reply
 * into a CheckUcResponse. Callers fill the nested Builder with a method, device identifiers,
 * client IP, token and listeners, and build() passes that parameter map to the request, whose
 * buildParams hands it to BaseRequest. On reply, parseNetworkResponse first maps the whole body
 * with Gson. If that throws, it retries with org.json to recover only the c and m fields, so a
 * body that doesn't fully match the class still reaches the success listener.
 */
package com.dormefen.sdk.lib.net.ext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.CheckUcResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUcRequest extends BaseRequest<CheckUcResponse> {

    /**
     * Stays null when only the three-argument constructor is used, so buildParams then returns
     * null.
     */
    private Map<String, String> mParams;
    /**
     * Default charset passed to HttpHeaderParser.parseCharset when the body bytes are turned into
     * text.
     */
    protected static final String PROTOCOL_CHARSET = "utf-8";

    public CheckUcRequest(int method, Response.Listener<CheckUcResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk2.gamesdk.example/sdk2/usercenter", listener, errorListener);
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later changes to that map show up in
     * what buildParams returns.
     */
    public CheckUcRequest(int method, Map<String, String> params, Response.Listener<CheckUcResponse> listener, Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<CheckUcResponse> parseNetworkResponse(NetworkResponse response) {
        // Starts as "" so the catch block can tell a failure before decoding (still empty) from a
        // failure in Gson mapping (text present).
        String jsonStr = "";
        try {
            jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            CheckUcResponse checkUcResponse = gson.fromJson(jsonStr, CheckUcResponse.class);
            return  Response.success(checkUcResponse, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            // There is no text to salvage, either because decoding failed or because the body was
            // empty, so the original exception is reported.
            if (TextUtils.isEmpty(jsonStr)){
                return Response.error(new ParseError(e));
            }
            // fall back to reading only the status fields
            CheckUcResponse checkUcResponse = new CheckUcResponse();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getInt also accepts numeric strings, and a missing or non-numeric c or a missing
                // m throws JSONException; e.g. {"c":"3","m":"x",...} whose other fields Gson can't
                // map yields c=3, m="x".
                checkUcResponse.setC(jsonObject.getInt("c"));
                checkUcResponse.setM(jsonObject.getString("m"));
            } catch (JSONException e1) {
                // The error wraps the first (Gson) exception, not the org.json one.
                return Response.error(new ParseError(e));
            }
            return  Response.success(checkUcResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Setters may be called in any order and each returns the builder for chaining; mMethod stays
     * 0 unless setRequestMethod is called.
     */
    public static class Builder{
        private Map<String,String> mParams;
        private Response.Listener<CheckUcResponse> mListener;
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
            // A null value is stored as is, since HashMap accepts null values.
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

        public Builder setToken(String token){
            this.mParams.put("token",token);
            return this;
        }

        public Builder setListener(Response.Listener<CheckUcResponse> response){
            // A null listener is ignored, so any listener set earlier is kept.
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

        public CheckUcRequest build(){
            // Passes the builder's own map, so setters called after build() still change the built
            // request's parameters.
            return new CheckUcRequest(mMethod,mParams,mListener,mErrorListener);
        }
    }
}
