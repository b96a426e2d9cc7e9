/*
 * Sends device ids, client IP, a timestamp, uname and an encrypted pwd to a fixed endpoint, and
 * parses the reply into a LoginResponse. The nested Builder fills a HashMap and build() passes it
 * to the request. buildParams() returns that map when BaseRequest forms the request.
 * parseNetworkResponse tries Gson and falls back to c and m via org.json. It gives a ParseError
 * only when neither parse works.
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
 * @description 用户注册接口实现类
 */
public final class UrsRegisterRequest extends BaseRequest<LoginResponse> {

    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * This refers to the builder's map. The three-argument constructor leaves it null.
     */
    private Map<String, String> mParams;

    public UrsRegisterRequest(int method, Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener) {
        super(method, "https://sdk.gameapi.example/sdk2/registerlogin", listener, errorListener);
    }

    public UrsRegisterRequest(int method, Map<String, String> params,
                          Response.Listener<LoginResponse> listener,
                          Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        this.mParams = params;
    }

    @Override
    protected Response<LoginResponse> parseNetworkResponse(NetworkResponse response) {
        // This stays empty if the String constructor threw or there were no bytes. The catch block
        // then knows there is no text to retry.
        String jsonString = "";
        Response<LoginResponse> result;
        try {
            // Decoding uses the header charset, passing PROTOCOL_CHARSET as the default.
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
                    // Trace: the text "[1]" is not empty, Gson throws, and JSONObject throws too,
                    // so the request fails. By contrast, {"c":0,"m":"ok",...} rejected by Gson
                    // yields c=0 and m="ok" here.
                    jsonObject = new JSONObject(jsonString);
                    loginResponse.setC(jsonObject.getInt("c"));
                    loginResponse.setM(jsonObject.getString("m"));
                } catch (JSONException je) {
                    // The wrapped cause is e, from Gson or from decoding, not je.
                    return Response.error(new ParseError(e));
                }
                // Partial objects count as success. Fields beyond c and m keep a new
                // LoginResponse's values.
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
            // build() passes this map by reference, so later setter calls reach the built request.
            mParams = new HashMap<>();
        }

        public Builder setRequestMethod(int method) {
            // If this is never called, mMethod stays 0.
            this.mMethod = method;

            return this;
        }

        public Builder setImei(String imei) {
            // Setters overwrite earlier values under the same key and store null arguments as null
            // values.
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

        public Builder setTime(String time) {
            mParams.put("timestamp", time);

            return this;
        }

        public Builder setUname(String username) {
            mParams.put("uname", username);

            return this;
        }

        public Builder setPwd(String pwd, String timestamp) {
            // The encryption inputs are the client secret from the SDK singleton and this
            // timestamp. The timestamp is not put in the map; only setTime does that.
            pwd = MyAesUtils.encrypt(pwd, XianyuSDK.getInstance().getClientSecret(), timestamp);
            mParams.put("pwd", pwd);

            return this;
        }

        public Builder setListener(Response.Listener<LoginResponse> listener) {
            // Null arguments are skipped, so an earlier listener is kept. If no listener is ever
            // set, null reaches the request.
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

        public UrsRegisterRequest build() {
            return new UrsRegisterRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
