/*
 * Sends a request carrying an email address with device, address and token fields and reads the
 * reply as a VcodeResponse. VcodeBuilder collects the values in a HashMap. build() gives the map,
 * method and listeners to the four-argument constructor, which delegates to the three-argument one
 * for the fixed endpoint and then stores the map that buildParams() returns to BaseRequest.
 * parseNetworkResponse tries Gson on the decoded body; on failure with non-empty text, it falls
 * back to a VcodeResponse holding just "c" and "m".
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

public class ChangeEmailVcodeRequest extends BaseRequest<VcodeResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Holds the builder's map by reference; null if the three-argument constructor was used
     * directly.
     */
    private Map<String, String> mParams;

    public ChangeEmailVcodeRequest(int method, Response.Listener<VcodeResponse> listener,
                                   Response.ErrorListener errorListener) {
        super(method, "https://sdk.example/sdk2/changemailvcode", listener, errorListener);
    }

    public ChangeEmailVcodeRequest(int method, Map<String, String> params,
                                   Response.Listener<VcodeResponse> listener,
                                   Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<VcodeResponse> parseNetworkResponse(NetworkResponse response) {
        String jsonVcodeString = "";
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));

            // Assigned only after decoding, so the catch block can tell unreadable bytes ("" here)
            // from text Gson rejected.
            jsonVcodeString = jsonString;
            return Response
                    .success(new Gson().fromJson(jsonString, VcodeResponse.class),
                            HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Example: a decoded body of "oops" fails Gson and is non-empty, then fails new
            // JSONObject too, so the ParseError comes from the inner catch.
            if (TextUtils.isEmpty(jsonVcodeString)) {
                return Response.error(new ParseError(e));
            } else {
                // Fall back to reading only the code and message fields
                VcodeResponse temp = new VcodeResponse();
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonVcodeString);
                    temp.setC(json.getInt("c"));
                    // Reached only if "c" parsed; a missing "m" throws here and the partly filled
                    // temp is discarded.
                    temp.setM(json.getString("m"));
                } catch (JSONException e2) {
                    // The original Gson exception e is wrapped, not e2.
                    return Response.error(new ParseError(e));
                }
                return Response.success(temp, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
    }

    public static class VcodeBuilder {
        private int mMethod;
        private Map<String, String> mParams;
        private Response.Listener<VcodeResponse> mListener;
        private Response.ErrorListener mErrorListener;

        public VcodeBuilder() {
            // Fresh map per builder; setting a key twice keeps the latest value.
            mParams = new HashMap<>();
        }

        public VcodeBuilder setRequestMethod(int mode) {
            mMethod = mode;
            return this;
        }

        public VcodeBuilder setImei(String andimei) {
            mParams.put("andimei", andimei);
            return this;
        }

        public VcodeBuilder setAndroidId(String androidId) {
            mParams.put("androidid", androidId);
            return this;
        }

        public VcodeBuilder setIP(String IP) {
            mParams.put("clientip", IP);
            return this;
        }

        public VcodeBuilder setEmail(String email) {
            mParams.put("email", email);
            return this;
        }

        public VcodeBuilder setToken(String token) {
            mParams.put("token", token);
            return this;
        }

        /**
         * 处理成功返回结果
         */
        public VcodeBuilder setListener(Response.Listener<VcodeResponse> listener) {
            // Null is ignored, so a previously set listener is kept.
            if (listener != null) {
                mListener = listener;
            }
            return this;
        }

        /**
         * 处理请求失败错误
         */
        public VcodeBuilder setErrorListener(Response.ErrorListener errorListener) {
            if (errorListener != null) {
                mErrorListener = errorListener;
            }
            return this;
        }

        public ChangeEmailVcodeRequest build() {
            // Passes the builder's own map; later setter calls on this builder alter the built
            // request's params.
            return new ChangeEmailVcodeRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }

}
