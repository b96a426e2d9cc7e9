/*
 * Posts device ids, client IP, a name, an encrypted password, a timestamp and a token to one fixed
 * endpoint, and parses the reply into a LoginResponse. Builder setters fill a single HashMap that
 * build() passes to the request. buildParams() later returns that map to BaseRequest.
 * parseNetworkResponse tries Gson on the decoded text and falls back to just c and m through
 * org.json. It reports a ParseError only when neither parse works.
 */
package com.dormefen.sdk.lib.net.ext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.XianyuSDK;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.LoginResponse;
import com.dormefen.sdk.lib.utils.core.MyAesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeUrsRequest extends BaseRequest<LoginResponse> {

    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * This is the same instance as the builder's map. The three-argument constructor leaves it
     * null, and buildParams() then returns null.
     */
    private Map<String, String> mParams;

    public UpgradeUrsRequest(int method, Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk.gameapi.example/sdk2/bindXy/updateXy", listener, errorListener);
    }

    public UpgradeUrsRequest(int method, Map<String, String> params,
                             Response.Listener<LoginResponse> listener,
                             Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        this.mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<LoginResponse> parseNetworkResponse(NetworkResponse response) {
        // This remains empty when the String constructor threw or the body held no bytes, which
        // lets the catch block skip the salvage attempt.
        String jsonString = "";
        Response<LoginResponse> result;
        try {
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            LoginResponse loginResponse = gson.fromJson(jsonString, LoginResponse.class);
            result = Response.success(loginResponse,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (TextUtils.isEmpty(jsonString)) {
                result = Response.error(new ParseError(e));
            } else {
                // Gson 解析失败时，只取出 c 和 m 两个字段
                LoginResponse loginResponse = new LoginResponse();
                JSONObject jsonObject;
                try {
                    // For instance, the text "oops" makes Gson throw and is not empty, so it
                    // reaches here. JSONObject then throws too, and the request fails.
                    jsonObject = new JSONObject(jsonString);
                    loginResponse.setC(jsonObject.getInt("c"));
                    loginResponse.setM(jsonObject.getString("m"));
                } catch (JSONException je) {
                    // The ParseError carries the first exception e, so the JSONException je is
                    // dropped.
                    return Response.error(new ParseError(e));
                }
                // This is a success with only c and m set. Other fields keep whatever a new
                // LoginResponse holds.
                result = Response.success(loginResponse, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
        return result;
    }

    public static class Builder {
        private Map<String, String> mParams;
        private int mMethod;
        private Response.Listener<LoginResponse> mListener;
        private Response.ErrorListener mErrorListener;

        public Builder() {
            // The map is not copied on build(), so changes made through this builder after build()
            // show up in the built request.
            mParams = new HashMap<>();
        }

        public Builder setRequestMethod(int method) {
            this.mMethod = method;

            return this;
        }

        public Builder setImei(String imei) {
            mParams.put("andimei", imei);

            return this;
        }
        public Builder setAndroidId(String androidId) {
            mParams.put("androidid", androidId);

            return this;
        }

        public Builder setIP(String ip) {
            mParams.put("clientip", ip);

            return this;
        }

        public Builder setUname(String uname) {
            mParams.put("name", uname);

            return this;
        }

        public Builder setPwd(String pwd, String timestamp) {
            // Encryption uses the SDK singleton's client secret plus this timestamp, which is not
            // stored. Only setTime puts the timestamp key in the map.
            pwd = MyAesUtils.encrypt(pwd, XianyuSDK.getInstance().getClientSecret(), timestamp);
            mParams.put("password", pwd);

            return this;
        }

        public Builder setTime(String timestamp) {
            mParams.put("timestamp", timestamp);

            return this;
        }

        public Builder setToken(String token) {
            mParams.put("token", token);

            return this;
        }

        public Builder setListener(Response.Listener<LoginResponse> listener) {
            // A null argument is ignored, so a previously set listener survives. With no call at
            // all, null is passed to the constructor.
            if (listener != null) {
                mListener = listener;
            }

            return this;
        }

        public Builder setErrorListener(Response.ErrorListener errorListener) {
            if (errorListener != null) {
                mErrorListener = errorListener;
            }

            return this;
        }

        public UpgradeUrsRequest build() {
            return new UpgradeUrsRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
