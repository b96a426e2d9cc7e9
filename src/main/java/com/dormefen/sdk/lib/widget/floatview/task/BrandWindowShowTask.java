/*
 * Asks a float window manager to create its brand window, ignoring a null manager.
 */
package com.dormefen.sdk.lib.widget.floatview.task;

import com.dormefen.sdk.lib.widget.floatview.view.FloatWindowManager;

public class BrandWindowShowTask {

	public void showBrandWindow(FloatWindowManager mWmManager) {
		if (mWmManager == null) {
			return;
		}
		mWmManager.createBrandWindow();
    }

}
