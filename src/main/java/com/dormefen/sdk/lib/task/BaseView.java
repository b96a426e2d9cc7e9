/*
 * Views receive their presenter and expose the activity they run in.
 */
package com.dormefen.sdk.lib.task;

import android.app.Activity;

public interface BaseView<T> {

    void setPresenter(T presenter);

    Activity getViewContext();
}
