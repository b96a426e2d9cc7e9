/*
 * Stand-in for the SDK's sign-in and billing backend, which can't be had here. An HTTPS server on
 * 127.0.0.1:443 (stubs/hosts points the SDK's host names here) that routes by path, whatever the
 * host. It keeps its state in memory and computes every answer from the request: the known games
 * come from stubs/clients.properties, the log switches from stubs/log_switch.properties.
 * Verification codes are printed, as the SMS or mail they stand for, and kept for the tests; an
 * unused phone code is not sent again within its 60 seconds. down() makes paths fail with HTTP 503.
 * Orders are never paid. Its key is the keystore the build makes (javax.net.ssl.trustStore).
 */
package com.dormefen.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubBackend {
    public static final int GUEST = 1;
    public static final int PHONE = 2;
    public static final int NAMED = 0;

    /** One account of the backend. */
    public static final class Account {
        public String uid;
        public String uname;
        public int utype;
        public String cpuid;
        public String logintoken;
        public String verifytoken;
        public String password = "";
        public String phone = "";
        public String email = "";
        public String idcard = "";
        public String realname = "";
        public final Set<String> devices = new LinkedHashSet<>();
    }

    private static StubBackend sInstance;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Properties clients = load("stubs/clients.properties");
    private Properties logSwitches = load("stubs/log_switch.properties");
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final Map<String, Long> codeSentAt = new HashMap<>();
    private final List<String> downPaths = new ArrayList<>();
    private int serial = 1000;

    private StubBackend() {
    }

    /** The running backend, started on first use. */
    public static synchronized StubBackend get() {
        if (sInstance == null) {
            StubBackend backend = new StubBackend();
            backend.listen(443);
            sInstance = backend;
        }
        return sInstance;
    }

    public static void main(String[] args) {
        get();
        System.out.println("stand-in backend on https://127.0.0.1:443");
    }

    /** Forgets every account, device, code, log and order, and rereads the log switches. */
    public synchronized void reset() {
        logSwitches = load("stubs/log_switch.properties");
        accounts.clear();
        devices.clear();
        codes.clear();
        logs.clear();
        orders.clear();
        codeSentAt.clear();
        downPaths.clear();
    }

    /**
     * Requests whose path starts with one of these fail with HTTP 503, as when the backend can't be
     * reached; "/" takes all of it down, and no argument brings it back.
     */
    public synchronized void down(String... pathPrefixes) {
        downPaths.clear();
        downPaths.addAll(Arrays.asList(pathPrefixes));
    }

    /** The last code sent to a phone number or email address. */
    public synchronized String codeFor(String address) {
        return codes.get(address);
    }

    /** The logs posted to Postdata.html, oldest first. */
    public synchronized List<Map<String, String>> logs() {
        return new ArrayList<>(logs);
    }

    public synchronized List<Map<String, String>> orders() {
        return new ArrayList<>(orders);
    }

    /** Sets a game's log switch, as its data file would. */
    public synchronized void setLogSwitch(String gameId, String kind, String value) {
        logSwitches.setProperty(gameId + "." + kind, value);
    }

    public synchronized Account account(String unameOrPhone) {
        for (Account account : accounts) {
            if (unameOrPhone.equals(account.uname) || unameOrPhone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /** Adds an account, as one made earlier would stand in the backend's store. */
    public synchronized Account addAccount(int utype, String uname, String password, String phone) {
        Account account = newAccount(utype, uname, null);
        account.password = password;
        account.phone = phone;
        login(account, null);
        return account;
    }

    private void listen(int port) {
        try {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.jks"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread thread = new Thread(r, "stub-backend");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend could not start", e);
        }
    }

    private static Properties load(String path) {
        Properties properties = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The raw form, since a path that starts with "//" would otherwise be read as a host.
        String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String reply;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            for (String prefix : downPaths) {
                if (path.startsWith(prefix)) {
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                    return;
                }
            }
            if (path.endsWith(".html") && !path.startsWith("/debuglog/") || path.startsWith("/page/")) {
                reply = "<html><body><h1>" + path + "</h1><a href=\"weixin://wap/pay?" + params.get("order")
                        + "\">pay</a></body></html>";
                type = "text/html; charset=utf-8";
            } else {
                reply = gson.toJson(route(path, params));
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String path, Map<String, String> p) {
        if (path.startsWith("/client/common/getinitsettings/")) {
            String client = path.split("/")[4];
            if (!clients.containsKey(client)) {
                return map("code", -1, "msg", "unknown game");
            }
            return map("code", 0, "data", map("title", "用户协议", "url", "https://sdk.vendor.example/page/agreement",
                    "is_need_logo", 1, "is_need_audit", 0, "audit_url", ""));
        }
        if (path.startsWith("/Wappay/payCallback")) {
            return map("status", "0", "msg", "unpaid");
        }
        switch (path) {
            case "/sdk2/getdeviceid":
                return getDeviceId(p);
            case "/client/common/getbbsurl":
                return map("c", 0, "m", "", "data", map("bbs_url", "https://sdk.vendor.example/page/bbs?from=sdk",
                        "bbs_switch", 1, "kf_url", "https://sdk.vendor.example/page/kf", "kf_switch", 1, "log_switch", 1));
            case "/debuglog/sdk/Checkpart.html":
                return map("type", p.get("type"), "aflog", logSwitch(p.get("gameid"), "aflog"),
                        "sdklog", logSwitch(p.get("gameid"), "sdklog"), "crashlog", logSwitch(p.get("gameid"), "crashlog"));
            case "/debuglog/sdk/Postdata.html":
                logs.add(p);
                return map("c", 1, "m", "ok");
            case "/api/GetJrttInfo":
                return map("c", 1, "m", "", "d", map("app_id", String.valueOf(Math.abs(String.valueOf(p.get("package")).hashCode() % 1000000)),
                        "app_name", p.get("package")));
            case "/api/GetLogonIdfa":
            case "/api/HttpLog":
                return map("c", clients.containsKey(p.get("clientid")) ? 0 : -1, "m", "");
            case "/sdk2/autologin": {
                Account account = byToken(p.get("logintoken"));
                return account != null && account.uid.equals(p.get("uid")) ? login(account, p) : fail(-1, "登录已失效，请重新登录");
            }
            case "/sdk2/guestlogin":
                return guestLogin(p);
            case "/sdk2/ptunamelogin": {
                Account account = account(p.get("uname"));
                if (account == null || account.utype != NAMED) {
                    return fail(-1, "账号不存在");
                }
                return password(p, "pwd").equals(account.password) ? login(account, p) : fail(-2, "密码错误");
            }
            case "/sdk2/registerlogin":
                if (account(p.get("uname")) != null) {
                    return fail(-3, "账号已存在");
                }
                Account named = newAccount(NAMED, p.get("uname"), p);
                named.password = password(p, "pwd");
                return login(named, p);
            case "/sdk2/phonecheck":
                return phoneCheck(p);
            case "/sdk2/phonesendvcode":
                return sendPhoneCode(p);
            case "/sdk2/phoneloginpwd": {
                Account account = account(p.get("phone"));
                if (account == null) {
                    return fail(-1, "手机号未注册");
                }
                return password(p, "pwd").equals(account.password) ? login(account, p) : fail(-2, "密码错误");
            }
            case "/sdk2/phoneloginvcode":
            case "/sdk2/oldPhoneUpdate": {
                Account account = account(p.get("phone"));
                if (account == null) {
                    return fail(-1, "手机号未注册");
                }
                return checkCode(p.get("phone"), p.get("vcode")) ? login(account, p) : fail(-4, "验证码错误");
            }
            case "/sdk2/phonereglogin": {
                if (account(p.get("phone")) != null) {
                    return fail(-3, "手机号已注册");
                }
                if (!checkCode(p.get("phone"), p.get("vcode"))) {
                    return fail(-4, "验证码错误");
                }
                Account account = newAccount(PHONE, p.get("phone"), p);
                account.phone = p.get("phone");
                account.password = password(p, "pwd");
                return login(account, p);
            }
            case "/sdk2/showfindpwdOption": {
                Account account = account(p.get("uname"));
                return account == null ? fail(-1, "账号不存在")
                        : map("c", 1, "m", "", "d", map("uid", account.uid, "phone", account.phone, "email", account.email));
            }
            default:
                return userCenter(path, p);
        }
    }

    /** The endpoints that act on the account of the token sent. */
    private Object userCenter(String path, Map<String, String> p) {
        if (path.equals("/sdk2/sendvcodebyemail")) {
            return sendCode(p.get("email"));
        }
        if (path.equals("/sdk2/changephonepwd")) {
            Account account = account(p.get("phone"));
            if (account == null || !checkCode(p.get("phone"), p.get("vcode"))) {
                return fail(-4, "验证码错误");
            }
            account.password = base64(p.get("newpw"));
            return fail(1, "密码重置成功");
        }
        if (path.equals("/sdk2/findpwd")) {
            Account account = byUid(p.get("uid"));
            if (account == null || !account.email.equals(p.get("email")) || !checkCode(p.get("email"), p.get("vcode"))) {
                return fail(-4, "验证码错误");
            }
            account.password = base64(p.get("newpw"));
            return fail(1, "密码重置成功");
        }
        if (path.equals("/client/zhifu/getpaytype2")) {
            Account account = byToken(p.get("token"));
            if (account == null) {
                return fail(-1, "登录已失效，请重新登录");
            }
            return map("c", 1, "m", "", "u", account.idcard.isEmpty() ? "1" : "");
        }
        if (path.equals("/client/zhifu/pay")) {
            return pay(p);
        }
        Account account = byToken(p.get("token"));
        if (account == null) {
            return fail(-1, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/sdk2/usercenter":
                return map("c", 1, "m", "", "d", map("phone", account.phone, "email", account.email, "idcard", account.idcard));
            case "/sdk2/bindcard":
                account.realname = p.get("name");
                account.idcard = p.get("idc");
                return fail(1, "认证成功");
            case "/sdk2/bindXy/accountPhonecheck": {
                Account owner = account(p.get("phone"));
                if (owner != null) {
                    return map("c", 1, "m", "该手机号已被使用", "d", map("isexist", 0));
                }
                return map("c", 1, "m", "", "d", map("isexist", account.utype == GUEST ? 1 : 3));
            }
            case "/sdk2/bindXy/changeUserPhonenumber":
                if (!checkCode(p.get("phone"), p.get("vcode"))) {
                    return fail(-4, "验证码错误");
                }
                account.phone = p.get("phone").equals(account.phone) ? "" : p.get("phone");
                return login(account, p);
            case "/sdk2/changemailvcode":
                return sendCode(p.get("email"));
            case "/sdk2/changemail":
                if (!checkCode(p.get("email"), p.get("vcode"))) {
                    return fail(-4, "验证码错误");
                }
                account.email = p.get("email").equals(account.email) ? "" : p.get("email");
                return fail(1, "");
            case "/sdk2/changepassword":
                if (!base64(p.get("oldpw")).equals(account.password)) {
                    return fail(-2, "原密码错误");
                }
                account.password = base64(p.get("newpw"));
                return fail(1, "");
            case "/sdk2/bindXy/changePhonenumber":
                if (account(p.get("phone")) != null) {
                    return fail(-3, "该手机号已被使用");
                }
                if (!checkCode(p.get("phone"), p.get("vcode"))) {
                    return fail(-4, "验证码错误");
                }
                account.utype = PHONE;
                account.uname = p.get("phone");
                account.phone = p.get("phone");
                account.password = password(p, "password");
                return login(account, p);
            case "/sdk2/bindXy/updateXy":
                if (account(p.get("name")) != null) {
                    return fail(-3, "账号已存在");
                }
                account.utype = NAMED;
                account.uname = p.get("name");
                account.password = password(p, "password");
                return login(account, p);
            default:
                return fail(-404, "unknown path " + path);
        }
    }

    /** The device id of a phone's IMEI and Android id, made on first use. */
    public synchronized String deviceId(String andimei, String androidid) {
        String key = andimei + "/" + androidid;
        String deviceId = devices.get(key);
        if (deviceId == null) {
            deviceId = "dev" + (++serial);
            devices.put(key, deviceId);
        }
        return deviceId;
    }

    private Object getDeviceId(Map<String, String> p) {
        String deviceId = deviceId(p.get("andimei"), p.get("androidid"));
        List<Object> used = new ArrayList<>();
        for (Account account : accounts) {
            if (account.devices.contains(deviceId)) {
                used.add(entity(account));
            }
        }
        return map("c", 1, "m", "", "d", map("deviceid", deviceId, "ret", used));
    }

    private Object guestLogin(Map<String, String> p) {
        for (Account account : accounts) {
            if (account.utype == GUEST && account.devices.contains(p.get("deviceid"))) {
                return login(account, p);
            }
        }
        return login(newAccount(GUEST, null, p), p);
    }

    private Object phoneCheck(Map<String, String> p) {
        Account account = account(p.get("phone"));
        if (account == null) {
            Map<String, Object> sent = sendCodeEntity(p.get("phone"));
            sent.put("isexist", 0);
            return map("c", 1, "m", "", "d", sent);
        }
        return map("c", 1, "m", "", "d", map("isexist", account.password.isEmpty() ? 2 : 1, "isvcodesent", 0));
    }

    /** type 1 register, 2 login, 3 reset, 4 bind; no type counts as login. */
    private Object sendPhoneCode(Map<String, String> p) {
        String phone = p.get("phone");
        String type = p.containsKey("type") ? p.get("type") : "2";
        boolean exists = account(phone) != null;
        if ("1".equals(type) && exists) {
            return map("c", 1, "m", "", "d", map("isvcodesent", 0, "vcodemsg", "手机号已注册"));
        }
        if (("2".equals(type) || "3".equals(type)) && !exists) {
            return map("c", 1, "m", "", "d", map("isvcodesent", 0, "vcodemsg", "手机号未注册"));
        }
        // An unused code sent less than its 60 seconds ago is not sent again.
        Long sentAt = codeSentAt.get(phone);
        if (codes.containsKey(phone) && sentAt != null && System.currentTimeMillis() - sentAt < 60000) {
            return map("c", -5, "m", "验证码已发送，请稍后再试", "d", map("isvcodesent", 0, "vcodemsg", "验证码已发送，请稍后再试"));
        }
        return sendCode(phone);
    }

    private Object sendCode(String address) {
        return map("c", 1, "m", "", "d", sendCodeEntity(address));
    }

    private Map<String, Object> sendCodeEntity(String address) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(address, code);
        codeSentAt.put(address, System.currentTimeMillis());
        System.out.println("[stand-in backend] code for " + address + ": " + code);
        return map("isvcodesent", 1, "vcodetime", 60, "vcodemsg", "验证码已发送");
    }

    /** A code is good once. */
    private boolean checkCode(String address, String code) {
        return code != null && codes.remove(address, code);
    }

    private Object pay(Map<String, String> p) {
        Account account = account(String.valueOf(p.get("username")));
        if (account == null) {
            return map("result", false, "msg", "账号信息错误");
        }
        String orderId = "ord" + (++serial);
        Map<String, String> order = new LinkedHashMap<>(p);
        order.put("orderid", orderId);
        orders.add(order);
        String url;
        if ("2".equals(p.get("pay_type"))) {
            url = "tn" + orderId;
        } else if ("3".equals(p.get("pay_type"))) {
            url = "https://wappay.gamesdk.example/page/wechat?order=" + orderId;
        } else {
            url = "app_id=" + p.get("gameid") + "&out_trade_no=" + orderId + "&total_amount=" + p.get("total_fee")
                    + "&subject=" + p.get("subject");
        }
        return map("result", true, "msg", "", "data", map("url", url));
    }

    private Account newAccount(int utype, String uname, Map<String, String> p) {
        Account account = new Account();
        int id = ++serial;
        account.uid = String.valueOf(id);
        account.cpuid = "cp" + id;
        account.utype = utype;
        account.uname = uname != null ? uname : "游客" + id;
        accounts.add(account);
        return account;
    }

    private Object login(Account account, Map<String, String> p) {
        account.logintoken = token();
        account.verifytoken = token();
        if (p != null && p.get("deviceid") != null && !p.get("deviceid").isEmpty()) {
            account.devices.add(p.get("deviceid"));
        }
        Map<String, Object> d = entity(account);
        if (account.utype == GUEST) {
            d.put("pwd", "");
        }
        return map("c", 1, "m", "", "u", account.idcard.isEmpty() ? "1" : "", "d", d);
    }

    private Map<String, Object> entity(Account account) {
        return map("uid", account.uid, "uname", account.uname, "verifytoken", account.verifytoken,
                "logintoken", account.logintoken, "utype", account.utype, "cpuid", account.cpuid);
    }

    private Account byToken(String token) {
        for (Account account : accounts) {
            if (token != null && token.equals(account.logintoken)) {
                return account;
            }
        }
        return null;
    }

    private Account byUid(String uid) {
        for (Account account : accounts) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private String logSwitch(String gameId, String kind) {
        return logSwitches.getProperty(gameId + "." + kind, logSwitches.getProperty("default." + kind, "no"));
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static Map<String, Object> fail(int c, String m) {
        return map("c", c, "m", m);
    }

    /** The password sent encrypted with the game's secret and the request's timestamp. */
    private String password(Map<String, String> p, String key) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] secret = md5.digest(clients.getProperty(p.get("gameid"), "").getBytes(StandardCharsets.UTF_8));
            byte[] iv = md5.digest(String.valueOf(p.get("timestamp")).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.getDecoder().decode(p.get(key))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "\u0000undecodable";
        }
    }

    private static String base64(String value) {
        return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void parse(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
