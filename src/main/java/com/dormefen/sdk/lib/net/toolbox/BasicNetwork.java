/*
 * Sends one request over HttpURLConnection and returns the body with the first value of each
 * header. POST writes the form body when there is one. The status is then sorted into success or
 * an error type. IO exceptions are mapped to VolleyError subclasses, and the connection is
 * disconnected on every path.
 */
package com.dormefen.sdk.lib.net.toolbox;

import com.dormefen.sdk.lib.net.core.ClientError;
import com.dormefen.sdk.lib.net.core.Network;
import com.dormefen.sdk.lib.net.core.NetworkError;
import com.dormefen.sdk.lib.net.core.NetworkResponse;
import com.dormefen.sdk.lib.net.core.NoConnectionError;
import com.dormefen.sdk.lib.net.core.Request;
import com.dormefen.sdk.lib.net.core.ServerError;
import com.dormefen.sdk.lib.net.core.TimeoutError;
import com.dormefen.sdk.lib.net.core.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Performs a request over HttpURLConnection. A status outside 2xx becomes ClientError (4xx) or
 * ServerError, a failed connection NoConnectionError, a timeout TimeoutError.
 */
public class BasicNetwork implements Network {
    /**
     * Applies to both the connect and the read, each 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            if (request.getMethod() == Request.Method.POST) {
                connection.setRequestMethod("POST");
                // getBody may throw AuthFailureError, a VolleyError, which leaves this method
                // unchanged.
                byte[] body = request.getBody();
                // Without a body the POST is sent with no Content-Type and no output stream.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int status = connection.getResponseCode();
            // Case-insensitive keys, so a lookup of "Content-Type" finds "content-type". Only the
            // first value of a repeated header is kept.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key; it is skipped here.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // Statuses of 400 and up are read from the error stream, because getInputStream throws
            // for them. A null error stream gives an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            NetworkResponse response = new NetworkResponse(readFully(in), headers);
            // For example, 404 becomes ClientError(404) and 503 becomes ServerError(503). A 1xx or
            // 3xx status, such as 304, also becomes ServerError, since it falls outside 200..299.
            if (status >= 400 && status < 500) {
                throw new ClientError(response, status);
            }
            if (status < 200 || status > 299) {
                throw new ServerError(response, status);
            }
            return response;
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e);
        } catch (UnknownHostException | ConnectException e) {
            throw new NoConnectionError(e);
        } catch (IOException e) {
            throw new NetworkError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            // Copies in 4096-byte chunks until read returns -1, then closes the stream.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
        }
        return bytes.toByteArray();
    }
}
