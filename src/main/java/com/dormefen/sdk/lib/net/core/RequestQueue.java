/*
 * Runs requests on four daemon worker threads. Each worker fetches the reply through the Network
 * and parses it with the request. It then hands the result, or an error, to the delivery. start
 * must run before add.
 */
package com.dormefen.sdk.lib.net.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs each added request on a pool of worker threads and delivers its result through the
 * delivery. add() may be called from any thread once start() has run.
 */
public class RequestQueue {
    private static final int THREAD_POOL_SIZE = 4;

    private final Network mNetwork;
    private final ResponseDelivery mDelivery;
    /**
     * volatile so that a thread calling add sees the executor created by start.
     */
    private volatile ExecutorService mExecutor;

    public RequestQueue(Network network, ResponseDelivery delivery) {
        mNetwork = network;
        mDelivery = delivery;
    }

    /**
     * synchronized with a null check, so a repeated start keeps the first pool.
     */
    public synchronized void start() {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "dormefen-network");
                    // Daemon threads do not keep the process alive when only they remain.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    public <T> Request<T> add(final Request<T> request) {
        // Calling add before start throws NullPointerException, because mExecutor is still null.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    private void perform(Request<?> request) {
        try {
            NetworkResponse networkResponse = mNetwork.performRequest(request);
            Response<?> response = request.parseNetworkResponse(networkResponse);
            // A parser that returns null produces a ParseError with status 0.
            if (response == null) {
                mDelivery.postError(request, new ParseError(networkResponse, 0));
            } else {
                mDelivery.postResponse(request, response);
            }
        } catch (VolleyError error) {
            mDelivery.postError(request, error);
        } catch (RuntimeException e) {
            mDelivery.postError(request, new VolleyError(e));
        }
    }
}
