/*
 * Common base for the SDK's API requests. For method code 1, getParams fills a persistent map with
 * fixed client fields (game and channel id, SDK and OS version, device id), then overlays the
 * subclass's buildParams entries. deliverResponse casts the object it receives to T for the
 * listener stored at construction.
 */
package com.dormefen.sdk.lib.net.ext;

import android.os.Build;
import android.text.TextUtils;

import com.dormefen.sdk.lib.XianyuSDK;
import com.dormefen.sdk.lib.common.XianyuCode;
import com.dormefen.sdk.lib.net.core.AuthFailureError;
import com.dormefen.sdk.lib.net.core.Request;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.repository.local.SDCardPersistance;

import java.util.HashMap;
import java.util.Map;

/** request base class. */
public abstract class BaseRequest<T> extends Request {
	
	/** Request listener. */
	private Response.Listener<T> mListener;
	/** Request parameter. */
	private Map<String, String> mParams;
	/** Request method. */
	private int mMethod;

	public BaseRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		mParams = new HashMap<String, String>();
		mMethod = method;
		
	}

	/** common parameters are only sent for POST (1); GET (0) gets none. */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		if (mMethod == 1) {
			// The iOS identifier fields are sent as empty strings on this platform.
			mParams.put("iosidfa", "");
			mParams.put("gameid", XianyuSDK.getInstance().getClientId());
			mParams.put("channelid", XianyuSDK.getInstance().getChannelId());
			mParams.put("iosidfv", "");
			mParams.put("sdkver", XianyuCode.VERSION);
			mParams.put("ostype", "android");
			// TextUtils.isEmpty covers both null and "", so a missing device id is sent as an
			// empty value rather than null.
			mParams.put("deviceid", TextUtils.isEmpty(SDCardPersistance.getInstance().getDeviceId()) ? "" : SDCardPersistance.getInstance().getDeviceId());
			mParams.put("sysver", Build.VERSION.RELEASE);
			// Added last, so a subclass key with the same name, such as deviceid, replaces the
			// common value.
			mParams.putAll(buildParams());
		} else if (mMethod == 0) {
		}
		return mMethod == 1 ? mParams : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(Object response) {
		// The cast is unchecked, so the object passed in must be the T the listener expects.
		mListener.onResponse((T)response);
	}
	
	/**
	 * build request parameters
	 */
	protected abstract Map<String, String> buildParams();
}
