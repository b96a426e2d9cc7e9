/*
 * Uploads a log record to a fixed log endpoint and decodes the reply as a PostLogResponse. The
 * builder maps each of its nine string setters to one form key in a HashMap, and build() hands
 * that map to the request, where buildParams() returns it. Parsing first tries a full Gson mapping
 * and, if that throws, rebuilds a PostLogResponse from just the "c" and "m" fields of a
 * JSONObject. An error response is returned if that fallback fails too.
 */
package com.dormefen.sdk.lib.net.ext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKLogRequest extends BaseRequest<PostLogResponse> {
    protected static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * References the builder's live map, so setters used after build() still change the
     * parameters; null if constructed without params.
     */
    private Map<String, String> mParams;

    public SDKLogRequest(int method, Response.Listener<PostLogResponse> listener,
                         Response.ErrorListener errorListener) {
        super(method, "https://gnaf.gamevendor.example/debuglog/sdk/Postdata.html", listener, errorListener);
    }

    public SDKLogRequest(int method, Map<String, String> params, Response.Listener<PostLogResponse> listener,
                         Response.ErrorListener errorListener) {
        this(method, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> buildParams() {
        return mParams;
    }

    @Override
    protected Response<PostLogResponse> parseNetworkResponse(NetworkResponse response) {
        Response<PostLogResponse> result;
        String str = "";
        try {
            // Decodes with the header charset, defaulting to utf-8; if this throws, str stays
            // empty.
            str = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            PostLogResponse logResponse = new Gson().fromJson(str, PostLogResponse.class);
            result = Response.success(logResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Nothing was decoded, so there is no text for the fallback parse and a ParseError is
            // returned.
            if (TextUtils.isEmpty(str)) {
                result = Response.error(new ParseError(e));
            } else {
                // Fallback for bodies Gson could not map: a reply such as {"c":1,"m":"saved"}
                // gives a success with c=1 and m="saved", and all other fields keep their
                // defaults.
                PostLogResponse logResponse = new PostLogResponse();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    logResponse.setC(jsonObject.getInt("c"));
                    logResponse.setM(jsonObject.getString("m"));
                } catch (JSONException ex) {
                    // Reached when the body is not a JSON object or lacks "c" or "m"; the error
                    // wraps the Gson-side exception e.
                    return Response.error(new ParseError(e));
                }
                result = Response.success(logResponse, HttpHeaderParser.parseCacheHeaders(response));
            }
        }

        return result;
    }

    public static class Builder {
        private int mMethod;
        private Response.Listener<PostLogResponse> mListener;
        private Response.ErrorListener mErrorListener;
        /**
         * The request is built with exactly the keys set here; a repeated setter overwrites its
         * key, and unset keys are not sent as empty values.
         */
        private Map<String, String> mParams = new HashMap<>();

        public Builder setRequestMethod(int method) {
            this.mMethod = method;
            return this;
        }

        public Builder setCpfds(String cpfds) {
            mParams.put("cpfds", cpfds);
            return this;
        }

        public Builder setEname(String ename) {
            mParams.put("ename", ename);
            return this;
        }

        public Builder setExtradata(String extradata) {
            mParams.put("extradata", extradata);
            return this;
        }

        public Builder setType(String type) {
            mParams.put("type", type);
            return this;
        }

        public Builder setGameId(String gameid) {
            mParams.put("gameid", gameid);
            return this;
        }

        public Builder setUid(String uid) {
            mParams.put("uid", uid);
            return this;
        }

        public Builder setLogName(String logname) {
            mParams.put("logname", logname);
            return this;
        }

        public Builder setLogContent(String logcontent) {
            // The log content goes into the map as given, with no length limit or encoding applied
            // here.
            mParams.put("logcontent", logcontent);
            return this;
        }

        public Builder setChannelId(String channelid) {
            mParams.put("channelid", channelid);
            return this;
        }

        public Builder setListener(Response.Listener<PostLogResponse> listener) {
            // A null listener is skipped, keeping any earlier one.
            if (listener != null) {
                this.mListener = listener;
            }
            return this;
        }

        public Builder setErrorListener(Response.ErrorListener errorListener) {
            if (errorListener != null)
                this.mErrorListener = errorListener;
            return this;
        }

        public SDKLogRequest build() {
            // mMethod is 0 unless setRequestMethod was called.
            return new SDKLogRequest(mMethod, mParams, mListener, mErrorListener);
        }
    }
}
