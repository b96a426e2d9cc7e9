/*
 * Holds integer codes for login methods, user-center function selectors and screen orientation.
 * Callers compare against these values, so they must stay stable.
 */
package com.dormefen.sdk.lib.common;

public class FunctionConstant {
    public final static int URS_LOGIN = 1;  //URS_LOGIN means use URS account to loggin
    public final static int MOBILE_LOGIN = 2;

    public final static String UC_FUNCTION = "function";
    public final static int UC_GUEST = 1;
    public final static int VERIFY = 2;

    public final static class Orientation {
        public final static int LANSCAPE = 6;
        public final static int PORTRAIT = 7;
    }
}
