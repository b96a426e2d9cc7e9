package com.dormefen.sdk.lib.net.core;

import java.util.Map;

/**
 * Nothing is cached; an Entry only keeps what a successful reply came with.
 */
public interface Cache {
    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
