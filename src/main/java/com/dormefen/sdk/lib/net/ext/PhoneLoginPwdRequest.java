/*
 * Sends a phone-number-and-password login to a fixed endpoint and turns the reply into a
 * LoginResponse. The nested builder collects form fields in a HashMap and runs the password
 * through MyAesUtils.encrypt before storing it. build() hands that map to the request, and
 * buildParams() returns it whenever the base request asks for parameters. parseNetworkResponse
 * tries a full Gson mapping first and, if that throws, falls back to reading only the "c" and "m"
 * fields.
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

public class PhoneLoginPwdRequest extends BaseRequest<LoginResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Holds the builder's own map by reference, not a copy, so builder setters called after
     * build() still change what this request sends; stays null with the three-argument
     * constructor.
     */
    private Map<String, String> mParams;

    public PhoneLoginPwdRequest(int method, Response.Listener<LoginResponse> listener,
                                Response.ErrorListener errorListener) {
        super(method, "https://sdk2.gamevendor.example/sdk2/phoneloginpwd", listener, errorListener);
    }

    public PhoneLoginPwdRequest(int method, Map<String, String> params, Response.Listener<LoginResponse> listener,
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
            // The charset comes from the response headers and falls back to utf-8; if this
            // decoding throws, str keeps its empty initial value.
            str = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            LoginResponse loginResponse = new Gson().fromJson(str, LoginResponse.class);
            result = Response.success(loginResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // An empty str leaves no text to retry with, so the failure goes out as a ParseError.
            if (TextUtils.isEmpty(str)) {
                result = Response.error(new ParseError(e));
            } else {
                // Fallback: a body like {"c":0,"m":"ok",...} whose other fields made Gson throw
                // still yields a success carrying only c=0 and m="ok".
                LoginResponse loginResponse = new LoginResponse();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    loginResponse.setC(jsonObject.getInt("c"));
                    loginResponse.setM(jsonObject.getString("m"));
                } catch (JSONException ex) {
                    // A missing "c" or "m", or text that is not a JSON object, ends here, and the
                    // ParseError wraps the first exception e, not ex.
                    return Response.error(new ParseError(e));
                }
                result = Response.success(loginResponse, HttpHeaderParser.parseCacheHeaders(response));
            }
        }

        return result;
    }

    public static class PhoneLoginBuilder {
        private int mMethod;
        private Response.Listener<LoginResponse> mListener;
        private Response.ErrorListener mErrorListener;
        private Map<String, String> mParams = new HashMap<>();

        public PhoneLoginBuilder setRequestMethod(int method) {
            this.mMethod = method;
            return this;
        }

        /**
         * 设置 IMEI
         */
        public PhoneLoginBuilder setImei(String andimei) {
            mParams.put("andimei", andimei);
            return this;
        }

        /**
         * 设置 AndroidId
         */
        public PhoneLoginBuilder setAndroidId(String androidid) {
            mParams.put("androidid", androidid);
            return this;
        }

        /**
         * 设置 IP
         */
        public PhoneLoginBuilder setIP(String clientip) {
            mParams.put("clientip", clientip);
            return this;
        }

        /**
         * 设置 手机号
         */
        public PhoneLoginBuilder setPhone(String phone) {
            mParams.put("phone", phone);
            return this;
        }

        /**
         * 设置 密码
         */
        public PhoneLoginBuilder setPwd(String pwd, String keys) {
            // The stored "pwd" is whatever MyAesUtils.encrypt returns for the raw password, the
            // client secret from the XianyuSDK singleton and the caller's keys; the plain password
            // is never put in the map.
            mParams.put("pwd", MyAesUtils.encrypt(
                    pwd, XianyuSDK.getInstance().getClientSecret(), keys));
            return this;
        }

        /**
         * 设置 timestamp
         */
        public PhoneLoginBuilder setTime(String time) {
            mParams.put("timestamp", time);
            return this;
        }

        public PhoneLoginBuilder setListener(Response.Listener<LoginResponse> listener) {
            // A null listener is ignored and keeps any earlier one; if none is ever set, the
            // request is built with a null listener.
            if (listener != null) {
                this.mListener = listener;
            }
            return this;
        }

        public PhoneLoginBuilder setErrorListener(Response.ErrorListener errorListener) {
            if (errorListener != null)
                this.mErrorListener = errorListener;
            return this;
        }

        public PhoneLoginPwdRequest build() {
            // mMethod is 0 unless setRequestMethod was called.
            return new PhoneLoginPwdRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
