/*
 * Runs the SDK's Volley-style RequestQueue against a JDK HttpServer on 127.0.0.1. /echo answers
 * with the request method, the raw body and a fixed UTF-8 suffix. /missing answers 404 with no
 * body. Responses are delivered through the main looper, so idleUntil polls a result holder while
 * idling it. The tests check form encoding, main-thread delivery, and that HTTP errors, null
 * parses and refused connections reach the error listener.
 */
package com.dormefen.sdk.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormefen.sdk.lib.net.core.ClientError;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.ParseError;
import com.dormefen.sdk.lib.net.core.RequestQueue;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.core.VolleyError;
import com.dormefen.sdk.lib.net.ext.BaseLogRequest;
import com.dormefen.sdk.lib.net.toolbox.StringRequest;
import com.dormefen.sdk.lib.net.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    private HttpServer server;
    private String base;
    private RequestQueue queue;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads the request body until end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            byte[] reply = (exchange.getRequestMethod() + " " + body + " 成功").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            // The length is the byte count, not the character count: each of the two closing
            // characters takes 3 bytes in UTF-8.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/missing", exchange -> {
            // -1 sends no body at all.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Up to 500 rounds of 10 ms, about 5 s. On timeout it returns quietly and leaves null for the
     * assertion to report.
     */
    private static void idleUntil(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postsParamsAndDeliversOnTheMainThread() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        // Method 1 is sent as POST, as the echoed reply shows.
        queue.add(new BaseLogRequest<String>(1, base + "/echo", response -> {
            thread.set(Thread.currentThread());
            body.set(response);
        }, null) {
            @Override
            protected Map<String, String> buildParams() {
                return Collections.singletonMap("name", "a b&c");
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8), null);
            }
        });
        idleUntil(body);
        // Params are form-encoded, so "a b&c" becomes a+b%26c: the space turns into + and & into
        // %26.
        assertEquals("POST name=a+b%26c 成功", body.get());
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void httpErrorsAndFailedParsesReachTheErrorListener() throws Exception {
        AtomicReference<VolleyError> notFound = new AtomicReference<>();
        // Method 0 is sent as GET.
        queue.add(new StringRequest(0, base + "/missing", response -> { }, notFound::set));
        idleUntil(notFound);
        assertTrue(notFound.get() instanceof ClientError);
        // requestCode carries the HTTP status.
        assertEquals(404, notFound.get().requestCode);

        AtomicReference<VolleyError> unparsed = new AtomicReference<>();
        // No params means no body. A null from parseNetworkResponse is reported as ParseError.
        queue.add(new BaseLogRequest<String>(0, base + "/echo", response -> { }, unparsed::set) {
            @Override
            protected Map<String, String> buildParams() {
                return null;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return null;
            }
        });
        idleUntil(unparsed);
        assertTrue(unparsed.get() instanceof ParseError);

        AtomicReference<VolleyError> refused = new AtomicReference<>();
        // Stopping the server first makes the connection fail. Only the presence of an error is
        // checked, not its type.
        server.stop(0);
        queue.add(new StringRequest(0, base + "/echo", response -> { }, refused::set));
        idleUntil(refused);
        assertNotNull(refused.get());
    }
}
