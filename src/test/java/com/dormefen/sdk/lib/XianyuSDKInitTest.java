/*
 * Drives SDK start-up, auto-login, logout, exit and destroy through a Robolectric game activity
 * talking to a StubBackend. Each test starts from freshStart. With true, init runs straight
 * through; with false, the first activity stops at a permission request. Tests then wait with
 * idleUntil on stored values, log lines or entries in game.events, which records the names of the
 * callbacks the game received. An @After hook calls SdkTestSupport.finishRequests after every
 * test.
 */
package com.dormefen.sdk.lib;

import static com.dormefen.sdk.lib.SdkTestSupport.freshStart;
import static com.dormefen.sdk.lib.SdkTestSupport.idleUntil;
import static com.dormefen.sdk.lib.SdkTestSupport.openStarted;
import static com.dormefen.sdk.lib.SdkTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dormefen.example.GameActivity;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.task.login.main.XianyuLoginMainActivity;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.InternalDataManager;
import com.dormefen.sdk.lib.utils.SharePrefUtil;
import com.dormefen.stub.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XianyuSDKInitTest {
    /**
     * Runs after each test, so requests a test started are dealt with before the next test's fresh
     * start.
     */
    @After
    public void finishRequestsUnderWay() throws ReflectiveOperationException {
        SdkTestSupport.finishRequests();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads every message ShadowLog holds for the tag, so a match from earlier in the same test
     * also counts.
     */
    private static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initStoresDeviceAccountsSettingsAndSwitches() {
        StubBackend backend = freshStart(true);
        StubBackend.Account old = backend.addAccount(StubBackend.NAMED, "oldplayer1", "secret1", "");
        // The device id is built from the same IMEI and Android ID the SDK reads, which is how
        // init finds this account as one belonging to this device.
        old.devices.add(backend.deviceId(DeviceUtil.getIMEI(app), DeviceUtil.getAndroidID(app)));

        GameActivity game = startGame();
        LocalDataSource local = new LocalDataSource(app);
        // Init stores several results. The wait covers each one the assertions below read, plus
        // the init message under the AppLog tag, so no assertion races a late write.
        idleUntil("init results stored", () -> !local.get("deviceID").isEmpty()
                && !local.get("bbs_sp").isEmpty() && !local.get("log_switch").isEmpty()
                && SharePrefUtil.getBoolean(app, "send_idfa") && InternalDataManager.getInstance().getDataSetting() != null
                && logged("AppLog", "init"));

        // Init copied the device's account into local storage, keyed by name, with the backend's
        // cpuid.
        UserBean saved = local.getUser("oldplayer1");
        assertNotNull(saved);
        assertEquals(old.cpuid, saved.cpuid);
        assertNotNull(InternalDataManager.getInstance().getDataSetting().getSerializable("setting_bean"));
        assertTrue(game.events.contains("init onSuccess"));
        // The client id and secret come back as the stub configured them. The channel id stays
        // empty.
        assertEquals("1001", XianyuSDK.getInstance().getClientId());
        assertEquals("stub-secret-1001", XianyuSDK.getInstance().getClientSecret());
        assertEquals("", XianyuSDK.getInstance().getChannelId());
    }

    @Test
    public void initAsksForPermissionsAndGoesOnOnceGranted() {
        freshStart(false);
        // Built directly rather than through startGame, so the permission request can be inspected
        // before anything is granted.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        SdkTestSupport.settle();
        // No callback yet, because init is held until the permission result arrives.
        assertTrue(game.events.isEmpty());
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertEquals(XianyuSDK.REQUEST_PERMISSION_CODE, shadowOf(game).getLastRequestedPermission().requestCode);

        // Robolectric does not answer permission requests, so the test grants them and then
        // delivers the result to the activity itself.
        shadowOf(app).grantPermissions(asked);
        game.onRequestPermissionsResult(XianyuSDK.REQUEST_PERMISSION_CODE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil("init onSuccess", () -> game.events.contains("init onSuccess"));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
    }

    @Test
    public void loginWithAKeptAccountLogsInAutomatically() {
        StubBackend backend = freshStart(true);
        StubBackend.Account account = backend.addAccount(StubBackend.NAMED, "keptplayer", "secret1", "");
        GameActivity game = SdkTestSupport.loggedIn(backend, account);

        assertTrue(game.events.contains("login onSuccess"));
        assertEquals(account.cpuid, UserInfo.getInstance().getUid());
        assertEquals(account.verifytoken, UserInfo.getInstance().getVerifytoken());
        assertEquals(account.logintoken, new LocalDataSource(app).getUser("keptplayer").logintoken);
        // No started activity means the kept account logged in without opening the login screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void failedAutoLoginOpensTheLoginScreenWhichReportsToTheCaller() {
        StubBackend backend = freshStart(true);
        StubBackend.Account account = backend.addAccount(StubBackend.NAMED, "keptplayer", "secret1", "");
        SdkTestSupport.keep(account);
        LocalDataSource local = new LocalDataSource(app);
        // remember_name plus autologin is what makes the next start try the kept account.
        local.put("remember_name", "keptplayer");
        local.put("autologin", true);
        // Changing the backend's token after keeping the account makes the automatic attempt fail,
        // so the login screen opens instead.
        account.logintoken = "revoked";
        GameActivity game = startGame();
        idleUntil("login screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        XianyuLoginMainActivity screen = openStarted(game, XianyuLoginMainActivity.class);

        SdkTestSupport.click(screen, "dormefen_login_login");
        idleUntil("expired dialog", () -> SdkTestSupport.dialogMessage() != null);
        // Backing out of the screen still reports to the game's original login callback, as
        // onCancel.
        screen.onBackPressed();
        assertTrue(game.events.contains("login onCancel"));
    }

    @Test
    public void logoutAndExitEndTheSessionAndTheNextLoginShowsTheScreen() {
        StubBackend backend = freshStart(true);
        GameActivity game = SdkTestSupport.loggedIn(backend,
                backend.addAccount(StubBackend.NAMED, "keptplayer", "secret1", ""));

        XianyuSDK sdk = XianyuSDK.getInstance();
        sdk.setOrientation(XianyuSDK.PORT);
        // The orientation is written straight to preferences.
        assertEquals(XianyuSDK.PORT, SharePrefUtil.getInt(app, "orientation"));
        sdk.logout(game, game.new Printer("logout"));
        assertTrue(game.events.contains("logout onSuccess"));
        assertTrue(sdk.getUserInfo().getUid().isEmpty());
        // Logout clears autologin, which is why the following login opens the screen instead of
        // logging in silently.
        assertFalse(SharePrefUtil.getBoolean(app, "autologin"));

        sdk.login(game, game.new Printer("login2"));
        openStarted(game, XianyuLoginMainActivity.class);

        // The uid is set by hand so that clearing it by exit can be observed.
        UserInfo.getInstance().setUid("someone");
        sdk.exit(game, game.new Printer("exit"));
        assertTrue(game.events.contains("exit onSuccess"));
        assertEquals("", sdk.getUserInfo().getUid());

        // the host's destroy ends the session, not the process
        UserInfo.getInstance().setUid("someone");
        sdk.onDestroy();
        assertEquals("", sdk.getUserInfo().getUid());
    }

    /**
     * Counts live threads whose names start with Timer-, the default name java.util.Timer gives
     * its thread.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.isAlive() && thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void aFailedIdfaRetryReplacesTheTimerThatRanIt() throws InterruptedException {
        StubBackend backend = freshStart(true);
        backend.down("/api/GetLogonIdfa");
        // Baseline taken before the game starts, so timer threads from other tests do not skew the
        // count.
        long before = timerThreads();
        startGame();
        // the first retry comes 20 s after the first failure, and fails too
        for (long end = System.currentTimeMillis() + 23000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one more thread: after the failed retry, one timer is alive, not one per
        // attempt.
        assertEquals(before + 1, timerThreads());
        // Ends the session, as the lifecycle test does.
        XianyuSDK.getInstance().onDestroy();
    }
}
