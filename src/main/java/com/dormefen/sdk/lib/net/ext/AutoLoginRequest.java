/*
 * Builds and parses the automatic-login call to ProtocolConfig.AUTO_LOGIN_URL. The nested Builder
 * collects device and session fields (andimei, androidid, clientip, uid, logintoken) into a map,
 * and build() passes that map to the five-argument constructor, which keeps it for buildParams.
 * For method code 1, BaseRequest.getParams merges these entries after its common fields. The reply
 * is decoded from JSON into a LoginResponse, with a fallback that fills only the c and m fields.
 */
package com.dormefen.sdk.lib.net.ext;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.net.ProtocolConfig;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.LoginResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** user to achieve automatic login interface. */
public final class AutoLoginRequest extends BaseRequest<LoginResponse>  {
	
	/** Default protocol coding. */
	protected static final String PROTOCOL_CHARSET = "utf-8";
	private Context mContext;
	
	/** Request parameter. */
	private Map<String, String> mParams; 
	
	/**
	 * Each setter writes one fixed form key and returns the builder for chaining; calling a setter
	 * twice keeps only the last value.
	 */
	public static class Builder {
		
		/** Request method. */
		private int mMethod;
		/** Request parameter. */
		private Map<String, String> mParams = new HashMap<String, String>();
		/** Request listener. */
		private Response.Listener<LoginResponse> mListener;
		private Response.ErrorListener mErrorListener;
		private Context context;
		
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
		
		public Builder setIP(String IP) {
			mParams.put("clientip", IP);
			return this;
		}
		
		public Builder setUid(String uid) {
			mParams.put("uid", uid);
			return this;
		}
		
		public Builder setLoginToken(String token) {
			mParams.put("logintoken", token);
			return this;
		}
		
		/**
		 * A null argument is ignored, so a listener set earlier stays in place.
		 */
		public Builder setListener(Response.Listener<LoginResponse> mListener) {
			if (null != mListener) {
				this.mListener = mListener;
			}
			return this;
		}
		
		public Builder setErrorListener(Response.ErrorListener listener) {
			if (null != listener) {
				this.mErrorListener = listener;
			}
			return this;
		}
		
		public Builder setContext(Context context){
			this.context = context;
			return this;
		}
		
		/**
		 * The builder's own map is handed over without copying, so setters called on this Builder
		 * after build() also change the built request's parameters.
		 */
		public AutoLoginRequest build() {
			return new AutoLoginRequest(mMethod, mParams, mListener, mErrorListener,context);
		}
		
	}
	
	
	
	public AutoLoginRequest(int method, Response.Listener<LoginResponse> listener,
            Response.ErrorListener errorListener) {
		super(method, ProtocolConfig.AUTO_LOGIN_URL, listener, errorListener);
	}

	/**
	 * Chains to the three-argument constructor for URL and listeners, then stores the map that
	 * buildParams returns; the three-argument form leaves that map unset.
	 */
	public AutoLoginRequest(int method, Map<String, String> params, Response.Listener<LoginResponse> listener,
			Response.ErrorListener errorListener,Context context) {
		this(method, listener, errorListener);

		this.mParams = params;
		mContext = context;
	}

	/**
	 * Parsing the response data; falls back to reading only "c" and "m" when full parsing fails.
	 */
	@Override
	protected Response<LoginResponse> parseNetworkResponse(NetworkResponse response) {
		// Starts empty so the catch block can tell a decoding failure (still empty) from a Gson
		// failure on text that was read.
		String parsed = "";
		Response<LoginResponse> result;
		
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			LoginResponse loginResponse = new Gson().fromJson(parsed, LoginResponse.class);
			result = Response.success(loginResponse, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Empty text, such as a zero-length body or a charset error, gives a ParseError
			// carrying the original exception.
			if (TextUtils.isEmpty(parsed)) {
				result = Response.error(new ParseError(e));
			} else {
				// Fallback for bodies Gson rejects: keep only the integer c and string m, e.g.
				// {"c":1,"m":"ok",...} gives c=1, m="ok" and no other fields.
				LoginResponse loginResponse = new LoginResponse();
				try {
					JSONObject obj = new JSONObject(parsed);
					loginResponse.setC(obj.getInt("c"));
					loginResponse.setM(obj.getString("m"));
				} catch (JSONException e1) {
					// Missing or mistyped c or m ends here, and the error wraps the first Gson
					// exception, not this JSON one.
					return Response.error(new ParseError(e));
				}
				result = Response.success(loginResponse, HttpHeaderParser.parseCacheHeaders(response));
			}
		}
		return result;
	}

	@Override
	protected Map<String, String> buildParams() {
		return mParams;
	}

}
