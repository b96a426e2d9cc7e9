/*
 * Sends an advertising identifier with client id, OS type and channel id to a separate logon
 * endpoint and parses the reply into an InitialResponse. The Builder gathers those values into one
 * map. build() hands that map to the request, and buildParams returns it. Replies are mapped whole
 * with Gson, then, on failure, reduced to just c and m through org.json. A ParseError is returned
 * only when no text was decoded or those two fields can't be read.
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

public class IDFARequest extends BaseRequest<InitialResponse> {

    /**
     * Null unless provided through the four-argument constructor.
     */
    private Map<String, String> mParams;
    protected static final String PROTOCOL_CHARSET = "utf-8";

    public IDFARequest(int method, Response.Listener<InitialResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://adsspapi.gamesdk.example/api/GetLogonIdfa", listener, errorListener);
    }

    /**
     * Attaches the map by reference after the three-argument constructor has set endpoint and
     * listeners.
     */
    public IDFARequest(int method, Map<String, String> params, Response.Listener<InitialResponse> listener, Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<InitialResponse> parseNetworkResponse(NetworkResponse response) {
        // "" marks that decoding never completed, and the catch block checks for it.
        String jsonStr = "";
        try {
            jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            InitialResponse initResponse = gson.fromJson(jsonStr, InitialResponse.class);
            return  Response.success(initResponse, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            // No text means nothing to salvage, so the original exception is reported.
            if (TextUtils.isEmpty(jsonStr)){
                return Response.error(new ParseError(e));
            }
            InitialResponse initResponse = new InitialResponse();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A missing or non-numeric c throws JSONException; a numeric string like "0" is
                // accepted.
                initResponse.setC(jsonObject.getInt("c"));
                initResponse.setM(jsonObject.getString("m"));
            } catch (JSONException e1) {
                // The reported cause is the Gson exception.
                return Response.error(new ParseError(e));
            }
            return  Response.success(initResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Each setter returns the builder; repeated calls overwrite the previous value for that key.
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
            // The value passed here is sent under the "idfa" key.
            this.mParams.put("idfa",imei);
            return this;
        }

        public Builder setClientId(String clientId){
            this.mParams.put("clientid",clientId);
            return this;
        }

        public Builder setOSType(String osType){
            this.mParams.put("ostype",osType);
            return this;
        }

        public Builder setChannelId(String channelId){
            // Sent under the "channel_id" key.
            this.mParams.put("channel_id",channelId);
            return this;
        }

        public Builder setErrorListener(Response.ErrorListener errorResponse){
            if (errorResponse!=null){
                this.mErrorListener = errorResponse;
            }
            return  this;
        }

        public IDFARequest build(){
            // The map is shared with the built request rather than copied.
            return new IDFARequest(mMethod,mParams,mListener,mErrorListener);
        }
    }
}
