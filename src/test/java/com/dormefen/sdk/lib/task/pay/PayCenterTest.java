/*
 * Drives the SDK pay screen end to end under Robolectric against a StubBackend. Each test logs a
 * game activity in, calls pay with one fixed item and waits for the pay-type panel. It then
 * presses options and confirm, and checks the orders the backend received, the app the screen
 * started and the callback events the game recorded. The game field holds state between helper
 * calls, so a second payScreen call in one test reuses the same logged-in account. Results from
 * the pay apps and from the verification screen are handed back by hand through receiveResult,
 * because Robolectric only records started activities.
 */
package com.dormefen.sdk.lib.task.pay;

import static com.dormefen.sdk.lib.SdkTestSupport.click;
import static com.dormefen.sdk.lib.SdkTestSupport.confirmDialog;
import static com.dormefen.sdk.lib.SdkTestSupport.dialogMessage;
import static com.dormefen.sdk.lib.SdkTestSupport.freshStart;
import static com.dormefen.sdk.lib.SdkTestSupport.idleUntil;
import static com.dormefen.sdk.lib.SdkTestSupport.loggedIn;
import static com.dormefen.sdk.lib.SdkTestSupport.openStarted;
import static com.dormefen.sdk.lib.SdkTestSupport.startGame;
import static com.dormefen.sdk.lib.SdkTestSupport.string;
import static com.dormefen.sdk.lib.SdkTestSupport.type;
import static com.dormefen.sdk.lib.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormefen.example.GameActivity;
import com.dormefen.sdk.lib.SdkTestSupport;
import com.dormefen.sdk.lib.XianyuSDK;
import com.dormefen.sdk.lib.task.uc.XianyuUserCenterActivity;
import com.dormefen.stub.StubBackend;
import com.unionpay.UPPayAssistEx;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class PayCenterTest {
    /**
     * Runs after every test so that SDK requests still under way are finished before the next
     * test's fresh start.
     */
    @After
    public void finishRequestsUnderWay() throws ReflectiveOperationException {
        SdkTestSupport.finishRequests();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;
    /**
     * Set once per test by payScreen or startGame; payScreen reuses it, so calling payScreen twice
     * in one test pays again from the same game without a second login.
     */
    private GameActivity game;

    @Before
    public void setUp() {
        backend = freshStart(true);
    }

    /**
     * The same order goes out in every test: the total "6" shows on screen as 6元, and cp-order-1
     * is later read back as the backend order's cporderid.
     */
    private static XianyuPayInfo item() {
        XianyuPayInfo info = new XianyuPayInfo();
        info.setUid("game-uid");
        info.setServerId("s1");
        info.setOrderId("cp-order-1");
        info.setProductName("100钻石");
        info.setTotalMoney("6");
        info.setExtInfo("ext");
        return info;
    }

    /**
     * verified only matters on the first call, when the account is created, because later calls
     * skip creation once game is set.
     */
    private XianyuPayCenterActivity payScreen(boolean verified) {
        if (game == null) {
            StubBackend.Account account = backend.addAccount(StubBackend.NAMED, "buyer001", "secret01", "");
            if (verified) {
                account.idcard = "11010519491231002X";
            }
            game = loggedIn(backend, account);
        }
        // Callbacks go to a Printer labelled pay, so game.events later holds entries such as pay
        // onCancel or pay onFail followed by the message.
        XianyuSDK.getInstance().pay(game, item(), game.new Printer("pay"));
        XianyuPayCenterActivity pay = openStarted(game, XianyuPayCenterActivity.class);
        // Every test starts from a screen whose pay-type panel is already visible, including an
        // unverified account's screen.
        idleUntil("pay types", () -> view(pay, "dormefen_pay_content").getVisibility() == View.VISIBLE);
        return pay;
    }

    /** The first screen started for a result that matches, passing over the others. */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, String what, Predicate<Intent> wanted) {
        // The lambda given to idleUntil cannot assign a local, so the match is kept in an
        // AtomicReference.
        AtomicReference<ShadowActivity.IntentForResult> found = new AtomicReference<>();
        idleUntil(what, () -> {
            // Each pass drains the intents started for a result and drops those that fail the
            // predicate; once one matches the loop stops pulling, so later intents stay queued.
            for (ShadowActivity.IntentForResult next; found.get() == null
                    && (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (wanted.test(next.intent)) {
                    found.set(next);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Either the failed text or the cancelled text passes the event check, so callers that need
     * one exact text assert it themselves.
     */
    private void waitForFail(String message) {
        idleUntil("dialog " + message, () -> message.equals(dialogMessage()));
        assertTrue(game.events.contains("pay onFail 支付失败") || game.events.contains("pay onFail 支付取消"));
    }

    @Test
    public void payWithoutLoginShowsTheDialogAndNoScreen() {
        game = startGame();
        // Consumes the intent that startGame itself started, so the null check below sees only
        // what pay starts.
        shadowOf(game).getNextStartedActivity();
        XianyuSDK.getInstance().pay(game, item(), game.new Printer("pay"));
        // Without a login, pay answers with a dialog at once and starts no screen.
        assertEquals(string("dormefen_login_points_failed_no_login_info"), dialogMessage());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * An unverified account is sent from the pay screen to the user center with function extra 2;
     * that screen is built here from the captured intent because it is not launched for real.
     */
    private XianyuUserCenterActivity verification(XianyuPayCenterActivity pay) {
        idleUntil("verification", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent verify = shadowOf(pay).getNextStartedActivity();
        assertEquals(2, verify.getIntExtra("function", 0));
        return Robolectric.buildActivity(XianyuUserCenterActivity.class, verify).setup().get();
    }

    @Test
    public void unverifiedAccountVerifiesFirstOrCancels() {
        XianyuPayCenterActivity cancelled = payScreen(false);
        XianyuUserCenterActivity closed = verification(cancelled);
        click(closed, "dormefen_id_close");
        // The closed verification screen's result code is handed back, and the pay screen then
        // finishes and reports onCancel.
        shadowOf(cancelled).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), null);
        assertTrue(cancelled.isFinishing());
        assertTrue(game.events.contains("pay onCancel"));

        XianyuPayCenterActivity pay = payScreen(false);
        XianyuUserCenterActivity uc = verification(pay);
        type(uc, "dormefen_verify_name", "张三");
        type(uc, "dormefen_verify_id_number", "11010519491231002X");
        click(uc, "dormefen_verify_confirm");
        idleUntil("verified", () -> dialogMessage() != null);
        confirmDialog();
        assertTrue(uc.isFinishing());
        // After a successful verification the pay screen stays open with its pay types shown, and
        // the id card is saved on the backend account.
        shadowOf(pay).receiveResult(uc.getIntent(), shadowOf(uc).getResultCode(), null);
        assertTrue(!pay.isFinishing() && view(pay, "dormefen_pay_content").getVisibility() == View.VISIBLE);
        assertEquals("11010519491231002X", backend.account("buyer001").idcard);
    }

    @Test
    public void alipayOrderIsCreatedAndAnswersUnpaid() {
        XianyuPayCenterActivity pay = payScreen(true);
        assertEquals("账号：buyer001", SdkTestSupport.<TextView>view(pay, "dormefen_id_pay_account").getText().toString());
        assertEquals("充值：6元", SdkTestSupport.<TextView>view(pay, "dormefen_id_pay_amount").getText().toString());
        assertEquals("(100钻石)", SdkTestSupport.<TextView>view(pay, "dormefen_id_pay_product_name").getText().toString());
        // Alipay is the option checked by default.
        assertTrue(SdkTestSupport.<CheckBox>view(pay, "dormefen_pay_alipay_option").isChecked());

        // Confirming creates exactly one order with pay_type "1", and the answer that follows ends
        // in the fail dialog.
        click(pay, "dormefen_pay_confirm");
        waitForFail(string("dormefen_pay_fail"));
        assertEquals(1, backend.orders().size());
        assertEquals("1", backend.orders().get(0).get("pay_type"));
        assertEquals("cp-order-1", backend.orders().get(0).get("cporderid"));
    }

    @Test
    public void unionPayStartsTheAppWithTheTnAndReportsItsAnswer() {
        XianyuPayCenterActivity pay = payScreen(true);
        click(pay, "dormefen_id_pay_unipay");
        click(pay, "dormefen_pay_confirm");
        // The UnionPay app is recognised by the package of the started component; any other
        // intents started for a result are skipped.
        ShadowActivity.IntentForResult started = startedForResult(pay, "UnionPay app",
                intent -> intent.getComponent() != null && UPPayAssistEx.UNIONPAY_PACKAGE.equals(intent.getComponent().getPackageName()));
        assertEquals(UPPayAssistEx.UNIONPAY_PACKAGE, started.intent.getComponent().getPackageName());
        // The expected tn is "tn" followed by the backend order's orderid, so an orderid of 42
        // would give tn42.
        assertEquals("tn" + backend.orders().get(0).get("orderid"), started.intent.getStringExtra("tn"));

        // A pay_result of cancel in the returned data ends in the cancel dialog and an onFail that
        // carries the cancel text, not in onCancel.
        shadowOf(pay).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        waitForFail(string("dormefen_pay_cancel"));
        assertTrue(game.events.contains("pay onFail 支付取消"));
    }

    @Test
    public void wechatNeedsTheAppThenLoadsTheOrderPageAndAsksTheStatus() throws Exception {
        XianyuPayCenterActivity pay = payScreen(true);
        click(pay, "dormefen_id_pay_wechat");
        click(pay, "dormefen_pay_confirm");
        // With no WeChat package installed, confirm stops at this dialog before any order page is
        // loaded.
        assertEquals(string("dormefen_weixinpay_weixin_not_install"), dialogMessage());

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Registering the com.tencent.mm package lets the SDK's install check pass on the retry.
        shadowOf(app.getPackageManager()).installPackage(weixin);
        // the retry after the failure runs on the same screen
        click(pay, "dormefen_id_pay_wechat");
        click(pay, "dormefen_pay_confirm");
        // mWebView is private, so the web view that loads the order page is read by reflection.
        Field field = XianyuPayCenterActivity.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        WebView web = (WebView) field.get(pay);
        idleUntil("order page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String orderId = backend.orders().get(0).get("orderid");
        // The order page URL carries the backend orderid as its order parameter.
        assertEquals("https://wappay.gamesdk.example/page/wechat?order=" + orderId, shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?order=" + orderId));
        ShadowActivity.IntentForResult app = startedForResult(pay, "WeChat app", intent -> intent.getData() != null);
        assertEquals("weixin://wap/pay?order=" + orderId, app.intent.getDataString());
        // An OK result with no data still ends in the fail dialog once the pay status comes back.
        shadowOf(pay).receiveResult(app.intent, Activity.RESULT_OK, null);
        waitForFail(string("dormefen_pay_fail"));
    }

    @Test
    public void backOrCloseCancels() {
        XianyuPayCenterActivity pay = payScreen(true);
        // Closing from the pay-type panel finishes the screen and reports onCancel rather than
        // onFail.
        click(pay, "dormefen_id_close");
        assertTrue(pay.isFinishing());
        assertTrue(game.events.contains("pay onCancel"));
    }
}
