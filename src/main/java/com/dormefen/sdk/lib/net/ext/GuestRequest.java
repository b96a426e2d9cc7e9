/*
 * Performs a guest login with device identifiers and client IP and parses the reply into a
 * GuestResponse. The Builder collects method, identifiers and listeners into a map. build() passes
 * that map to the request, and buildParams returns it. The reply is mapped with Gson first. When
 * that throws and text exists, org.json fills only c and m. An empty or undecodable body is
 * reported with a fresh "json empty" exception instead of the original one.
 */
package com.dormefen.sdk.lib.net.ext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.GuestResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestRequest extends BaseRequest<GuestResponse> {

    /**
     * Null when only the three-argument constructor is used.
     */
    private Map<String, String> mParams;
    protected static final String PROTOCOL_CHARSET = "utf-8";

    public GuestRequest(int method, Response.Listener<GuestResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk2.gamesdk.example/sdk2/guestlogin", listener, errorListener);
    }

    /**
     * Keeps the caller's map by reference, not as a copy.
     */
    public GuestRequest(int method, Map<String, String> params, Response.Listener<GuestResponse> listener, Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<GuestResponse> parseNetworkResponse(NetworkResponse response) {
        // Stays "" if decoding fails, which routes the catch block to the "json empty" error.
        String jsonStr = "";
        try {
            jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            GuestResponse initResponse = gson.fromJson(jsonStr, GuestResponse.class);
            return  Response.success(initResponse, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            if (TextUtils.isEmpty(jsonStr)){
                // Unlike the sibling requests, the original exception is not attached, so the
                // cause carries only this message.
                return Response.error(new ParseError(new Exception("json empty")));
            }
            GuestResponse initResponse = new GuestResponse();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getInt throws JSONException for a missing or non-numeric c; "4" as a string is
                // read as 4.
                initResponse.setC(jsonObject.getInt("c"));
                initResponse.setM(jsonObject.getString("m"));
            } catch (JSONException e1) {
                // Reports the Gson failure, not the org.json one.
                return Response.error(new ParseError(e));
            }
            return  Response.success(initResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Unlike the other builders here, this one takes no user-specific value, only device
     * identifiers and client IP.
     */
    public static class Builder{
        private Map<String,String> mParams;
        private Response.Listener<GuestResponse> mListener;
        private Response.ErrorListener mErrorListener;
        private int mMethod;
        public Builder(){
            this.mParams = new HashMap<>();
        }

        public Builder setRequestMethod(int method){
            this.mMethod = method;
            return this;
        }

        public Builder setListener(Response.Listener<GuestResponse> response){
            // A null argument is ignored and keeps the previous listener.
            if (response!=null){
                this.mListener = response;
            }
            return  this;
        }


        public Builder setImei(String imei){
            // Null values are stored under "andimei" as is.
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

        public Builder setErrorListener(Response.ErrorListener errorResponse){
            if (errorResponse!=null){
                this.mErrorListener = errorResponse;
            }
            return  this;
        }

        public GuestRequest build(){
            // The built request shares this builder's map.
            return new GuestRequest(mMethod,mParams,mListener,mErrorListener);
        }
    }
}
