/*
 * Callback contract that XianyuEventSDK relays AppsFlyer conversion and attribution results to.
 * The two success methods receive the data map, and the two failure methods receive an error
 * message.
 */
package com.dormefen.sdk.lib.event;

import java.util.Map;

/**
 * 统计相关回调接口
 */
public interface XianyuConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);
    void onInstallConversionFailure(String errorMessage);
    void onAppOpenAttribution(Map<String, String> conversionData);
    void onAttributionFailure(String errorMessage);
}
