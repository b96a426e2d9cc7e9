/*
 * Holds the SDK version label and the integer result code that marks success.
 */
package com.dormefen.sdk.lib.common;

public class XianyuCode {
    public static final String VERSION = "v3.3.4_b12567";
    public static final int SUCCESS = 1;
}
