/*
 * Sends device ids, client IP, a timestamp, uname and an encrypted pwd to one fixed endpoint, and
 * turns the reply into a LoginResponse. Builder setters collect these in a HashMap that build()
 * passes to the request. buildParams() returns that map to BaseRequest. Parsing tries Gson first,
 * then recovers only c and m with org.json. It fails only when both parses fail.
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

/*
 * @description 账号登录接口实现类
 */
public final class UrsLoginRequest extends BaseRequest<LoginResponse> {

    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * This is not copied from the builder. It is null when the three-argument constructor is used
     * alone, which makes buildParams() return null.
     */
    private Map<String, String> mParams;

    public UrsLoginRequest(int method, Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk.gameapi.example/sdk2/ptunamelogin", listener, errorListener);
    }

    public UrsLoginRequest(int method, Map<String, String> params,
                            Response.Listener<LoginResponse> listener,
                            Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        this.mParams = params;
    }

    @Override
    protected Response<LoginResponse> parseNetworkResponse(NetworkResponse response) {
        // This stays empty when decoding threw or the body was empty. The catch block checks it
        // before trying org.json.
        String jsonString = "";
        Response<LoginResponse> result;
        try {
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Gson gson = new Gson();
            // Gson throws on text that is not valid JSON or whose fields clash with LoginResponse
            // types, which sends control to the catch block.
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
                    jsonObject = new JSONObject(jsonString);
                    // Example: {"c":2,"m":"no",...} that Gson rejected still yields c=2 and
                    // m="no". getInt also accepts a numeric string such as "2".
                    loginResponse.setC(jsonObject.getInt("c"));
                    loginResponse.setM(jsonObject.getString("m"));
                } catch (JSONException je) {
                    // Text that is not a JSON object, or that is missing c or m, ends here. The
                    // error wraps the Gson exception e instead of je.
                    return Response.error(new ParseError(e));
                }
                // This is a success with only two fields set. Listeners see the rest as a new
                // LoginResponse leaves them.
                result = Response.success(loginResponse, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
        return result;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    public static class Builder {
        private Map<String, String> mParams;
        private int mMethod;
        private Response.Listener<LoginResponse> mListener;
        private Response.ErrorListener mErrorListener;

        public Builder() {
            // build() shares this map with the request, so setters called afterwards still change
            // its parameters.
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

        public Builder setTime(String timestamp) {
            mParams.put("timestamp", timestamp);

            return this;
        }

        public Builder setUname(String username) {
            mParams.put("uname", username);

            return this;
        }

        public Builder setPwd(String pwd, String timestamp) {
            // The encryption takes the SDK singleton's client secret and this timestamp. The
            // timestamp itself is not stored; only setTime adds it.
            pwd = MyAesUtils.encrypt(pwd, XianyuSDK.getInstance().getClientSecret(), timestamp);
            mParams.put("pwd", pwd);

            return this;
        }

        public Builder setListener(Response.Listener<LoginResponse> listener) {
            // A null argument leaves the earlier listener in place. If no listener is ever set,
            // null is passed on.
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

        public UrsLoginRequest build() {
            return new UrsLoginRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
