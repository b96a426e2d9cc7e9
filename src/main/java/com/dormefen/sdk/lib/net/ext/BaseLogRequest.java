/*
 * Base for requests that send only the parameters a subclass supplies, without the common game,
 * channel and device fields that BaseRequest adds. Subclasses implement buildParams, and getParams
 * merges its result into a map kept for the request's lifetime when the method code is 1.
 * deliverResponse casts whatever it receives to T and passes it to the listener given at
 * construction.
 */
package com.dormefen.sdk.lib.net.ext;

import com.dormefen.sdk.lib.net.core.AuthFailureError;
import com.dormefen.sdk.lib.net.core.Request;
import com.dormefen.sdk.lib.net.core.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends the raw Request type, so deliverResponse takes Object and its cast to T is unchecked.
 */
public abstract class BaseLogRequest<T> extends Request {
	
	/** Request listener. */
	private Response.Listener<T> mListener;
	/** Request parameter. */
	private Map<String, String> mParams;
	/** Request method. */
	private int mMethod;

	public BaseLogRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		mParams = new HashMap<String, String>();
		mMethod = method;
		
	}

	/** parameters are only sent for POST (1); GET (0) gets none. */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		if (mMethod == 1) {
			// The map persists, so a second call re-puts the same keys instead of starting from an
			// empty map.
			mParams.putAll(buildParams());
		} else if (mMethod == 0) {
		}
		return mMethod == 1 ? mParams : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(Object response) {
		mListener.onResponse((T)response);
	}
	
	/**
	 * build request parameters
	 */
	protected abstract Map<String, String> buildParams();
}
