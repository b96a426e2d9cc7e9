/*
 * Reads device and app facts through the platform APIs and returns them as strings or booleans.
 * getHardDeviceID prefers the IMEI and falls back to the Android id. getDeviceInfo bundles the
 * build fields, both ids, the first IPv4 address and the package name into one map. Each method is
 * static and reads fresh values on every call, with nothing cached between calls.
 */
package com.dormefen.sdk.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Device and app facts sent with the requests. Each gives "" rather than failing where a
 * permission or a value is missing.
 */
public class DeviceUtil {
    /** The application meta-data that names the distribution channel. */
    private static final String CHANNEL_META_DATA = "dormefen_channel";
    /**
     * Used only by isWeixinAvailable, which tests whether this package is installed and not which
     * version it is.
     */
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    public static String getIMEI(Context context) {
        try {
            // getDeviceId throws SecurityException, a RuntimeException, when the phone-state
            // permission is missing; the catch below turns that into "".
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager and a null id both end up as "".
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /** The IMEI, or the Android id where the IMEI can't be read. */
    public static String getHardDeviceID(Context context) {
        String imei = getIMEI(context);
        // The fallback applies to null or empty. getIMEI already maps failures to "", so a single
        // isEmpty check covers every case.
        return TextUtils.isEmpty(imei) ? getAndroidID(context) : imei;
    }

    /** The first IPv4 address of an interface that is up and not the loopback. */
    public static String getIP(Context context) {
        try {
            // Interfaces are tried in enumeration order, so when several are up, that order
            // decides which address is returned. A SocketException from the lookup is caught
            // below.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped, and the first IPv4 address ends the whole
                    // search, including the outer loop.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("getIP " + e.getMessage());
        }
        // Reached when no interface that is up and not the loopback has an IPv4 address, or after
        // any exception.
        return "";
    }

    public static String getChannelID(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing meta-data bundle and a missing key both give "". String.valueOf also turns
            // a value stored as a number, such as 1001, into "1001".
            if (info.metaData != null && info.metaData.get(CHANNEL_META_DATA) != null) {
                return String.valueOf(info.metaData.get(CHANNEL_META_DATA));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("getChannelID " + e.getMessage());
        }
        return "";
    }

    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * Builds a new map on every call. Every value is a String except sdkint, which is boxed as an
     * Integer.
     */
    public static Map<String, Object> getDeviceInfo(Context context) {
        Map<String, Object> info = new HashMap<>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("sysver", Build.VERSION.RELEASE);
        info.put("sdkint", Build.VERSION.SDK_INT);
        info.put("andimei", getIMEI(context));
        info.put("androidid", getAndroidID(context));
        // getIP walks all network interfaces each time this map is built.
        info.put("clientip", getIP(context));
        info.put("packagename", context.getPackageName());
        return info;
    }

    public static boolean isWeixinAvailable(Context context) {
        try {
            // Only the NameNotFoundException signals that the app is absent; the PackageInfo that
            // is returned is not used.
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void hideSoftInput(Context context, IBinder token) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no input method service is returned, nothing is hidden. The token names the window
        // whose soft keyboard is hidden.
        if (manager != null) {
            manager.hideSoftInputFromWindow(token, 0);
        }
    }
}
