/*
 * Fetches information for an app package from a fixed endpoint and decodes the reply as an
 * InitialResponse. The builder's only form field is "package", and build() passes its map by
 * reference into the request for buildParams() to return. Parsing tries a full Gson mapping first,
 * then falls back to a JSONObject read of "c" and "m". It reports an error only when decoding
 * failed or that fallback fails too.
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

public class TouTiaoRequest extends BaseRequest<InitialResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Shares the builder's map; null with the three-argument constructor.
     */
    private Map<String, String> mParams;

    public TouTiaoRequest(int method, Response.Listener<InitialResponse> listener,
                          Response.ErrorListener errorListener) {
        super(method, "https://adsspapi.gamevendor.example/api/GetJrttInfo", listener, errorListener);
    }

    public TouTiaoRequest(int method, Map<String, String> params, Response.Listener<InitialResponse> listener,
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
        Response<InitialResponse> result;
        String str = "";
        try {
            // Uses the response header charset with utf-8 as the default; a failure here leaves
            // str empty.
            str = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            InitialResponse initialResponse = new Gson().fromJson(str, InitialResponse.class);
            result = Response.success(initialResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // An empty str means decoding failed, so a ParseError is returned without any retry.
            if (TextUtils.isEmpty(str)) {
                result = Response.error(new ParseError(e));
            } else {
                // Fallback: a reply like {"c":0,"m":"ok"} that Gson could not map still yields a
                // success with c=0 and m="ok", and every other field keeps its default.
                InitialResponse initialResponse = new InitialResponse();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    initialResponse.setC(jsonObject.getInt("c"));
                    initialResponse.setM(jsonObject.getString("m"));
                } catch (JSONException ex) {
                    // The error wraps the first exception e rather than the JSON exception ex.
                    return Response.error(new ParseError(e));
                }
                result = Response.success(initialResponse, HttpHeaderParser.parseCacheHeaders(response));
            }
        }

        return result;
    }

    public static class Builder {
        private int mMethod;
        private Response.Listener<InitialResponse> mListener;
        private Response.ErrorListener mErrorListener;
        private Map<String, String> mParams = new HashMap<>();

        public Builder setRequestMethod(int method) {
            this.mMethod = method;
            return this;
        }

        public Builder setListener(Response.Listener<InitialResponse> listener) {
            // A null listener is ignored and leaves any earlier one in place.
            if (listener != null) {
                this.mListener = listener;
            }
            return this;
        }


        public Builder setPackage(String pkgName) {
            // The package name is stored as given; calling this twice keeps only the last value.
            mParams.put("package", pkgName);
            return this;
        }

        public Builder setErrorListener(Response.ErrorListener errorListener) {
            if (errorListener != null)
                this.mErrorListener = errorListener;
            return this;
        }

        public TouTiaoRequest build() {
            // The request method is 0 unless setRequestMethod was called.
            return new TouTiaoRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
