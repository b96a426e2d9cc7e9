/*
 * Object for a WebView's JavaScript side; its closePage call finishes the wrapped activity unless
 * that is null.
 */
package com.dormefen.sdk.lib.task;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class JsBridge {

    private Activity mContext;

    public JsBridge(Activity context) {
        mContext = context;
    }

    @JavascriptInterface
    public void closePage(){
        if(mContext != null){
            mContext.finish();
        }
    }
}
