/*
 * Sends device ids, client IP, phone, vcode, token, timestamp and an encrypted password to one
 * fixed endpoint, and turns the reply into a LoginResponse. PhoneLoginBuilder setters fill one
 * HashMap. build() hands that map to the request, and buildParams() returns it to BaseRequest. The
 * reply is parsed with Gson first, then with org.json for c and m alone. It is an error only when
 * both parses fail.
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

/**
 * 升级绑定手机号接口实现类
 */

public class UpgradePhoneLoginRequest extends BaseRequest<LoginResponse> {

    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * This is the builder's map itself, not a copy. It stays null when only the three-argument
     * constructor runs, and buildParams() then returns null.
     */
    private Map<String, String> mParams;

    public UpgradePhoneLoginRequest(int method, Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk.gameapi.example/sdk2/bindXy/changePhonenumber", listener, errorListener);
    }

    public UpgradePhoneLoginRequest(int method, Map<String, String> params,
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
        // This stays empty if decoding the bytes threw or the body was empty. The catch block
        // checks it to tell whether there is any text to salvage.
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
                    // Example: {"c":7,"m":"x",...} with another field that clashes with
                    // LoginResponse makes Gson throw. Here it still gives c=7 and m="x", and every
                    // other field stays as a new LoginResponse leaves it.
                    jsonObject = new JSONObject(jsonString);
                    loginResponse.setC(jsonObject.getInt("c"));
                    loginResponse.setM(jsonObject.getString("m"));
                } catch (JSONException je) {
                    // Reached when the text is not a JSON object or lacks c or m. The error wraps
                    // the Gson exception e, not je.
                    return Response.error(new ParseError(e));
                }
                // This is still a success although only two fields are set, so listeners must
                // handle a partial object.
                result = Response.success(loginResponse, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
        return result;
    }

    public static class PhoneLoginBuilder {
        private Map<String, String> mParams;
        private int mMethod;
        private Response.Listener<LoginResponse> mListener;
        private Response.ErrorListener mErrorListener;

        public PhoneLoginBuilder() {
            // build() passes this very map on, so setters called after build() also change the
            // built request's parameters.
            mParams = new HashMap<>();
        }

        public PhoneLoginBuilder setRequestMethod(int method) {
            // If this is never called, the method stays 0.
            mMethod = method;

            return this;
        }

        public PhoneLoginBuilder setImei(String imei) {
            // A repeat call replaces the earlier value under the same key, and a null argument is
            // stored as a null value.
            mParams.put("andimei", imei);

            return this;
        }

        public PhoneLoginBuilder setAndroidId(String androidId) {
            mParams.put("androidid", androidId);

            return this;
        }

        public PhoneLoginBuilder setIP(String ip) {
            mParams.put("clientip", ip);

            return this;
        }

        public PhoneLoginBuilder setPhone(String phone) {
            mParams.put("phone", phone);

            return this;
        }

        public PhoneLoginBuilder setVcode(String vcode) {
            mParams.put("vcode", vcode);

            return this;
        }

        public PhoneLoginBuilder setToken(String token) {
            mParams.put("token", token);

            return this;
        }

        public PhoneLoginBuilder setPassword(String pwd, String timestamp) {
            // The timestamp is only an encryption input here and is not stored. Only setTime adds
            // the timestamp key.
            pwd = MyAesUtils.encrypt(pwd, XianyuSDK.getInstance().getClientSecret(), timestamp);
            mParams.put("password", pwd);

            return this;
        }

        public PhoneLoginBuilder setTime(String timestamp) {
            mParams.put("timestamp", timestamp);

            return this;
        }

        public PhoneLoginBuilder setListener(Response.Listener<LoginResponse> listener) {
            // A null argument is ignored and an earlier listener is kept. If none is ever set,
            // null reaches the request.
            if (listener != null) {
                mListener = listener;
            }

            return this;
        }

        public PhoneLoginBuilder setErrorListener(Response.ErrorListener errorListener) {
            if (errorListener != null) {
                mErrorListener = errorListener;
            }

            return this;
        }

        public UpgradePhoneLoginRequest build() {
            return new UpgradePhoneLoginRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
