package com.dormefen.sdk.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import com.dormefen.sdk.lib.net.core.RequestQueue;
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

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.utils.DeviceUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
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

    /**
     * Lets the requests still under way finish and runs what they post, so that no reply reaches
     * the main looper while the next test is being set up.
     */
    public static void finishRequests() throws ReflectiveOperationException {
        Field instance = NetworkImpl.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        Object network = instance.get(null);
        if (network == null) {
            return;
        }
        Field queue = NetworkImpl.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        Field executor = RequestQueue.class.getDeclaredField("mExecutor");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(queue.get(network));
        BooleanSupplier done = () -> pool.getCompletedTaskCount() == pool.getTaskCount();
        do {
            idleUntil("the requests under way", done);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean());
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

    /**
     * The example host after init has reported success (and, with it, started login) and has stored
     * the device id, its last write.
     */
    public static GameActivity startGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        LocalDataSource local = new LocalDataSource(game);
        idleUntil("init onSuccess", () -> game.events.contains("init onSuccess") && !local.get("deviceID").isEmpty());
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

    /** The root of what the screen shows: its visible fragment's view, or its whole window. */
    public static View page(Activity activity) {
        if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            for (int i = fragments.size() - 1; i >= 0; i--) {
                if (fragments.get(i).isVisible()) {
                    return fragments.get(i).getView();
                }
            }
        }
        return activity.getWindow().getDecorView();
    }

    public static <V extends View> V view(Activity activity, String id) {
        V view = page(activity).findViewById(ResourceUtil.getId(activity, id));
        assertNotNull("no view " + id, view);
        return view;
    }

    /** Keeps the account on the device, as an earlier login would have. */
    public static void keep(StubBackend.Account account) {
        LocalDataSource local = new LocalDataSource(RuntimeEnvironment.getApplication());
        local.init();
        UserBean bean = new UserBean();
        bean.uid = account.uid;
        bean.uname = account.uname;
        bean.utype = account.utype;
        bean.logintoken = account.logintoken;
        bean.cpuid = account.cpuid;
        bean.pwd = "";
        local.saveUser(bean);
    }

    /** The example host with the account logged in again by auto-login, as on a later start. */
    public static GameActivity loggedIn(StubBackend backend, StubBackend.Account account) {
        keep(account);
        Application app = RuntimeEnvironment.getApplication();
        LocalDataSource local = new LocalDataSource(app);
        local.put("deviceID", backend.deviceId(DeviceUtil.getIMEI(app), DeviceUtil.getAndroidID(app)));
        local.put("remember_name", account.uname);
        local.put("autologin", true);
        GameActivity game = startGame();
        idleUntil("auto login", () -> account.cpuid.equals(UserInfo.getInstance().getUid()));
        return game;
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

    /** The SDK's text of a string resource. */
    public static String string(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getString(ResourceUtil.getStringId(app, name));
    }

    /** Waits for the dialog with this message and confirms it. */
    public static void waitForDialog(String message) {
        idleUntil("dialog " + message, () -> message.equals(dialogMessage()));
        confirmDialog();
    }

    /** Waits for the sdklog of this name, then checks that no log posted carries the account's tokens. */
    public static void assertNoTokensLogged(StubBackend backend, String logname, StubBackend.Account account) {
        idleUntil("log " + logname, () -> backend.logs().stream().anyMatch(log -> logname.equals(log.get("logname"))));
        for (Map<String, String> log : backend.logs()) {
            String content = String.valueOf(log.get("logcontent"));
            assertFalse(log.get("logname") + ": " + content,
                    content.contains(account.logintoken) || content.contains(account.verifytoken));
        }
    }

    /**
     * Taps the control while the path is down: the network error is shown and confirmed, and the
     * control can be tapped again once the backend is back.
     */
    public static void tapWhileDown(StubBackend backend, String path, Activity screen, String id) {
        backend.down(path);
        click(screen, id);
        waitForDialog(string("dormefen_login_fetch_config_network_error"));
        assertTrue(id + " stays disabled", view(screen, id).isClickable());
        backend.down();
    }

    /** Taps the confirm button of the dialog showing last. */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtil.getId(dialog.getContext(), "dormefen_id_button_confirm")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
