/*
 * Minimal presenter contract whose start method begins a presenter's work.
 */
package com.dormefen.sdk.lib.task;

public interface BasePresenter {

    void start();
}
