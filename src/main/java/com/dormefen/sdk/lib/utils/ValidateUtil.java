package com.dormefen.sdk.lib.utils;

import android.text.TextUtils;

import com.dormefen.sdk.lib.utils.core.MyAesUtils;

/**
 * The input formats the screens accept before anything is sent.
 */
public class ValidateUtil {

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean checkPhoneNum(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** A verification code: 4 to 6 digits. */
    public static boolean checkCode(String code) {
        return code != null && code.matches("\\d{4,6}");
    }

    public static boolean checkEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** A real name: 2 to 15 Chinese characters, with · between the parts of a name. */
    public static boolean checkName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*") && name.length() >= 2 && name.length() <= 15;
    }

    /** A password: 6 to 16 letters, digits or symbols, no spaces. */
    public static boolean isPwdEnable(String pwd) {
        return pwd != null && pwd.matches("[\\x21-\\x7e]{6,16}");
    }

    /** An account name: 6 to 16 letters, digits or underscores, starting with a letter. */
    public static boolean isAccountEnable(String account) {
        return account != null && account.matches("[A-Za-z]\\w{5,15}");
    }

    /** An account name for register: 6 to 16 letters and digits, starting with a letter and holding a digit. */
    public static boolean isBlendAccountEnable(String account) {
        return account != null && account.matches("(?=.*\\d)[A-Za-z][A-Za-z0-9]{5,15}");
    }

    /** Reverses MyAesUtils' cipher with key and id; empty or undecodable input gives "". */
    public static String decode(String id, String data, String key) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            return MyAesUtils.decrypt(data, key, id);
        } catch (IllegalStateException e) {
            return "";
        }
    }
}
