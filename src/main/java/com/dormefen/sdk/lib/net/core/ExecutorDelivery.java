/*
 * Moves request outcomes onto the thread of the given handler's looper. Each post queues one
 * runnable. That runnable calls deliverResponse with the result on success, or deliverError
 * otherwise, and then runs the optional runnable.
 */
package com.dormefen.sdk.lib.net.core;

import android.os.Handler;

/**
 * Hands results to the request's listeners on the thread of the given handler.
 */
public class ExecutorDelivery implements ResponseDelivery {
    private final Handler mHandler;

    public ExecutorDelivery(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
        // Posting instead of calling directly keeps listeners off the worker thread that performed
        // the request.
        mHandler.post(new Runnable() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void run() {
                // The raw cast is needed because the response's type parameter cannot be matched
                // to the request's wildcard.
                if (response.isSuccess()) {
                    ((Request) request).deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        // Wrapping the error in Response.error sends failures down the same delivery path as
        // results.
        postResponse(request, Response.error(error));
    }
}
