/*
 * Gathers the string keys used by the login, account, settings and forum code into constants on
 * one nested holder class. Callers share these names instead of repeating the literals, so a
 * changed value here changes every reader and writer of that key at once.
 */
package com.dormefen.sdk.lib.common;

public final class Common {

    /**
     * common key
     */
    public static final class CommonKey {
        //login
        public static final String LOGIN_KEYSTRING = "YOUR_LOGIN_KEYSTRING"; //only for login
        /**
         * This entry is a fixed numeric value stored as a String rather than a key name. Callers
         * must parse it if they need a number.
         */
        public static final String LOGIN_TIME = "1034332233";
        public static final String LOGIN_COMMON = "common";
        public static final String LOGIN_NAME = "login_name";
        public static final String LOGIN_REMEMBER_NAME = "remember_name";
        public static final String LOGIN_UID = "uid";
        public static final String LOGIN_IMEI = "imei";
        public static final String AUTO_LOGIN = "autologin";
        public static final String LOGIN_SDK_TOKEN = "sdkToken";
        public static final String LOGIN_DEVICE_ID = "deviceID";

        /*account generate by client*/
        public static final String LOGIN_GAME_ID = "gameID";
        public static final String LOGIN_CHANNEL_ID = "channelID";
        public static final String LOGIN_SECRET = "secret";
        public static final String LOGIN_ACC_ID = "accID";
        public static final String LOGIN_ACC_TOKEN = "accToken";
        public static final String LOGIN_ACC_TYPE = "accType";
        public static final String LOGIN_ACC_SIGN = "accSign";
        public static final String ORIENTATION="orientation";
        public static final String SDK_LOG_SWITCH="log_switch";
        public static final String SEND_IDFA="send_idfa";
        //bbs
        public static final String BBS_DATA = "bbs_sp";
        public static final String BBS_ENABLE = "bbs_enable";
    }
}
