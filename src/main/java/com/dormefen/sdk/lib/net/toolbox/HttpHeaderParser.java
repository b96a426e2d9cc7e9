package com.dormefen.sdk.lib.net.toolbox;

import com.dormefen.sdk.lib.net.core.Cache;
import com.dormefen.sdk.lib.net.core.NetworkResponse;

import java.util.Map;

/**
 * Reads what the requests need from a reply's headers.
 */
public class HttpHeaderParser {

    /** The charset of the Content-Type header, or defaultCharset when it names none. */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return defaultCharset;
    }

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        return entry;
    }
}
