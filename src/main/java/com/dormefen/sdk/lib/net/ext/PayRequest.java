/*
 * Sends a payment request with caller-supplied parameters and parses the reply into a PayResponse.
 * Its Builder merges parameter maps and carries a Context. The request uses that Context only to
 * log the raw reply body through SdkLogAPI before parsing. Only a charset decoding failure becomes
 * a ParseError here, and no c/m fallback exists.
 */
package com.dormefen.sdk.lib.net.ext;

import android.content.Context;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.event.SdkLogAPI;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.PayResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 发起支付请求模型类
 */
public final class PayRequest extends BaseRequest<PayResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    private Map<String, String> mParams;
    /**
     * Null if Builder.setContext was never called, and it is passed to the logger unchanged.
     */
    private Context mContext;

    public PayRequest(int method, Response.Listener<PayResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk.example/client/zhifu/pay", listener, errorListener);
    }

    public PayRequest(int method, Map<String, String> params, Response.Listener<PayResponse> listener, Response.ErrorListener errorListener, Context context) {
        this(method, listener, errorListener);
        mParams = params;
        mContext = context;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<PayResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String jsonString = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Logs the whole decoded body under the label zhifu/pay-ori before Gson runs, so the
            // raw text is recorded even when parsing then fails.
            SdkLogAPI.getInstance().trackSdkLogEvent(mContext, "sdklog", "zhifu/pay-ori", jsonString);
            Gson gson = new Gson();
            PayResponse mGetPayTypeResponse = gson.fromJson(jsonString, PayResponse.class);
            result = Response.success(mGetPayTypeResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    public static class Builder{
        private int mMethod;
        private Response.Listener<PayResponse> mListener;
        private Map<String, String> mParams = new HashMap<>();
        private Response.ErrorListener mErrorListener;
        private Context context;

        public Builder setRequestMethod(int method){
            mMethod = method;
            return this;
        }
        public Builder setParamters(Map<String, String> _params){
            // putAll copies the entries, so repeated calls merge maps and a later key overwrites
            // an earlier one. A null map is skipped.
            if (_params != null) mParams.putAll(_params);
            return this;
        }
        public Builder setListener(Response.Listener<PayResponse> listener){
            if (listener != null) mListener = listener;
            return this;
        }
        public Builder setErrorListener(Response.ErrorListener errorListener){
            if (errorListener != null){
                mErrorListener = errorListener;
            }
            return this;
        }
        public Builder setContext(Context context){
            // Unlike the listener setters, this accepts null and overwrites any earlier Context.
            this.context = context;
            return this;
        }

        public PayRequest build(){
            return new PayRequest(mMethod, mParams, mListener, mErrorListener, context);
        }
    }
}
