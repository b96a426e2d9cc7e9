package com.dormefen.sdk.lib.task;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's screens, which host support fragments.
 */
public class BaseActviity extends FragmentActivity {
}
