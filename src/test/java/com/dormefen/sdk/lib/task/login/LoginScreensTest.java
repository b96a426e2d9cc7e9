/*
 * Walks the login screens end to end against a StubBackend: guest, account, phone by password or
 * code, old-system phone, registration, kept accounts, recovery, agreement links and cancelling.
 * setUp gives every test a fresh backend. mainScreen starts the game and opens the main screen.
 * Helpers from SdkTestSupport click and type into views by resource name and wait on dialogs,
 * visibility or started intents. assertLoggedIn is the shared end check. mainScreen sets the game
 * field that assertLoggedIn and later logins read, so it must run first.
 */
package com.dormefen.sdk.lib.task.login;

import static com.dormefen.sdk.lib.SdkTestSupport.assertNoTokensLogged;
import static com.dormefen.sdk.lib.SdkTestSupport.chooseChannel;
import static com.dormefen.sdk.lib.SdkTestSupport.click;
import static com.dormefen.sdk.lib.SdkTestSupport.confirmDialog;
import static com.dormefen.sdk.lib.SdkTestSupport.dialogMessage;
import static com.dormefen.sdk.lib.SdkTestSupport.freshStart;
import static com.dormefen.sdk.lib.SdkTestSupport.idleUntil;
import static com.dormefen.sdk.lib.SdkTestSupport.openStarted;
import static com.dormefen.sdk.lib.SdkTestSupport.startGame;
import static com.dormefen.sdk.lib.SdkTestSupport.string;
import static com.dormefen.sdk.lib.SdkTestSupport.tapWhileDown;
import static com.dormefen.sdk.lib.SdkTestSupport.type;
import static com.dormefen.sdk.lib.SdkTestSupport.waitForDialog;
import static com.dormefen.sdk.lib.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormefen.example.GameActivity;
import com.dormefen.sdk.lib.SdkTestSupport;
import com.dormefen.sdk.lib.XianyuSDK;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.task.XianyuWebPageActivity;
import com.dormefen.sdk.lib.task.login.main.XianyuLoginMainActivity;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.task.login.mobile.XianyuLoginMobileActivity;
import com.dormefen.sdk.lib.task.login.normal.XianyuLoginUrsActivity;
import com.dormefen.sdk.lib.task.login.old.XianyuLoginOldMobileActivity;
import com.dormefen.sdk.lib.task.register.normal.XianyuLoginRegisterActivity;
import com.dormefen.sdk.lib.task.uc.security.XianyuSecurityActivity;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.InternalDataManager;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.SharePrefUtil;
import com.dormefen.stub.StubBackend;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    @After
    public void finishRequestsUnderWay() throws ReflectiveOperationException {
        SdkTestSupport.finishRequests();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;
    private GameActivity game;

    @Before
    public void setUp() {
        backend = freshStart(true);
    }

    /**
     * Also sets game, which later helpers and re-logins use.
     */
    private XianyuLoginMainActivity mainScreen() {
        game = startGame();
        return openStarted(game, XianyuLoginMainActivity.class);
    }

    /** The screen closed, the caller told, and the account kept as the one to log in next. */
    private void assertLoggedIn(Activity screen, String uname) {
        // Waits for both the screen finishing and the success callback before reading state.
        idleUntil("login onSuccess", () -> screen.isFinishing() && game.events.contains("login onSuccess"));
        StubBackend.Account account = backend.account(uname);
        assertEquals(account.cpuid, UserInfo.getInstance().getUid());
        assertEquals(account.verifytoken, UserInfo.getInstance().getVerifytoken());
        // remember_name plus autologin make the next start log in by itself, and the stored row
        // must carry the backend's current token.
        assertEquals(uname, SharePrefUtil.getString(app, "remember_name"));
        assertTrue(SharePrefUtil.getBoolean(app, "autologin"));
        assertEquals(account.logintoken, new LocalDataSource(app).getUser(uname).logintoken);
    }

    private static boolean shown(Activity screen, String id) {
        return view(screen, id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void guestLogin() {
        XianyuLoginMainActivity main = mainScreen();
        // Channel index 0 is the guest entry, which asks for confirmation first.
        chooseChannel(main, 0);
        assertEquals(string("dormefen_login_guest_tip"), dialogMessage());
        confirmDialog();
        idleUntil("guest login", () -> main.isFinishing());
        // The guest's generated name is known only from remember_name.
        assertLoggedIn(main, SharePrefUtil.getString(app, "remember_name"));
        StubBackend.Account guest = backend.account(SharePrefUtil.getString(app, "remember_name"));
        assertEquals(StubBackend.GUEST, guest.utype);
        // Passes the log name and the guest account to the helper, which checks the backend's logs
        // against that account's tokens.
        assertNoTokensLogged(backend, "guestLoginonSucceed", guest);
    }

    @Test
    public void accountLoginShowsFormatAndServerErrors() {
        backend.addAccount(StubBackend.NAMED, "player01", "secret01", "");
        XianyuLoginMainActivity main = mainScreen();
        // Channel index 2 opens the account-and-password screen.
        chooseChannel(main, 2);
        XianyuLoginUrsActivity urs = openStarted(main, XianyuLoginUrsActivity.class);

        click(urs, "dormefen_id_button_login");
        // An empty name is rejected with a dialog.
        waitForDialog(string("dormefen_login_login_failed_urs_empty"));

        type(urs, "dormefen_login_urs", "player01");
        // On this screen the captcha field holds the password.
        type(urs, "dormefen_login_captcha", "wrong99");
        click(urs, "dormefen_id_button_login");
        // The server's own error text is shown in the dialog.
        waitForDialog("密码错误");

        type(urs, "dormefen_login_captcha", "secret01");
        click(urs, "dormefen_id_button_login");
        assertLoggedIn(urs, "player01");
    }

    @Test
    public void accountRegisterNeedsTheAgreement() {
        XianyuLoginMainActivity main = mainScreen();
        chooseChannel(main, 2);
        XianyuLoginUrsActivity urs = openStarted(main, XianyuLoginUrsActivity.class);
        click(urs, "dormefen_id_button_register");
        XianyuLoginRegisterActivity register = openStarted(urs, XianyuLoginRegisterActivity.class);

        type(register, "dormefen_login_urs", "newplayer1");
        type(register, "dormefen_login_captcha", "secret01");
        click(register, "dormefen_id_button_login");
        // Without the agreement box ticked, registering stops at the rule dialog.
        assertEquals(string("dormefen_login_mobile_rule_error"), dialogMessage());
        confirmDialog();

        SdkTestSupport.<CheckBox>view(register, "dormefen_login_cb_rule").setChecked(true);
        click(register, "dormefen_id_button_login");
        assertLoggedIn(register, "newplayer1");
        assertEquals(StubBackend.NAMED, backend.account("newplayer1").utype);
        assertNoTokensLogged(backend, "ursRegisterOnSucceed", backend.account("newplayer1"));
    }

    /**
     * Channel index 1 opens the phone screen. Submitting the number makes the backend decide which
     * page follows.
     */
    private XianyuLoginMobileActivity phoneScreen(String phone) {
        XianyuLoginMainActivity main = mainScreen();
        chooseChannel(main, 1);
        XianyuLoginMobileActivity mobile = openStarted(main, XianyuLoginMobileActivity.class);
        type(mobile, "dormefen_login_mobile", phone);
        click(mobile, "dormefen_id_button_login");
        return mobile;
    }

    @Test
    public void newPhoneNumberRegistersWithTheCodeItIsSent() {
        XianyuLoginMobileActivity mobile = phoneScreen("13800000001");
        // An unknown number shows the register page, and the backend sends it a code.
        idleUntil("register page", () -> shown(mobile, "dormefen_mobile_register_container"));
        idleUntil("register code", () -> backend.codeFor("13800000001") != null);

        type(mobile, "dormefen_register_captcha", backend.codeFor("13800000001"));
        type(mobile, "dormefen_register_pwd", "secret01");
        click(mobile, "dormefen_button_login_register");
        assertEquals(string("dormefen_login_mobile_rule_error"), dialogMessage());
        confirmDialog();
        // The button is clickable again after the rule dialog.
        assertTrue(view(mobile, "dormefen_button_login_register").isClickable());

        SdkTestSupport.<CheckBox>view(mobile, "dormefen_login_cb_rule").setChecked(true);
        // Given the endpoint, screen and button. The click after it is the one that registers.
        tapWhileDown(backend, "/sdk2/phonereglogin", mobile, "dormefen_button_login_register");
        click(mobile, "dormefen_button_login_register");
        assertLoggedIn(mobile, "13800000001");
        assertEquals(StubBackend.PHONE, backend.account("13800000001").utype);
    }

    /** A known number's code page, reached from its password page, with a login code sent. */
    private XianyuLoginMobileActivity codePage(String phone) {
        // The number serves as both the name and the phone of the account.
        backend.addAccount(StubBackend.PHONE, phone, "secret01", phone);
        XianyuLoginMobileActivity mobile = phoneScreen(phone);
        idleUntil("password page", () -> shown(mobile, "dormefen_mobile_login"));
        // Switches from the password page to the code page.
        click(mobile, "dormefen_login_guide_vcode");
        assertTrue(shown(mobile, "dormefen_mobile_login_vcode"));
        click(mobile, "dormefen_login_get_captcha");
        idleUntil("login code", () -> backend.codeFor(phone) != null);
        return mobile;
    }

    @Test
    public void knownPhoneNumberSwitchesBackAndLogsInByPassword() {
        XianyuLoginMobileActivity mobile = codePage("13800000002");
        click(mobile, "dormefen_login_guide_pwd");
        assertTrue(shown(mobile, "dormefen_mobile_login"));
        type(mobile, "dormefen_login_mobile_pwd", "secret01");
        click(mobile, "dormefen_id_button_mobile_login");
        assertLoggedIn(mobile, "13800000002");
        assertNoTokensLogged(backend, "phoneLoginByPwdOnSucceed", backend.account("13800000002"));
    }

    @Test
    public void knownPhoneNumberLogsInByCode() {
        XianyuLoginMobileActivity mobile = codePage("13800000005");
        // Picks a code sure to be wrong: "1111" if the real one is "0000", else "0000".
        type(mobile, "dormefen_login_captcha", "0000".equals(backend.codeFor("13800000005")) ? "1111" : "0000");
        click(mobile, "dormefen_button_mobile_login");
        waitForDialog("验证码错误");
        type(mobile, "dormefen_login_captcha", backend.codeFor("13800000005"));
        click(mobile, "dormefen_button_mobile_login");
        assertLoggedIn(mobile, "13800000005");
    }

    @Test
    public void oldSystemPhoneVerifiesByCode() {
        // An empty password routes the number to the old-system screen instead of the password
        // page.
        backend.addAccount(StubBackend.PHONE, "13800000003", "", "13800000003");
        XianyuLoginMobileActivity mobile = phoneScreen("13800000003");
        idleUntil("old system screen", () -> shadowOf(mobile).peekNextStartedActivity() != null);
        XianyuLoginOldMobileActivity old = openStarted(mobile, XianyuLoginOldMobileActivity.class);

        tapWhileDown(backend, "/sdk2/phonesendvcode", old, "dormefen_login_get_captcha");
        click(old, "dormefen_login_get_captcha");
        idleUntil("code", () -> backend.codeFor("13800000003") != null);
        type(old, "dormefen_login_captcha", backend.codeFor("13800000003"));
        click(old, "dormefen_button_mobile_login");
        assertLoggedIn(old, "13800000003");
    }

    @Test
    public void keptAccountLogsInFromTheMainScreen() {
        SdkTestSupport.keep(backend.addAccount(StubBackend.NAMED, "kept0001", "secret01", ""));
        XianyuLoginMainActivity main = mainScreen();
        // A kept account shows the kept-logins panel with its name filled in.
        assertTrue(shown(main, "dormefen_login_kept_logins"));
        assertEquals("kept0001", SdkTestSupport.<TextView>view(main, "dormefen_login_chosen_username").getText().toString());
        click(main, "dormefen_login_login");
        assertLoggedIn(main, "kept0001");
        assertNoTokensLogged(backend, "autoLoginonSucceed", backend.account("kept0001"));
    }

    @Test
    public void aRememberedNameWithNoKeptAccountShowsTheLoginAsExpired() {
        SdkTestSupport.keep(backend.addAccount(StubBackend.NAMED, "kept0001", "secret01", ""));
        LocalDataSource local = new LocalDataSource(app);
        // The device id matches the backend's, but the remembered name has no kept row. Login then
        // shows the expired dialog and falls back to the channel list.
        local.put("deviceID", backend.deviceId(DeviceUtil.getIMEI(app), DeviceUtil.getAndroidID(app)));
        local.put("remember_name", "gone0001");
        XianyuLoginMainActivity main = mainScreen();
        click(main, "dormefen_login_login");
        assertEquals(string("dormefen_login_expired"), dialogMessage());
        confirmDialog();
        assertTrue(shown(main, "dormefen_login_channel"));
        assertTrue(view(main, "dormefen_login_login").isClickable());
    }

    @Test
    public void historyListChoosesAndDeletesKeptAccounts() {
        SdkTestSupport.keep(backend.addAccount(StubBackend.NAMED, "kept0001", "secret01", ""));
        SdkTestSupport.keep(backend.addAccount(StubBackend.NAMED, "kept0002", "secret01", ""));
        XianyuLoginMainActivity main = mainScreen();
        TextView shownName = view(main, "dormefen_login_chosen_username");
        // The account kept last is shown first.
        assertEquals("kept0002", shownName.getText().toString());

        click(main, "dormefen_login_user_list");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(ResourceUtil.getId(main, "dormefen_login_center_list"));
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 holds the older kept account; choosing it puts its name in the field.
        row(list, 1, "dormefen_login_item_name").performClick();
        assertEquals("kept0001", shownName.getText().toString());

        click(main, "dormefen_login_user_list");
        // Deleting the chosen account moves the field to the one that remains.
        row(list, 1, "dormefen_login_item_delete").performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("kept0002", shownName.getText().toString());
        row(list, 0, "dormefen_login_item_delete").performClick();
        // Deleting the last one empties the history, hides the panel and brings back the channel
        // list.
        assertEquals(0, new LocalDataSource(app).getHistoryUsers().size());
        assertTrue(shown(main, "dormefen_login_channel"));
        assertEquals(View.GONE, view(main, "dormefen_login_kept_logins").getVisibility());
    }

    /**
     * Builds a fresh row from the adapter, so clicks go through the listeners getView attaches
     * rather than through a row on screen.
     */
    private static View row(ListView list, int position, String id) {
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(ResourceUtil.getId(list.getContext(), id));
    }

    @Test
    public void forgotPasswordFindsTheAccountAndOpensRecovery() {
        StubBackend.Account account = backend.addAccount(StubBackend.NAMED, "player02", "secret01", "13800000004");
        account.email = "player02@mail.example";
        XianyuLoginMainActivity main = mainScreen();
        chooseChannel(main, 2);
        XianyuLoginUrsActivity urs = openStarted(main, XianyuLoginUrsActivity.class);
        type(urs, "dormefen_login_urs", "player02");
        // With only a name typed, this button looks the account up and opens the security screen
        // with from = 1 and the account's uid, phone and email.
        click(urs, "dormefen_login_get_captcha");
        idleUntil("recovery", () -> shadowOf(urs).peekNextStartedActivity() != null);
        Intent intent = shadowOf(urs).getNextStartedActivity();
        assertEquals(XianyuSecurityActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("from", 0));
        assertEquals(account.uid, intent.getStringExtra("uid"));
        assertEquals("13800000004", intent.getStringExtra("phone"));
        assertEquals("player02@mail.example", intent.getStringExtra("email"));

        backend.addAccount(StubBackend.PHONE, "13800000006", "secret01", "13800000006");
        XianyuLoginMobileActivity mobile = phoneScreen("13800000006");
        idleUntil("password page", () -> shown(mobile, "dormefen_mobile_login"));
        // A wrong password shows the password-error dialog before the forget link is tried. The
        // phone path opens recovery with from = 2.
        type(mobile, "dormefen_login_mobile_pwd", "1");
        click(mobile, "dormefen_id_button_mobile_login");
        assertEquals(string("dormefen_login_login_failed_password_error"), dialogMessage());
        confirmDialog();
        click(mobile, "dormefen_login_guide_forget");
        idleUntil("recovery", () -> shadowOf(mobile).peekNextStartedActivity() != null);
        Intent fromPhone = shadowOf(mobile).getNextStartedActivity();
        assertEquals(2, fromPhone.getIntExtra("from", 0));
        assertEquals("13800000006", fromPhone.getStringExtra("phone"));
    }

    @Test
    public void agreementLinkOpensTheSettingsPageOrTheFixedOne() {
        XianyuLoginMobileActivity mobile = phoneScreen("13800000007");
        idleUntil("register page", () -> shown(mobile, "dormefen_mobile_register_container"));
        // Waits for the settings, because the phone screen takes its agreement page from them. The
        // register screen opens a fixed page instead.
        idleUntil("settings", () -> InternalDataManager.getInstance().getDataSetting() != null);
        click(mobile, "dormefen_login_rule");
        Intent page = shadowOf(mobile).getNextStartedActivity();
        assertEquals(XianyuWebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://sdk.vendor.example/page/agreement", page.getStringExtra("web_url"));

        // Closes the phone screen and logs in again to reach the register screen.
        mobile.finish();
        XianyuSDK.getInstance().login(game, game.new Printer("login"));
        XianyuLoginMainActivity main = openStarted(game, XianyuLoginMainActivity.class);
        chooseChannel(main, 2);
        XianyuLoginUrsActivity urs = openStarted(main, XianyuLoginUrsActivity.class);
        click(urs, "dormefen_id_button_register");
        XianyuLoginRegisterActivity register = openStarted(urs, XianyuLoginRegisterActivity.class);
        click(register, "dormefen_login_rule");
        assertEquals("https://sdk.vendor.example/agreement_aso.html",
                shadowOf(register).getNextStartedActivity().getStringExtra("web_url"));
    }

    @Test
    public void closeOrBackCancels() {
        XianyuLoginMainActivity main = mainScreen();
        // Every later close adds one more cancel, so the counts rise to 2, 3 and 4 across the
        // account, phone and register screens.
        main.onBackPressed();
        assertEquals(1, game.events.stream().filter("login onCancel"::equals).count());

        XianyuSDK.getInstance().login(game, game.new Printer("login"));
        main = openStarted(game, XianyuLoginMainActivity.class);
        chooseChannel(main, 2);
        XianyuLoginUrsActivity urs = openStarted(main, XianyuLoginUrsActivity.class);
        click(urs, "dormefen_id_close");
        assertTrue(urs.isFinishing());
        assertEquals(2, game.events.stream().filter("login onCancel"::equals).count());

        XianyuSDK.getInstance().login(game, game.new Printer("login"));
        main = openStarted(game, XianyuLoginMainActivity.class);
        chooseChannel(main, 1);
        XianyuLoginMobileActivity mobile = openStarted(main, XianyuLoginMobileActivity.class);
        click(mobile, "dormefen_id_close");
        assertEquals(3, game.events.stream().filter("login onCancel"::equals).count());

        XianyuSDK.getInstance().login(game, game.new Printer("login"));
        main = openStarted(game, XianyuLoginMainActivity.class);
        chooseChannel(main, 2);
        urs = openStarted(main, XianyuLoginUrsActivity.class);
        click(urs, "dormefen_id_button_register");
        XianyuLoginRegisterActivity register = openStarted(urs, XianyuLoginRegisterActivity.class);
        click(register, "dormefen_id_close");
        assertTrue(register.isFinishing());
        assertEquals(4, game.events.stream().filter("login onCancel"::equals).count());
    }
}
