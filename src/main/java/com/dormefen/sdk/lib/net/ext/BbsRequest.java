/*
 * Builds and parses the request to ProtocolConfig.BBS. BbsBuilder gathers device fields (andimei,
 * androidid, clientip) into a map, which build() passes to the four-argument constructor for
 * buildParams to return. BaseRequest.getParams merges those entries after its common fields when
 * the method code is 1. The reply is decoded from JSON into a BbsResponse, falling back to just c
 * and m when full decoding fails.
 */
package com.dormefen.sdk.lib.net.ext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.net.ProtocolConfig;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.toolbox.HttpHeaderParser;
import com.dormefen.sdk.lib.repository.response.BbsResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BbsRequest extends BaseRequest<BbsResponse> {
	
	/** Default protocol coding. */
	protected static final String PROTOCOL_CHARSET = "utf-8";
	
	/** Request parameter. */
	private Map<String, String> mParams;
	
	/**
	 * Setters write fixed form keys and return the builder; later calls to the same setter
	 * overwrite earlier values.
	 */
	public static class BbsBuilder {
		
		/** Request method. */
		private int mMethod;
		/** Request parameter. */
		private Map<String, String> mParams = new HashMap<String, String>();
		/** Request listener. */
		private Response.Listener<BbsResponse> mListener;
		private Response.ErrorListener mErrorListener;
		
		public BbsBuilder setRequestMethod(int method) {
			this.mMethod = method;
			return this;
		}
		
		public BbsBuilder setImei(String imei) {
			mParams.put("andimei", imei);
			return this;
		}
		
		public BbsBuilder setAndroidId(String androidId) {
			mParams.put("androidid", androidId);
			return this;
		}
		
		public BbsBuilder setIP(String IP) {
			mParams.put("clientip", IP);
			return this;
		}
		
		/**
		 * A null listener is skipped, leaving any earlier one in place.
		 */
		public BbsBuilder setListener(Response.Listener<BbsResponse> mListener) {
			if (null != mListener) {
				this.mListener = mListener;
			}
			return this;
		}
		
		public BbsBuilder setErrorListener(Response.ErrorListener listener) {
			if (null != listener) {
				this.mErrorListener = listener;
			}
			return this;
		}
		
		/**
		 * The builder's map is passed by reference, so later setter calls on the same builder also
		 * reach this request.
		 */
		public BbsRequest build() {
			return new BbsRequest(mMethod, mParams, mListener, mErrorListener);
		}
		
	}
	
	public BbsRequest(int method, Response.Listener<BbsResponse> listener,
            Response.ErrorListener errorListener) {
		super(method, ProtocolConfig.BBS, listener, errorListener);
	}

	/**
	 * The three-argument constructor sets URL and listeners only; this one also stores the map
	 * that buildParams returns.
	 */
	public BbsRequest(int method, Map<String, String> params, Response.Listener<BbsResponse> listener,
			Response.ErrorListener errorListener) {
		this(method, listener, errorListener);

		this.mParams = params;
	}

	/**
	 * Parsing the response data; falls back to reading only "c" and "m" when full parsing fails.
	 */
	@Override
	protected Response<BbsResponse> parseNetworkResponse(NetworkResponse response) {
		// Stays empty if building the String throws, which the catch block uses to choose between
		// an error and the c/m fallback.
		String parsed = "";
		Response<BbsResponse> result;
		
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			BbsResponse bbs = new Gson().fromJson(parsed, BbsResponse.class);
			result = Response.success(bbs, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// No text was read, so a ParseError wraps the original exception.
			if (TextUtils.isEmpty(parsed)) {
				result = Response.error(new ParseError(e));
			} else {
				// Partial result: only c and m are set, e.g. {"c":0,"m":"x",...} yields c=0,
				// m="x", and the other fields keep their defaults.
				BbsResponse bbs = new BbsResponse();
				try {
					JSONObject obj = new JSONObject(parsed);
					bbs.setC(obj.getInt("c"));
					bbs.setM(obj.getString("m"));
				} catch (JSONException e1) {
					// Wraps the Gson exception e, not the JSON exception e1.
					return Response.error(new ParseError(e));
				}
				result = Response.success(bbs, HttpHeaderParser.parseCacheHeaders(response));
			}
		}
		return result;
	}

	@Override
	protected Map<String, String> buildParams() {
		return mParams;
	}

}
