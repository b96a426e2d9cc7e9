/*
 * Fetches the payment types for a user and parses the reply into a PayTypeResponse. Unlike the
 * Builder-based requests, it extends Request directly and is fixed to POST. It takes the username,
 * client id and token through setters on the request itself, and those setters fill the map that
 * getParams returns. The reply is logged raw through SdkLogAPI and parsed by Gson, with a c/m
 * fallback on failure. The result reaches the listener through deliverResponse.
 */
package com.dormefen.sdk.lib.net.ext;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.event.SdkLogAPI;
import com.dormefen.sdk.lib.net.core.AuthFailureError;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Request;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.PayTypeResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取支付类型请求
 */
public final class PayTypeRequest extends Request<PayTypeResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Created empty here, so getParams returns an empty map, not null, when no setter was called.
     */
    private Map<String, String> mParams = new HashMap<>();
    private final Response.Listener<PayTypeResponse> mListener;
    /**
     * Used only as the logging context in parseNetworkResponse.
     */
    private Context context;

    public PayTypeRequest(Context context, Response.Listener<PayTypeResponse> mListener, Response.ErrorListener errorListener) {
        super(Method.POST, "https://sdk.example/client/zhifu/getpaytype2", errorListener);
        this.context = context;
        this.mListener = mListener;
    }

    @Override
    protected void deliverResponse(PayTypeResponse response) {
        // Hands the parsed response, or the c/m fallback object, to the listener given at
        // construction.
        mListener.onResponse(response);
    }

    /**
     * These setters change the map that getParams returns, so they must run before the parameters
     * are read for sending. A repeated call replaces the value.
     */
    public void setUname(String uname){
        mParams.put("username", uname);
    }
    public void setClientId(String clientId){
        mParams.put("clientid", clientId);
    }
    public void setToken(String token){
        mParams.put("token", token);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected Response<PayTypeResponse> parseNetworkResponse(NetworkResponse response) {
        // The empty start value lets the catch block detect that no text was decoded.
        String jsonString = "";
        Response result;
        try {
            jsonString = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Records the raw body under getpaytype2-ori before parsing, so it is logged even if
            // Gson fails.
            SdkLogAPI.getInstance().trackSdkLogEvent(context, "sdklog", "getpaytype2-ori", jsonString);
            Gson gson = new Gson();
            PayTypeResponse mGetPayTypeResponse = gson.fromJson(jsonString, PayTypeResponse.class);
            result = Response.success(mGetPayTypeResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // No decoded text means no fallback is possible.
            if (TextUtils.isEmpty(jsonString)){
                result = Response.error(new ParseError(e));
                return result;
            }
            // Fall back to reading only the code and message fields
            PayTypeResponse mResponse = new PayTypeResponse();
            JSONObject object;
            try {
                object = new JSONObject(jsonString);
                // Example: {"c":-2,"m":"x"} that Gson cannot map still yields a response with c=-2
                // and m="x".
                mResponse.setC(object.getInt("c"));
                mResponse.setM(object.getString("m"));
            } catch (JSONException e1) {
                // Returns the first exception, e, not the fallback's e1.
                return Response.error(new ParseError(e));
            }
            result = Response.success(mResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
        return result;
    }
}
