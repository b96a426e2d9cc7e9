/*
 * Drives the SDK's floating button and menu under Robolectric. A game is logged in against the
 * stub backend, the floating windows are found by reading the window manager's view list, and
 * touches are dispatched straight to those views. The tests check show, hide and onResume, that a
 * drag moves the button while a tap turns it into the big menu, that each menu row starts its page
 * with the expected URL, and that the web page activity loads its URL and is closed by its
 * JsBridge.
 */
package com.dormefen.sdk.lib.widget;

import static com.dormefen.sdk.lib.SdkTestSupport.freshStart;
import static com.dormefen.sdk.lib.SdkTestSupport.idleUntil;
import static com.dormefen.sdk.lib.SdkTestSupport.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dormefen.example.GameActivity;
import com.dormefen.sdk.lib.SdkTestSupport;
import com.dormefen.sdk.lib.XianyuSDK;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.task.JsBridge;
import com.dormefen.sdk.lib.task.XianyuWebPageActivity;
import com.dormefen.sdk.lib.task.uc.XianyuUserCenterActivity;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.widget.floatview.view.FloatWindowBigView;
import com.dormefen.stub.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    @After
    public void finishRequestsUnderWay() throws ReflectiveOperationException {
        SdkTestSupport.finishRequests();
    }


    /** The windows added besides the activities' own. */
    @SuppressWarnings("unchecked")
    private static List<View> floatWindows() throws Exception {
        // Pending main-looper work runs first, so windows added or removed by posted tasks are
        // already counted.
        shadowOf(Looper.getMainLooper()).idle();
        // WindowManagerGlobal is hidden API, so its singleton and its mViews list are reached by
        // reflection.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Method getInstance = global.getMethod("getInstance");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> floating = new ArrayList<>();
        for (View view : (List<View>) views.get(getInstance.invoke(null))) {
            // Keeps TYPE_APPLICATION windows whose class is not a DecorView, which leaves out each
            // activity's own window.
            if (view.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION
                    && !view.getClass().getName().contains("DecorView")) {
                floating.add(view);
            }
        }
        return floating;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now and metaState is 0; idling after each event lets
        // the view's posted updates land before the next check.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(String id) throws Exception {
        // Casts the first floating window to the big menu, so this throws if only the button is
        // showing; the row is looked up by its resource name.
        FloatWindowBigView menu = (FloatWindowBigView) floatWindows().get(0);
        return menu.findViewById(ResourceUtil.getId(menu.getContext(), id));
    }

    private GameActivity game() {
        // Starts from a fresh SDK and backend, adds a named account and logs the game in with it,
        // then idles until the local bbs_sp entry is non-empty so the settings fetched after login
        // are stored before the menu opens.
        StubBackend backend = freshStart(true);
        GameActivity game = loggedIn(backend, backend.addAccount(StubBackend.NAMED, "floater1", "secret01", ""));
        idleUntil("bbs settings", () -> !new LocalDataSource(game).get("bbs_sp").isEmpty());
        return game;
    }

    @Test
    public void showHideResumeTapAndDrag() throws Exception {
        game();
        assertTrue(floatWindows().isEmpty());
        XianyuSDK.getInstance().show();
        assertEquals(1, floatWindows().size());
        XianyuSDK.getInstance().hide();
        assertTrue(floatWindows().isEmpty());
        // onResume after hide must not bring the button back; only the next show does.
        XianyuSDK.getInstance().onResume();
        assertTrue(floatWindows().isEmpty());

        XianyuSDK.getInstance().show();
        View button = floatWindows().get(0);
        // The window's x before the drag is kept so the move can be compared against it.
        int x = ((WindowManager.LayoutParams) button.getLayoutParams()).x;
        // Down at (10,10), move to (200,90) and up there counts as a drag: x must change while the
        // same view stays the only window.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 200, 90);
        touch(button, MotionEvent.ACTION_UP, 200, 90);
        assertNotEquals(x, ((WindowManager.LayoutParams) floatWindows().get(0).getLayoutParams()).x);
        assertEquals(button, floatWindows().get(0));

        // Down and up at the same point is a tap, which swaps the button for the big menu, still
        // one window.
        touch(button, MotionEvent.ACTION_DOWN, 200, 90);
        touch(button, MotionEvent.ACTION_UP, 200, 90);
        assertEquals(1, floatWindows().size());
        assertTrue(floatWindows().get(0) instanceof FloatWindowBigView);
    }

    @Test
    public void menuRowsOpenTheirPagesAndCloseHides() throws Exception {
        GameActivity game = game();
        XianyuSDK.getInstance().show();
        View button = floatWindows().get(0);
        // A tap at (0,0) opens the menu; each row click closes it again, which is why the button
        // is tapped anew before every row.
        touch(button, MotionEvent.ACTION_DOWN, 0, 0);
        touch(button, MotionEvent.ACTION_UP, 0, 0);

        row("rl_uc").performClick();
        assertEquals(XianyuUserCenterActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        touch(floatWindows().get(0), MotionEvent.ACTION_DOWN, 0, 0);
        touch(floatWindows().get(0), MotionEvent.ACTION_UP, 0, 0);
        row("rl_community").performClick();
        // The community URL is the backend's bbs_url with the stored user's login token, name and
        // uid appended in that order.
        Intent community = shadowOf(game).getNextStartedActivity();
        String token = new LocalDataSource(game).getUser("floater1").logintoken;
        String uid = new LocalDataSource(game).getUser("floater1").uid;
        assertEquals("https://sdk.vendor.example/page/bbs?from=sdk&token=" + token + "&username=floater1&uid=" + uid,
                community.getStringExtra("web_url"));

        touch(floatWindows().get(0), MotionEvent.ACTION_DOWN, 0, 0);
        touch(floatWindows().get(0), MotionEvent.ACTION_UP, 0, 0);
        row("rl_kefu").performClick();
        // The service row opens kf_url as the backend sent it.
        assertEquals("https://sdk.vendor.example/page/kf", shadowOf(game).getNextStartedActivity().getStringExtra("web_url"));

        touch(floatWindows().get(0), MotionEvent.ACTION_DOWN, 0, 0);
        touch(floatWindows().get(0), MotionEvent.ACTION_UP, 0, 0);
        row("rl_close").performClick();
        // Close removes the menu and leaves no floating window at all.
        assertTrue(floatWindows().isEmpty());
    }

    @Test
    public void webPageLoadsTheUrlWithTheBridgeThatClosesIt() {
        // The page is built straight from an intent carrying web_url, with no login, and setup
        // takes it through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XianyuWebPageActivity.class)
                .putExtra("web_url", "https://sdk.vendor.example/page/kf");
        XianyuWebPageActivity page = Robolectric.buildActivity(XianyuWebPageActivity.class, intent).setup().get();
        WebView web = page.findViewById(ResourceUtil.getId(page, "dormefen_web_view"));
        assertEquals("https://sdk.vendor.example/page/kf", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        ((JsBridge) shadowOf(web).getJavascriptInterface("JsBridge")).closePage();
        assertTrue(page.isFinishing());
    }
}
