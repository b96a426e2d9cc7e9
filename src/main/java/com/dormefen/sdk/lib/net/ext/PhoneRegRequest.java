/*
 * Registers a phone account and logs it in through one fixed endpoint, and decodes the reply as a
 * LoginResponse. The builder gathers device fields, phone, verification code, an encrypted
 * password and a timestamp into a HashMap. build() passes that same map into the request, whose
 * buildParams() returns it when the base request builds the body. The reply is mapped by Gson, and
 * if that throws, a reduced response holding only "c" and "m" is built from a JSONObject.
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

public class PhoneRegRequest extends BaseRequest<LoginResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Same map object the builder filled, so its contents are whatever the setters left in it;
     * null with the three-argument constructor.
     */
    private Map<String, String> mParams;

    public PhoneRegRequest(int method, Response.Listener<LoginResponse> listener,
                           Response.ErrorListener errorListener) {
        super(method, "https://sdk2.gamevendor.example/sdk2/phonereglogin", listener, errorListener);
    }

    public PhoneRegRequest(int method, Map<String, String> params, Response.Listener<LoginResponse> listener,
                           Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<LoginResponse> parseNetworkResponse(NetworkResponse response) {
        Response<LoginResponse> result;
        String str = "";
        try {
            // Uses the charset named in the response headers, or utf-8 when none is given.
            str = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            LoginResponse loginResponse = new Gson().fromJson(str, LoginResponse.class);
            result = Response.success(loginResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // A decoding failure leaves str as "", which is treated as unparseable and reported
            // through the error listener.
            if (TextUtils.isEmpty(str)) {
                result = Response.error(new ParseError(e));
            } else {
                // Partial recovery: if Gson rejects some field but the body is a JSON object with
                // an int-readable "c" and a string "m", the caller still gets a success.
                LoginResponse loginResponse = new LoginResponse();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    loginResponse.setC(jsonObject.getInt("c"));
                    loginResponse.setM(jsonObject.getString("m"));
                } catch (JSONException ex) {
                    // The returned ParseError carries the first exception e; ex from this retry is
                    // dropped.
                    return Response.error(new ParseError(e));
                }
                result = Response.success(loginResponse, HttpHeaderParser.parseCacheHeaders(response));
            }
        }

        return result;
    }

    public static class PhoneRegBuilder {
        private int mMethod;
        private Response.Listener<LoginResponse> mListener;
        private Response.ErrorListener mErrorListener;
        /**
         * Field setters overwrite earlier values for the same key, and a null argument is stored
         * as a null value.
         */
        private Map<String, String> mParams = new HashMap<>();

        public PhoneRegBuilder setRequestMethod(int method) {
            this.mMethod = method;
            return this;
        }

        /**
         * 设置 IMEI
         */
        public PhoneRegBuilder setImei(String andimei) {
            mParams.put("andimei", andimei);
            return this;
        }

        /**
         * 设置 AndroidId
         */
        public PhoneRegBuilder setAndroidId(String androidid) {
            mParams.put("androidid", androidid);
            return this;
        }

        /**
         * 设置 IP
         */
        public PhoneRegBuilder setIP(String clientip) {
            mParams.put("clientip", clientip);
            return this;
        }

        /**
         * 设置 手机号
         */
        public PhoneRegBuilder setPhone(String phone) {
            mParams.put("phone", phone);
            return this;
        }

        /**
         * 设置 验证码
         */
        public PhoneRegBuilder setVcode(String vcode) {
            mParams.put("vcode", vcode);
            return this;
        }

        /**
         * 设置 密码
         */
        public PhoneRegBuilder setPwd(String pwd, String keys) {
            // The password is replaced by the result of MyAesUtils.encrypt with the client secret
            // from the XianyuSDK singleton and the given keys, so the map never holds it in plain
            // form.
            mParams.put("pwd", MyAesUtils.encrypt(
                    pwd, XianyuSDK.getInstance().getClientSecret(), keys));
            return this;
        }

        /**
         * 设置 Timestamp
         */
        public PhoneRegBuilder setTime(String time) {
            // The timestamp is stored as the caller's string with no formatting or check.
            mParams.put("timestamp", time);
            return this;
        }

        public PhoneRegBuilder setListener(Response.Listener<LoginResponse> listener) {
            // Null is ignored, so a later null call cannot clear a listener set earlier.
            if (listener != null) {
                this.mListener = listener;
            }
            return this;
        }

        public PhoneRegBuilder setErrorListener(Response.ErrorListener errorListener) {
            if (errorListener != null)
                this.mErrorListener = errorListener;
            return this;
        }

        public PhoneRegRequest build() {
            // The request method defaults to 0 when setRequestMethod was never called.
            return new PhoneRegRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
