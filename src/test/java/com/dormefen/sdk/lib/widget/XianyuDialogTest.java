/*
 * Checks that a warning XianyuDialog built through its Builder closes when its cancel button is
 * clicked and tells the callback so through onCancel exactly once, with onExecute never called.
 */
package com.dormefen.sdk.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.widget.dialog.XianyuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XianyuDialogTest {

    @Test
    public void cancelOnAWarningTellsTheCallerItWasDeclined() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback is recorded in order, so the size check catches a doubled call or an
        // execute alongside the cancel.
        List<String> heard = new ArrayList<>();
        XianyuDialog dialog = new XianyuDialog.Builder().state(XianyuDialog.STATE_WARN).context(activity)
                .message("warn").callBack(new XianyuDialog.XianyuDialogCallback() {
                    @Override
                    public void onExecute() {
                        heard.add("execute");
                    }

                    @Override
                    public void onCancel() {
                        heard.add("cancel");
                    }
                }).build();
        dialog.show();
        // The cancel button is found by its resource name against the activity, then clicked while
        // the dialog is showing.
        dialog.findViewById(ResourceUtil.getId(activity, "dormefen_id_button_cancel")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, heard.size());
        assertEquals("cancel", heard.get(0));
    }
}
