/*
 * Asks a fixed endpoint whether to offer a password-recovery option for a user name and parses the
 * reply into a CheckUrsResponse. The Builder gathers method, device identifiers, client IP, the
 * "uname" value and listeners into one map, which the request stores and returns from buildParams.
 * parseNetworkResponse tries a full Gson mapping first. On any exception with text in hand, it
 * falls back to org.json and fills only c and m. It reports a ParseError when there is no text or
 * when those two fields can't be read.
 */
package com.dormefen.sdk.lib.net.ext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.CheckUrsResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUrsRequest extends BaseRequest<CheckUrsResponse> {

    /**
     * Null unless the four-argument constructor set it; the Builder always supplies a non-null
     * map.
     */
    private Map<String, String> mParams;
    protected static final String PROTOCOL_CHARSET = "utf-8";

    public CheckUrsRequest(int method, Response.Listener<CheckUrsResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk2.gamesdk.example/sdk2/showfindpwdOption", listener, errorListener);
    }

    public CheckUrsRequest(int method, Map<String, String> params, Response.Listener<CheckUrsResponse> listener, Response.ErrorListener errorListener) {
        // Delegates so the endpoint and listeners are set in one place before the parameter map is
        // attached.
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<CheckUrsResponse> parseNetworkResponse(NetworkResponse response) {
        // The empty start value marks that decoding never finished, which the catch block checks.
        String jsonStr = "";
        try {
            jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            CheckUrsResponse checkUrsResponse = gson.fromJson(jsonStr, CheckUrsResponse.class);
            return  Response.success(checkUrsResponse, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            // Without decoded text the fallback has nothing to read, so this returns an error at
            // once.
            if (TextUtils.isEmpty(jsonStr)){
                return Response.error(new ParseError(e));
            }
            // Fresh object whose fields other than c and m keep their no-arg defaults in the
            // salvaged result.
            CheckUrsResponse checkUrsResponse = new CheckUrsResponse();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Throws JSONException if c is absent or not numeric; a string such as "7" is
                // coerced to 7.
                checkUrsResponse.setC(jsonObject.getInt("c"));
                checkUrsResponse.setM(jsonObject.getString("m"));
            } catch (JSONException e1) {
                // Reports the Gson failure as the cause, dropping the org.json exception.
                return Response.error(new ParseError(e));
            }
            return  Response.success(checkUrsResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Holds settings until build(); only the last value written for each key is kept, because
     * later puts overwrite earlier ones.
     */
    public static class Builder{
        private Map<String,String> mParams;
        private Response.Listener<CheckUrsResponse> mListener;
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

        public Builder setUname(String uname){
            // Sent under the "uname" key; null is stored as is.
            this.mParams.put("uname",uname);
            return this;
        }

        public Builder setListener(Response.Listener<CheckUrsResponse> response){
            // Null is ignored, leaving the previous listener in place.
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

        public CheckUrsRequest build(){
            // The request receives this same map instance, not a copy.
            return new CheckUrsRequest(mMethod,mParams,mListener,mErrorListener);
        }
    }
}
