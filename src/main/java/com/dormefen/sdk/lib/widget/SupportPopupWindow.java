package com.dormefen.sdk.lib.widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The drop-down window of the kept accounts.
 */
public class SupportPopupWindow extends PopupWindow {

    public SupportPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
