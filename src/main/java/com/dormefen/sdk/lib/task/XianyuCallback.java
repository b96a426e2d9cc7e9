/*
 * Reports an outcome as success, failure with a message, or cancellation.
 */
package com.dormefen.sdk.lib.task;

public interface XianyuCallback {

    void onSuccess();

    void onFail(String msg);

    void onCancel();
}
