/*
 * Drives the user center, guest upgrade and password recovery screens end to end under Robolectric
 * against a StubBackend. A helper logs the game in with a given account and opens the user center.
 * Each test then clicks and types by view id name and checks the dialogs, the game's callback
 * events, shared preferences, the local user store and the fields of the backend account. Backend
 * work finishes asynchronously, so every step that depends on it waits through idleUntil or
 * waitForDialog before the next click. Verification codes are read back from the backend by
 * codeFor. The recovery helpers start from the login screens instead and reuse the game field
 * across calls within one test.
 */
package com.dormefen.sdk.lib.task.uc;

import static com.dormefen.sdk.lib.SdkTestSupport.assertNoTokensLogged;
import static com.dormefen.sdk.lib.SdkTestSupport.click;
import static com.dormefen.sdk.lib.SdkTestSupport.confirmDialog;
import static com.dormefen.sdk.lib.SdkTestSupport.dialogMessage;
import static com.dormefen.sdk.lib.SdkTestSupport.freshStart;
import static com.dormefen.sdk.lib.SdkTestSupport.idleUntil;
import static com.dormefen.sdk.lib.SdkTestSupport.loggedIn;
import static com.dormefen.sdk.lib.SdkTestSupport.openStarted;
import static com.dormefen.sdk.lib.SdkTestSupport.startGame;
import static com.dormefen.sdk.lib.SdkTestSupport.string;
import static com.dormefen.sdk.lib.SdkTestSupport.tapWhileDown;
import static com.dormefen.sdk.lib.SdkTestSupport.type;
import static com.dormefen.sdk.lib.SdkTestSupport.waitForDialog;
import static com.dormefen.sdk.lib.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dormefen.example.GameActivity;
import com.dormefen.sdk.lib.SdkTestSupport;
import com.dormefen.sdk.lib.XianyuSDK;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.UserDAO;
import com.dormefen.sdk.lib.repository.response.LoginResponse;
import com.dormefen.sdk.lib.repository.response.VcodeResponse;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.task.login.main.XianyuLoginMainActivity;
import com.dormefen.sdk.lib.task.login.normal.XianyuLoginUrsActivity;
import com.dormefen.sdk.lib.task.uc.security.XianyuSecurityActivity;
import com.dormefen.sdk.lib.utils.SharePrefUtil;
import com.dormefen.stub.StubBackend;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Finishes requests still under way after every test, so a late answer cannot reach the next
     * test's fresh start.
     */
    @After
    public void finishRequestsUnderWay() throws ReflectiveOperationException {
        SdkTestSupport.finishRequests();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;
    /**
     * Set by userCenter, loggedIn or recovery; recovery treats a non-null value as a game already
     * running and logs out instead of starting another.
     */
    private GameActivity game;

    @Before
    public void setUp() {
        backend = freshStart(true);
    }

    /**
     * The switch Printer is registered before the user center opens, so a switch shows in
     * game.events as switch onSuccess; the screen returned is the one the game started.
     */
    private XianyuUserCenterActivity userCenter(StubBackend.Account account) {
        game = loggedIn(backend, account);
        XianyuSDK.getInstance().setSwitchCallBack(game.new Printer("switch"));
        XianyuSDK.getInstance().openUsercenter(game);
        return openStarted(game, XianyuUserCenterActivity.class);
    }

    private static String text(Activity screen, String id) {
        return SdkTestSupport.<TextView>view(screen, id).getText().toString();
    }

    /**
     * The order is required: codeFor stays null until the backend has recorded a code for that
     * phone or email, so the test waits before typing it.
     */
    private void codeFor(Activity screen, String address) {
        click(screen, "dormefen_login_get_captcha");
        idleUntil("code for " + address, () -> backend.codeFor(address) != null);
        type(screen, "dormefen_login_captcha", backend.codeFor(address));
    }

    @Test
    public void guestSeesItsAccountAndSwitches() {
        StubBackend.Account guest = backend.addAccount(StubBackend.GUEST, "游客1", "", "");
        XianyuUserCenterActivity uc = userCenter(guest);
        // A guest's account text carries the guest label in front of the name.
        assertEquals("游客账号：游客1", text(uc, "dormefen_id_tv_account"));

        // Switching clears the uid to an empty string, sets autologin false in preferences and
        // closes the user center.
        click(uc, "dormefen_id_button_switch");
        assertTrue(game.events.contains("switch onSuccess"));
        assertEquals("", UserInfo.getInstance().getUid());
        assertFalse(SharePrefUtil.getBoolean(app, "autologin"));
        assertTrue(uc.isFinishing());
    }

    @Test
    public void guestUpgradesToAPhoneAccount() {
        StubBackend.Account guest = backend.addAccount(StubBackend.GUEST, "游客2", "", "");
        XianyuUserCenterActivity uc = userCenter(guest);
        // Going into the upgrade page and back again must leave the guest's account text
        // unchanged.
        click(uc, "dormefen_id_guest_layout_upgrade");
        click(uc, "dormefen_id_back");
        assertEquals("游客账号：游客2", text(uc, "dormefen_id_tv_account"));
        click(uc, "dormefen_id_guest_layout_upgrade");
        click(uc, "dormefen_uc_upgrade_mobile_entrance");

        type(uc, "dormefen_login_mobile", "13900000001");
        click(uc, "dormefen_id_button_next_step");
        // The code page is ready once the bind-next view turns visible.
        idleUntil("code page", () -> view(uc, "dormefen_id_bind_mobile_next").getVisibility() == View.VISIBLE);
        // Get-code is tapped while the backend's phonesendvcode path is down, so that first
        // request fails.
        tapWhileDown(backend, "/sdk2/phonesendvcode", uc, "dormefen_login_get_captcha");
        // a code sent moments ago is not sent again, and the refusal is shown
        DataSource.getInstance().getVcode(app, "13900000001", "4", new IResponseListener<VcodeResponse>() {
            @Override
            public void onSucceed(VcodeResponse data) {
            }

            @Override
            public void onFailed() {
            }
        });
        // Waiting until that code is recorded makes the next click a real repeat.
        idleUntil("earlier code", () -> backend.codeFor("13900000001") != null);
        click(uc, "dormefen_login_get_captcha");
        waitForDialog("验证码已发送，请稍后再试");
        // After the refusal, get-code must still be clickable.
        assertTrue(view(uc, "dormefen_login_get_captcha").isClickable());
        // The code sent earlier is still accepted for the bind.
        type(uc, "dormefen_login_captcha", backend.codeFor("13900000001"));
        type(uc, "dormefen_uc_upgrade_mobile_pwd", "secret01");
        click(uc, "dormefen_id_button_bind");
        waitForDialog(string("dormefen_login_title_upgrade_success"));

        // The same backend account becomes PHONE, the phone number becomes the remembered login
        // name, and the account's logintoken is stored locally under the number.
        assertEquals(StubBackend.PHONE, guest.utype);
        assertEquals("13900000001", SharePrefUtil.getString(app, "remember_name"));
        assertEquals(guest.logintoken, new LocalDataSource(app).getUser("13900000001").logintoken);
        assertTrue(uc.isFinishing());
    }

    /** The guest's page for upgrading to a named account, filled in. */
    private XianyuUserCenterActivity namedUpgrade(StubBackend.Account guest, String uname) {
        // Upgrading to a named account uses the named entrance and fills in the new name with the
        // password secret01, leaving the submit click to the caller.
        XianyuUserCenterActivity uc = userCenter(guest);
        click(uc, "dormefen_id_guest_layout_upgrade");
        click(uc, "dormefen_uc_upgrade_urs_entrance");
        type(uc, "dormefen_login_urs", uname);
        type(uc, "dormefen_login_urs_pwd", "secret01");
        return uc;
    }

    @Test
    public void guestUpgradesToANamedAccount() {
        StubBackend.Account guest = backend.addAccount(StubBackend.GUEST, "游客3", "", "");
        XianyuUserCenterActivity uc = namedUpgrade(guest, "upgraded1");
        click(uc, "dormefen_id_button_login");
        waitForDialog(string("dormefen_login_title_upgrade_success"));

        assertEquals(StubBackend.NAMED, guest.utype);
        assertEquals("upgraded1", SharePrefUtil.getString(app, "remember_name"));
        // The named upgrade keeps the guest's cpuid under the new name in the local store, and no
        // token of the guest may appear in the upgradeUrsOnSucceed log.
        assertEquals(guest.cpuid, new LocalDataSource(app).getUser("upgraded1").cpuid);
        assertNoTokensLogged(backend, "upgradeUrsOnSucceed", guest);
    }

    @Test
    public void namedUpgradeReportsAMissingKeptAccountAndAFailureAfterTheScreenIsLeft() {
        StubBackend.Account guest = backend.addAccount(StubBackend.GUEST, "游客5", "", "");
        XianyuUserCenterActivity uc = namedUpgrade(guest, "upgraded5");
        // With the guest's local record deleted, the click fails at once with the login-expired
        // dialog, and the login button must be clickable again afterwards.
        UserDAO.getInstance().delete(guest.cpuid);
        click(uc, "dormefen_id_button_login");
        assertEquals(string("dormefen_login_expired"), dialogMessage());
        confirmDialog();
        assertTrue(view(uc, "dormefen_id_button_login").isClickable());

        SdkTestSupport.keep(guest);
        // With every backend path down, the next click sends a request that can only fail.
        backend.down("/");
        View progress = view(uc, "dormefen_login_progress");
        view(uc, "dormefen_id_button_login").performClick();
        List<Fragment> pages = uc.getSupportFragmentManager().getFragments();
        // The top fragment is removed right after the click, so the failure arrives after the page
        // is gone; the test requires that the progress view still ends up hidden.
        uc.getSupportFragmentManager().beginTransaction().remove(pages.get(pages.size() - 1)).commitNow();
        idleUntil("network failure", () -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void aRecreatedUserCenterShowsOneWorkingPage() {
        game = loggedIn(backend, backend.addAccount(StubBackend.NAMED, "player19", "secret01", ""));
        XianyuSDK.getInstance().openUsercenter(game);
        // recreate() rebuilds the activity as a configuration change would, after which exactly
        // one fragment may remain and its info load must still finish.
        XianyuUserCenterActivity uc = Robolectric.buildActivity(XianyuUserCenterActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().recreate().get();
        assertEquals(1, uc.getSupportFragmentManager().getFragments().size());
        idleUntil("info", () -> view(uc, "dormefen_id_bind_mobile_arrow").getVisibility() == View.VISIBLE);
    }

    @Test
    public void upgradeEntranceClosesTheUserCenter() {
        XianyuUserCenterActivity uc = userCenter(backend.addAccount(StubBackend.GUEST, "游客4", "", ""));
        click(uc, "dormefen_id_guest_layout_upgrade");
        // Close works from the upgrade page as well, finishing the user center instead of going
        // back a page.
        click(uc, "dormefen_id_close");
        assertTrue(uc.isFinishing());
    }

    @Test
    public void namedAccountSeesItsMaskedPhoneEmailAndRealName() {
        StubBackend.Account account = backend.addAccount(StubBackend.NAMED, "player11", "secret01", "13912345678");
        account.email = "p11@mail.example";
        account.idcard = "11010519491231002X";
        XianyuUserCenterActivity uc = userCenter(account);
        // The info loads asynchronously, and a non-empty email text means it has been shown.
        idleUntil("info", () -> !text(uc, "dormefen_id_tv_email_address").isEmpty());
        // The phone number is masked to its first three and last two digits, so 13912345678
        // becomes 139******78 (3 + 6 + 2 = 11 characters).
        assertEquals("139******78", text(uc, "dormefen_id_tv_mobile_number"));
        assertEquals("p11@mail.example", text(uc, "dormefen_id_tv_email_address"));
        // An id card on the account shows the real-name logo, and a bound phone makes unbind
        // available.
        assertEquals(View.VISIBLE, view(uc, "dormefen_id_real_logo").getVisibility());
        assertEquals(View.VISIBLE, view(uc, "dormefen_id_tv_unbind_mobile").getVisibility());
    }

    @Test
    public void bindsAndUnbindsAPhone() {
        StubBackend.Account account = backend.addAccount(StubBackend.NAMED, "player12", "secret01", "");
        XianyuUserCenterActivity uc = userCenter(account);
        // The bind arrow turns visible only after the account info has loaded.
        idleUntil("info", () -> view(uc, "dormefen_id_bind_mobile_arrow").getVisibility() == View.VISIBLE);
        click(uc, "dormefen_id_normal_bind_mobile");
        type(uc, "dormefen_login_mobile", "13900000002");
        click(uc, "dormefen_id_button_next_step");
        idleUntil("code page", () -> view(uc, "dormefen_id_bind_mobile_next").getVisibility() == View.VISIBLE);
        codeFor(uc, "13900000002");
        click(uc, "dormefen_id_button_bind");
        waitForDialog(string("dormefen_login_title_set_security_success"));
        // A successful bind writes the number onto the backend account.
        assertEquals("13900000002", account.phone);

        // A new user center is opened so the info is loaded again, and the bound number shows
        // masked as 139******02 before it is unbound with a fresh code.
        XianyuSDK.getInstance().openUsercenter(game);
        XianyuUserCenterActivity again = openStarted(game, XianyuUserCenterActivity.class);
        idleUntil("info", () -> "139******02".equals(text(again, "dormefen_id_tv_mobile_number")));
        click(again, "dormefen_id_tv_unbind_mobile");
        codeFor(again, "13900000002");
        click(again, "dormefen_id_button_unbind");
        waitForDialog(string("dormefen_login_title_remove_security_success"));
        // Unbinding leaves the backend phone as an empty string.
        assertEquals("", account.phone);
    }

    @Test
    public void bindsAndUnbindsAnEmail() {
        StubBackend.Account account = backend.addAccount(StubBackend.NAMED, "player13", "secret01", "");
        XianyuUserCenterActivity uc = userCenter(account);
        click(uc, "dormefen_id_normal_bind_email");
        type(uc, "dormefen_bind_email_address", "bad-address");
        // The address is checked before any code request, so bad-address gets the invalid-email
        // dialog at once.
        click(uc, "dormefen_login_get_captcha");
        assertEquals(string("dormefen_login_invalid_email"), dialogMessage());
        confirmDialog();
        type(uc, "dormefen_bind_email_address", "p13@mail.example");
        codeFor(uc, "p13@mail.example");
        click(uc, "dormefen_id_button_bind");
        waitForDialog(string("dormefen_login_title_set_security_success"));
        assertEquals("p13@mail.example", account.email);

        XianyuSDK.getInstance().openUsercenter(game);
        XianyuUserCenterActivity again = openStarted(game, XianyuUserCenterActivity.class);
        idleUntil("info", () -> "p13@mail.example".equals(text(again, "dormefen_id_tv_email_address")));
        click(again, "dormefen_id_tv_unbind_email");
        codeFor(again, "p13@mail.example");
        click(again, "dormefen_id_button_unbind");
        waitForDialog(string("dormefen_login_title_remove_security_success"));
        // Unbinding by code leaves the backend email as an empty string.
        assertEquals("", account.email);
    }

    @Test
    public void changesThePasswordWhichThenLogsIn() {
        StubBackend.Account account = backend.addAccount(StubBackend.NAMED, "player14", "secret01", "");
        XianyuUserCenterActivity uc = userCenter(account);
        click(uc, "dormefen_id_normal_change_pwd");
        // The checks come in this order: an empty old password first, then a new password and
        // repeat that differ (case counts, so secret02 and SECRET02 do not match), and only then
        // the backend's answer that the old password is wrong.
        click(uc, "dormefen_find_pwd_change_confirm");
        assertEquals(string("dormefen_login_input_set_old_password_empty"), dialogMessage());
        confirmDialog();

        type(uc, "dormefen_edit_find_pwd_old_pwd", "wrong001");
        type(uc, "dormefen_edit_find_pwd_new_pwd", "secret02");
        type(uc, "dormefen_edit_find_pwd_repeat", "SECRET02");
        click(uc, "dormefen_find_pwd_change_confirm");
        assertEquals(string("dormefen_login_login_failed_password_diffrent_error"), dialogMessage());
        confirmDialog();

        type(uc, "dormefen_edit_find_pwd_repeat", "secret02");
        click(uc, "dormefen_find_pwd_change_confirm");
        waitForDialog("原密码错误");

        type(uc, "dormefen_edit_find_pwd_old_pwd", "secret01");
        click(uc, "dormefen_find_pwd_change_confirm");
        waitForDialog(string("dormefen_login_set_password_ok"));

        AtomicReference<LoginResponse> reply = new AtomicReference<>();
        // Logging in directly with the new password must return a reply whose getC() is 1.
        DataSource.getInstance().ursLogin(app, "player14", "secret02", new IResponseListener<LoginResponse>() {
            @Override
            public void onSucceed(LoginResponse data) {
                reply.set(data);
            }

            @Override
            public void onFailed() {
            }
        });
        idleUntil("login with the new password", () -> reply.get() != null);
        assertEquals(1, reply.get().getC());
    }

    @Test
    public void realNameNeedsAValidIdNumber() {
        StubBackend.Account account = backend.addAccount(StubBackend.NAMED, "player15", "secret01", "");
        XianyuUserCenterActivity uc = userCenter(account);
        click(uc, "dormefen_id_normal_verify");
        type(uc, "dormefen_verify_name", "张三");
        // The rejected and the accepted numbers differ only in their last character, and the
        // rejected one gets the id-empty dialog at once.
        type(uc, "dormefen_verify_id_number", "110105194912310021");
        click(uc, "dormefen_verify_confirm");
        assertEquals(string("dormefen_login_realname_authenticate_id_empty"), dialogMessage());
        confirmDialog();

        type(uc, "dormefen_verify_id_number", "11010519491231002X");
        click(uc, "dormefen_verify_confirm");
        // Success is checked on the backend account, which then holds both the id number and the
        // name.
        idleUntil("verified", () -> "11010519491231002X".equals(account.idcard));
        assertEquals("张三", account.realname);
    }

    @Test
    public void backGoesBackAPageAndCloseClosesTheUserCenter() {
        XianyuUserCenterActivity uc = userCenter(backend.addAccount(StubBackend.NAMED, "player16", "secret01", ""));
        click(uc, "dormefen_id_normal_change_pwd");
        click(uc, "dormefen_id_back");
        // The account text has a label ending in a full-width colon, and the regex strips
        // everything up to that colon to leave the bare name.
        assertEquals("player16", text(uc, "dormefen_id_tv_account").replaceAll(".*：", ""));
        click(uc, "dormefen_id_normal_verify");
        click(uc, "dormefen_id_close");
        assertTrue(uc.isFinishing());
    }

    /**
     * The first call starts the game; later calls log out and log in again so the login screen
     * shows once more. Channel 2 leads to the named login page, where get-code with a name filled
     * in opens the security screen.
     */
    private XianyuSecurityActivity recovery(String uname) {
        if (game == null) {
            game = startGame();
        } else {
            XianyuSDK.getInstance().logout(game, null);
            XianyuSDK.getInstance().login(game, game.new Printer("login"));
        }
        XianyuLoginMainActivity main = openStarted(game, XianyuLoginMainActivity.class);
        SdkTestSupport.chooseChannel(main, 2);
        XianyuLoginUrsActivity urs = openStarted(main, XianyuLoginUrsActivity.class);
        type(urs, "dormefen_login_urs", uname);
        click(urs, "dormefen_login_get_captcha");
        idleUntil("recovery", () -> shadowOf(urs).peekNextStartedActivity() != null);
        return openStarted(urs, XianyuSecurityActivity.class);
    }

    /**
     * Mismatched passwords are tried first to reach the local check, then matching ones. Success
     * shows the email-ok text, for phone recovery as well. The new password must then log in
     * through the login page that the security screen opens.
     */
    private void resetAndLogIn(XianyuSecurityActivity security, String address, String uname) {
        codeFor(security, address);
        type(security, "dormefen_edit_find_pwd_new_pwd", "secret09");
        type(security, "dormefen_edit_find_pwd_repeat", "secret08");
        click(security, "dormefen_find_pwd_change_confirm");
        assertEquals(string("dormefen_login_login_failed_password_diffrent_error"), dialogMessage());
        confirmDialog();
        type(security, "dormefen_edit_find_pwd_repeat", "secret09");
        click(security, "dormefen_find_pwd_change_confirm");
        waitForDialog(string("dormefen_login_set_password_email_ok"));

        XianyuLoginUrsActivity login = openStarted(security, XianyuLoginUrsActivity.class);
        type(login, "dormefen_login_urs", uname);
        type(login, "dormefen_login_captcha", "secret09");
        click(login, "dormefen_id_button_login");
        // Success is shown by the login onSuccess event that the game's Printer records.
        idleUntil("login with the new password", () -> game.events.contains("login onSuccess"));
    }

    @Test
    public void recoversThePasswordByPhoneCode() {
        backend.addAccount(StubBackend.NAMED, "player17", "secret01", "13900000017");
        XianyuSecurityActivity security = recovery("player17");
        click(security, "dormefen_find_pwd_mobile_entrance");
        // The phone entrance shows the account's number in full, without masking.
        assertEquals("手机号：13900000017", text(security, "dormefen_find_pwd_account"));
        resetAndLogIn(security, "13900000017", "player17");
    }

    @Test
    public void recoversThePasswordByEmailCodeOrCancels() {
        backend.addAccount(StubBackend.NAMED, "player18", "secret01", "").email = "p18@mail.example";
        XianyuSecurityActivity security = recovery("player18");
        // With no phone bound, the mobile entrance is hidden and only the email entrance is
        // offered.
        assertEquals(View.GONE, view(security, "dormefen_find_pwd_mobile_entrance").getVisibility());
        click(security, "dormefen_find_pwd_email_entrance");
        resetAndLogIn(security, "p18@mail.example", "player18");

        // The second recovery runs in the same game, so it logs out first. Closing it finishes the
        // screen and reports login onCancel.
        XianyuSecurityActivity again = recovery("player18");
        click(again, "dormefen_id_close");
        assertTrue(again.isFinishing());
        assertTrue(game.events.contains("login onCancel"));
    }
}
