/*
 * Requests that a verification code be sent to an email address and parses the reply into a
 * VcodeResponse. VcodeBuilder gathers method, device identifiers, client IP, email and listeners.
 * build() passes the resulting map to the request, and buildParams returns it unchanged.
 * parseNetworkResponse maps the full body with Gson. If any exception occurs after text was
 * decoded, it rebuilds a VcodeResponse holding only c and m read through org.json.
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

public class EmailVcodeRequest extends BaseRequest<VcodeResponse> {

    /**
     * Null unless set through the four-argument constructor.
     */
    private Map<String, String> mParams;
    protected static final String PROTOCOL_CHARSET = "utf-8";

    public EmailVcodeRequest(int method, Response.Listener<VcodeResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk2.gamesdk.example/sdk2/sendvcodebyemail", listener, errorListener);
    }

    /**
     * Chains to the three-argument constructor first, then keeps the given map without copying it.
     */
    public EmailVcodeRequest(int method, Map<String, String> params, Response.Listener<VcodeResponse> listener, Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<VcodeResponse> parseNetworkResponse(NetworkResponse response) {
        // "" here signals to the catch block that no body text was obtained.
        String jsonStr = "";
        try {
            jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            VcodeResponse vcodeResponse = gson.fromJson(jsonStr, VcodeResponse.class);
            return  Response.success(vcodeResponse, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            // With no text there is nothing to fall back on, so the original exception is returned
            // as a ParseError.
            if (TextUtils.isEmpty(jsonStr)){
                return Response.error(new ParseError(e));
            }
            VcodeResponse vcodeResponse = new VcodeResponse();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A missing or non-numeric c, or a missing m, throws JSONException and ends in an
                // error; e.g. {"c":1,"m":"sent"} gives c=1, m="sent".
                vcodeResponse.setC(jsonObject.getInt("c"));
                vcodeResponse.setM(jsonObject.getString("m"));
            } catch (JSONException e1) {
                // Wraps the Gson exception rather than the org.json one.
                return Response.error(new ParseError(e));
            }
            // Only c and m are filled; the other fields keep whatever the no-arg constructor gives
            // them.
            return  Response.success(vcodeResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Same pattern as the other request builders in this package; the last value set for a key
     * wins.
     */
    public static class VcodeBuilder {
        private Map<String,String> mParams;
        private Response.Listener<VcodeResponse> mListener;
        private Response.ErrorListener mErrorListener;
        private int mMethod;
        public VcodeBuilder(){
            this.mParams = new HashMap<>();
        }

        public VcodeBuilder setRequestMethod(int method){
            this.mMethod = method;
            return this;
        }

        public VcodeBuilder setImei(String imei){
            this.mParams.put("andimei",imei);
            return this;
        }

        public VcodeBuilder setAndroidId(String androidId){
            this.mParams.put("androidid",androidId);
            return this;
        }

        public VcodeBuilder setIP(String ip){
            this.mParams.put("clientip",ip);
            return this;
        }

        public VcodeBuilder setEmail(String email){
            // Sent under the "email" key; null values are stored as is.
            this.mParams.put("email",email);
            return this;
        }

        public VcodeBuilder setListener(Response.Listener<VcodeResponse> response){
            // Null is ignored, so an earlier listener survives.
            if (response!=null){
                this.mListener = response;
            }
            return  this;
        }

        public VcodeBuilder setErrorListener(Response.ErrorListener errorResponse){
            if (errorResponse!=null){
                this.mErrorListener = errorResponse;
            }
            return  this;
        }

        public EmailVcodeRequest build(){
            // mMethod is 0 here if setRequestMethod was never called.
            return new EmailVcodeRequest(mMethod,mParams,mListener,mErrorListener);
        }
    }
}
