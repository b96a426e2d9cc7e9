/*
 * Posts an advertising identifier and client id to a logging endpoint and parses the reply into an
 * InitialResponse. The Builder gathers those two values, the method and listeners into a map.
 * build() passes that map to the request, and buildParams returns it. parseNetworkResponse maps
 * the body with Gson and, if that throws after text was decoded, keeps only c and m read through
 * org.json. It returns a ParseError when neither step succeeds.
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

public class IDFARequestLog  extends BaseRequest<InitialResponse> {

    /**
     * Null when only the three-argument constructor runs.
     */
    private Map<String, String> mParams;
    protected static final String PROTOCOL_CHARSET = "utf-8";

    public IDFARequestLog(int method, Response.Listener<InitialResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://adsspapi.gamesdk.example/api/HttpLog", listener, errorListener);
    }

    /**
     * Stores the given map itself; later edits to it change what is sent.
     */
    public IDFARequestLog(int method, Map<String, String> params, Response.Listener<InitialResponse> listener, Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<InitialResponse> parseNetworkResponse(NetworkResponse response) {
        // Left as "" if decoding throws, so the catch block can skip the fallback.
        String jsonStr = "";
        try {
            jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            InitialResponse initResponse = gson.fromJson(jsonStr, InitialResponse.class);
            return  Response.success(initResponse, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            // Nothing decoded means nothing to parse, so the original exception is returned.
            if (TextUtils.isEmpty(jsonStr)){
                return Response.error(new ParseError(e));
            }
            InitialResponse initResponse = new InitialResponse();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getInt throws JSONException when c is missing or not numeric; "5" as a string
                // yields 5.
                initResponse.setC(jsonObject.getInt("c"));
                initResponse.setM(jsonObject.getString("m"));
            } catch (JSONException e1) {
                // Wraps the first (Gson) exception, not this one.
                return Response.error(new ParseError(e));
            }
            return  Response.success(initResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Takes fewer parameters than IDFARequest.Builder, with no OS type or channel id.
     */
    public static class Builder{
        private Map<String,String> mParams;
        private Response.Listener<InitialResponse> mListener;
        private Response.ErrorListener mErrorListener;
        private int mMethod;
        public Builder(){
            this.mParams = new HashMap<>();
        }

        public Builder setRequestMethod(int method){
            this.mMethod = method;
            return this;
        }

        public Builder setListener(Response.Listener<InitialResponse> response){
            if (response!=null){
                this.mListener = response;
            }
            return  this;
        }

        public Builder setIMEI(String imei){
            // Sent under the "idfa" key; null is stored as is.
            this.mParams.put("idfa",imei);
            return this;
        }

        public Builder setClientId(String clientId){
            this.mParams.put("clientid",clientId);
            return this;
        }

        public Builder setErrorListener(Response.ErrorListener errorResponse){
            // Null is ignored, keeping any earlier error listener.
            if (errorResponse!=null){
                this.mErrorListener = errorResponse;
            }
            return  this;
        }

        public IDFARequestLog build(){
            // mMethod is 0 unless setRequestMethod was called before this.
            return new IDFARequestLog(mMethod,mParams,mListener,mErrorListener);
        }
    }
}
