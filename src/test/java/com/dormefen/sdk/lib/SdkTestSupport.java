package com.dormefen.sdk.lib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dormefen.example.GameActivity;
import com.dormefen.sdk.lib.repository.CallBackManager;
import com.dormefen.sdk.lib.repository.NetworkImpl;
import com.dormefen.sdk.lib.repository.local.SDCardPersistance;
import com.dormefen.sdk.lib.task.login.main.PopupWindowController;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.utils.InternalDataManager;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.stub.StubBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Starts the SDK the way a game does, against the stand-in backend, and drives its screens. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** A fresh process: no SDK singletons, an empty backend, the permissions init asks for granted. */
    public static StubBackend freshStart(boolean grantPermissions) {
        for (Class<?> type : new Class<?>[]{XianyuSDK.class, NetworkImpl.class, CallBackManager.class,
                InternalDataManager.class, SDCardPersistance.class, PopupWindowController.class, UserInfo.class,
                com.dormefen.sdk.lib.event.XianyuEventSDK.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        StubBackend backend = StubBackend.get();
        backend.reset();
        if (grantPermissions) {
            Application application = RuntimeEnvironment.getApplication();
            shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
        }
        return backend;
    }

    /** Runs the main looper until the condition holds, waiting for the network in between. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits a little for requests that should change nothing, then runs what they posted. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The example host after init has reported success (and, with it, started login). */
    public static GameActivity startGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idleUntil("init onSuccess", () -> game.events.contains("init onSuccess"));
        return game;
    }

    /** Opens the screen that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static <V extends View> V view(Activity activity, String id) {
        V view = activity.findViewById(ResourceUtil.getId(activity, id));
        assertNotNull("no view " + id, view);
        return view;
    }

    public static void type(Activity activity, String id, String text) {
        SdkTestSupport.<TextView>view(activity, id).setText(text);
    }

    public static void click(Activity activity, String id) {
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a login channel of the main login screen: 0 guest, 1 phone, 2 account. */
    public static void chooseChannel(Activity screen, int position) {
        android.widget.GridView channels = view(screen, "dormefen_login_channels");
        channels.performItemClick(channels.getAdapter().getView(position, null, channels), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog showing last, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(ResourceUtil.getId(dialog.getContext(), "dormefen_id_tv_message")))
                .getText().toString();
    }

    /** Taps the confirm button of the dialog showing last. */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtil.getId(dialog.getContext(), "dormefen_id_button_confirm")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
