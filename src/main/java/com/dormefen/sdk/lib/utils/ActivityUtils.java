/*
 * Adds a fragment to a container view in a single transaction and commits it.
 */
package com.dormefen.sdk.lib.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class ActivityUtils {

    /** Adds the fragment into the container frameId. */
    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        // commit() schedules the transaction rather than running it at once.
        fragmentManager.beginTransaction().add(frameId, fragment).commit();
    }
}
