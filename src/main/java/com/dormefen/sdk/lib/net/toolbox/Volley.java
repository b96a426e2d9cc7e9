package com.dormefen.sdk.lib.net.toolbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dormefen.sdk.lib.net.core.ExecutorDelivery;
import com.dormefen.sdk.lib.net.core.RequestQueue;

public class Volley {

    /** A started queue that performs requests over HTTP and delivers on the main thread. */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new BasicNetwork(),
                new ExecutorDelivery(new Handler(Looper.getMainLooper())));
        queue.start();
        return queue;
    }
}
