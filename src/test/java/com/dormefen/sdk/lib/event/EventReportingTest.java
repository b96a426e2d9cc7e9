/*
 * Covers the event layer in four areas. XianyuEventSDK forwards AppsFlyer conversion callbacks to
 * a game listener and sets AppsFlyer user properties. aflog, sdklog and crashlog records reach the
 * StubBackend only when the stored log switch for game 1001 is yes. AppLog calls write messages
 * under the AppLog tag. Posting tests first run started(), which starts the game and waits until
 * the switch is stored, then wait on backend logs filtered by ename. The heard list records
 * listener calls in order, so assertions index into it.
 */
package com.dormefen.sdk.lib.event;

import static com.dormefen.sdk.lib.SdkTestSupport.freshStart;
import static com.dormefen.sdk.lib.SdkTestSupport.idleUntil;
import static com.dormefen.sdk.lib.SdkTestSupport.settle;
import static com.dormefen.sdk.lib.SdkTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dormefen.sdk.lib.SdkTestSupport;
import com.dormefen.sdk.lib.event.parameter.XianyuEventParameter;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.stub.StubBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventReportingTest {
    @After
    public void finishRequestsUnderWay() throws ReflectiveOperationException {
        SdkTestSupport.finishRequests();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Grows across a whole test. Later assertions use indexes 4 and 5, which depend on the four
     * entries added before them.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Each callback prefixes its argument with its own word, so both the kind and the order of
     * calls can be checked.
     */
    private final XianyuConversionListener listener = new XianyuConversionListener() {
        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            heard.add("installLoaded " + conversionData);
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
            heard.add("installFailure " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {
            heard.add("openAttribution " + conversionData);
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            heard.add("attributionFailure " + errorMessage);
        }
    };

    /** The SDK started by the game, so that the log switch of its game id is stored. */
    private StubBackend started(String... switches) {
        StubBackend backend = freshStart(true);
        // Arguments are read as name/value pairs. For example ("aflog", "no", "sdklog", "no") sets
        // two switches. An odd count throws at switches[i + 1].
        for (int i = 0; i < switches.length; i += 2) {
            backend.setLogSwitch("1001", switches[i], switches[i + 1]);
        }
        startGame();
        idleUntil("log switch", () -> !new LocalDataSource(app).get("log_switch").isEmpty());
        return backend;
    }

    /** The listener AppsFlyer keeps (its field is read alone: the others name classes it may lack). */
    private static AppsFlyerConversionListener registeredWithAppsFlyer() throws Throwable {
        // findStaticGetter throws if no static field with this exact name and type exists. The
        // private lookup is what allows reading a field that is not public.
        return (AppsFlyerConversionListener) MethodHandles.privateLookupIn(AppsFlyerLib.class, MethodHandles.lookup())
                .findStaticGetter(AppsFlyerLib.class, "\u02CF\u0971", AppsFlyerConversionListener.class).invoke();
    }

    /**
     * Keeps the backend's order, so callers that need a particular entry either take the first one
     * or match on logname.
     */
    private static List<Map<String, String>> logs(StubBackend backend, String ename) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> log : backend.logs()) {
            if (ename.equals(log.get("ename"))) {
                found.add(log);
            }
        }
        return found;
    }

    @Test
    public void appsFlyerCallbacksReachTheGamesListener() throws Throwable {
        XianyuEventSDK.getIntance().initEventSDK(app, "dev-key", listener);
        // The listener AppsFlyer holds is the SDK's wrapper. Calling it directly stands for
        // AppsFlyer delivering data.
        AppsFlyerConversionListener appsFlyer = registeredWithAppsFlyer();
        appsFlyer.onInstallConversionDataLoaded(Collections.singletonMap("af_status", "Organic"));
        appsFlyer.onInstallConversionFailure("no data");
        appsFlyer.onAppOpenAttribution(Collections.singletonMap("link", "x"));
        appsFlyer.onAttributionFailure("no link");
        assertEquals(4, heard.size());
        assertEquals("installLoaded {af_status=Organic}", heard.get(0));
        assertEquals("attributionFailure no link", heard.get(3));

        // The overload with a sender id registers a wrapper too. Its first forwarded call lands at
        // index 4, after the four above.
        XianyuEventSDK.getIntance().initEventSDK(app, "dev-key", "sender-1", listener);
        registeredWithAppsFlyer().onInstallConversionFailure("again");
        assertEquals("installFailure again", heard.get(4));

        // getConversionData registers again, and its forwarded call becomes entry 5.
        XianyuEventSDK.getIntance().getConversionData(Robolectric.buildActivity(Activity.class).get(), listener);
        registeredWithAppsFlyer().onAppOpenAttribution(Collections.singletonMap("link", "y"));
        assertEquals("openAttribution {link=y}", heard.get(5));

        XianyuEventSDK.getIntance().setCustomerUserId("player-7");
        // The customer user id ends up in AppsFlyer's APP_USER_ID property.
        assertEquals("player-7", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        XianyuEventSDK.getIntance().setUserEmails("p7@mail.example");
        assertTrue(AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.USER_EMAILS).contains("p7@mail.example"));
        assertFalse(XianyuEventSDK.getIntance().getAppsFlyerUID(app).isEmpty());
    }

    @Test
    public void eventsArePostedAsAflogUnderTheirMappedNameWhenTheSwitchSaysYes() throws Exception {
        StubBackend backend = started("aflog", "yes");
        XianyuEventSDK.getIntance().initEventSDK(app, "dev-key", listener);
        Map<String, Object> values = new HashMap<>();
        values.put("af_level", 7);
        // The LEVEL event is posted under the mapped name af_level_achieved, and its values travel
        // as JSON in logcontent.
        XianyuEventSDK.getIntance().submitData(app, XianyuEventParameter.EventName.LEVEL, values);
        XianyuEventSDK.getIntance().submitCustomData(app, "boss_killed", new HashMap<>(values));
        idleUntil("aflogs", () -> logs(backend, "aflog").size() == 2);

        // the two posts travel in parallel, so they may arrive in either order
        Map<String, Map<String, String>> byName = new HashMap<>();
        for (Map<String, String> log : logs(backend, "aflog")) {
            byName.put(log.get("logname"), log);
        }
        assertEquals(7, new JSONObject(byName.get("af_level_achieved").get("logcontent")).getInt("af_level"));
        // Custom events get deviceID added to their content, beyond the values passed in.
        assertTrue(new JSONObject(byName.get("boss_killed").get("logcontent")).has("deviceID"));
    }

    @Test
    public void nothingIsPostedWhenTheSwitchSaysNo() {
        StubBackend backend = started("aflog", "no", "sdklog", "no");
        XianyuEventSDK.getIntance().initEventSDK(app, "dev-key", listener);
        XianyuEventSDK.getIntance().submitCustomData(app, "boss_killed", new HashMap<>());
        SdkLogAPI.getInstance().trackSdkLogEvent(app, "sdklog", "step", "content");
        // Absence cannot be waited for, so the test settles for a while and then checks that
        // nothing arrived.
        settle();
        assertTrue(logs(backend, "aflog").isEmpty());
        assertTrue(logs(backend, "sdklog").isEmpty());
    }

    @Test
    public void sdkLogsCarryTheCommonFields() {
        StubBackend backend = started("sdklog", "yes");
        SdkLogAPI.getInstance().trackSdkLogEvent(app, "sdklog", "step", "content");
        idleUntil("sdklog", () -> logs(backend, "sdklog").stream().anyMatch(log -> "step".equals(log.get("logname"))));
        Map<String, String> log = logs(backend, "sdklog").stream().filter(l -> "step".equals(l.get("logname"))).findFirst().get();
        assertEquals("content", log.get("logcontent"));
        assertEquals("1001", log.get("gameid"));
        assertEquals("Android", log.get("type"));
        // cpfds holds digits only, and extradata holds a JSON object.
        assertTrue(log.get("cpfds").matches("\\d+"));
        assertTrue(log.get("extradata").startsWith("{"));
        assertTrue(log.containsKey("uid") && log.containsKey("channelid"));
    }

    @Test
    public void crashLogsKeptFromEarlierRunsAreUploadedOnce() throws Exception {
        StubBackend backend = started("crashlog", "yes");
        // The crash file is written before initEventSDK runs, so it counts as left over from an
        // earlier run.
        File dir = new File(app.getFilesDir(), "Crash/log");
        assertTrue(dir.mkdirs());
        File crash = new File(dir, "crash1.txt");
        try (FileWriter out = new FileWriter(crash)) {
            out.write("boom");
        }
        XianyuEventSDK.getIntance().initEventSDK(app, "dev-key", listener);
        // Deleting the file after upload is what keeps it from being sent again. Waiting for the
        // deletion marks the upload as done.
        idleUntil("crash upload", () -> !crash.exists());
        // The posted content is compared with a fixed encoded string, not with the raw text of the
        // file.
        assertEquals("Ym9vbQ==\n", logs(backend, "crashlog").get(0).get("logcontent"));
    }

    @Test
    public void appLogEventsReachTheStandIns() throws Exception {
        // Each call writes one AppLog message made of the method name and its arguments, separated
        // by spaces. The test compares whole messages.
        XianyuEventSDK.getIntance().setTeaRegister("mobile", true);
        XianyuEventSDK.getIntance().setTeaPurchase("gift", "100钻石", "p1", 1, "pay_alipay", "RMB", true, 6);
        XianyuEventSDK.setTeaCustomEvent("boss", new JSONObject().put("hp", 0));
        XianyuEventSDK.setTeaUserUniqueID("player-7");
        List<String> said = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            said.add(item.msg);
        }
        assertTrue(said.contains("setRegister mobile true"));
        assertTrue(said.contains("setPurchase gift 100钻石 p1 1 pay_alipay RMB true 6"));
        assertTrue(said.contains("onEventV3 boss {\"hp\":0}"));
        assertTrue(said.contains("setUserUniqueID player-7"));
    }
}
