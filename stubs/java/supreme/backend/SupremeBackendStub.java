// Stand-in for the SDK's backend: the game's account, login, third-party login and pay servers
// (not served here). A plain in-memory HTTP server on the loopback address; it keeps accounts, SMS
// codes, sessions and orders only while it runs, and never takes a payment: an order is reported
// paid only after the test's own markOrderPaid call.
package supreme.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the SDK's 17 routes (see the route switch in {@link #route}). Every reply is a JSON object
 * sent with HTTP 200. Success replies carry {@code code}, {@code return_code} and {@code status} all
 * 0 plus {@code message} and {@code return_message}; error replies carry the same keys with the
 * error code, so each caller finds the status key it reads.
 * <p>
 * Parameters are read from the query string and from an {@code x-www-form-urlencoded} body, for
 * any method.
 */
public class SupremeBackendStub {

    /** The one-key login stand-in's tokens start with this, followed by base64("phone:nonce"). */
    static final String ONE_KEY_TOKEN_PREFIX = "shanyan-stub-";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> PAY_TYPES = new HashSet<>(Arrays.asList("1010", "1011", "1015", "1016"));

    /** Keys every third-party request carries that do not identify the third-party account. */
    private static final Set<String> THIRD_COMMON_KEYS = new HashSet<>(Arrays.asList(
            "app_id", "appId", "channelId", "client_ip", "supremesdk", "sdkType", "type", "hash",
            "companyid", "sndaId", "tgt"));

    private final SecureRandom mRandom = new SecureRandom();
    private final Object mLock = new Object();

    private final Map<String, User> mUsersById = new HashMap<>();
    private final Map<String, User> mUsersByName = new HashMap<>();
    private final Map<String, User> mUsersByPhone = new HashMap<>();
    /** companyid + "|" + third-party identity -> user. */
    private final Map<String, User> mUsersByThird = new HashMap<>();
    private final Map<String, User> mUsersBySession = new HashMap<>();
    private final Map<String, User> mUsersByTgt = new HashMap<>();
    private final Map<String, User> mUsersByVKey = new HashMap<>();
    private final Map<String, SmsCode> mSmsByKey = new HashMap<>();
    private final Map<String, String> mLatestSmsKeyByPhone = new HashMap<>();
    private final Set<String> mUsedOneKeyTokens = new HashSet<>();
    private final Map<String, String> mOneKeyPhoneBySession = new HashMap<>();
    private final Map<String, Order> mOrders = new HashMap<>();
    private int mOrderCount;

    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBaseUrl;

    private static final class User {
        final String sndaId;
        final String accountName;
        String password;
        String phone;
        int realNameStatus;
        int isAdult;
        int userAge;
        final Set<String> boundCompanies = new HashSet<>();

        User(String sndaId, String accountName) {
            this.sndaId = sndaId;
            this.accountName = accountName;
        }
    }

    private static final class SmsCode {
        final String phone;
        final String code;

        SmsCode(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }
    }

    private static final class Order {
        final String orderId;
        final String userId;
        final String payType;
        final String amount;
        final String appOrderId;
        boolean paid;

        Order(String orderId, String userId, String payType, String amount, String appOrderId) {
            this.orderId = orderId;
            this.userId = userId;
            this.payType = payType;
            this.amount = amount;
            this.appOrderId = appOrderId;
        }
    }

    private SupremeBackendStub() {
    }

    /** Starts a stand-in on 127.0.0.1:port with empty state. */
    public static SupremeBackendStub start(int port) {
        SupremeBackendStub stub = new SupremeBackendStub();
        try {
            stub.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
        stub.mExecutor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "supreme-backend-stub");
            thread.setDaemon(true);
            return thread;
        });
        stub.mServer.setExecutor(stub.mExecutor);
        stub.mServer.createContext("/", stub::handle);
        stub.mServer.start();
        stub.mBaseUrl = "http://127.0.0.1:" + stub.mServer.getAddress().getPort();
        return stub;
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    /** The code most recently sent to this phone by sendCode4login, or null if none was sent. */
    public String lastSmsCode(String phone) {
        synchronized (mLock) {
            String key = mLatestSmsKeyByPhone.get(phone);
            SmsCode sms = key == null ? null : mSmsByKey.get(key);
            return sms == null ? null : sms.code;
        }
    }

    /** Marks an order made by createOrder as paid; queryOrderInfo then reports Paystatus 1. */
    public void markOrderPaid(String orderId) {
        synchronized (mLock) {
            Order order = mOrders.get(orderId);
            if (order == null) {
                throw new IllegalArgumentException("no such order: " + orderId);
            }
            order.paid = true;
        }
    }

    /**
     * Adds a password account (or sets the password of an existing one), verified with this ID
     * card number as SetRealNameFCM would, or not verified when idCard is null.
     */
    public void addAccount(String name, String pwd, String idCard) {
        synchronized (mLock) {
            User user = mUsersByName.get(name);
            if (user == null) {
                user = newUser(name);
                mUsersByName.put(name, user);
            }
            user.password = pwd;
            if (idCard != null) {
                Integer age = ageFromIdCard(idCard);
                if (age == null) {
                    throw new IllegalArgumentException("malformed ID card number: " + idCard);
                }
                verify(user, age);
            }
        }
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        int httpStatus = 200;
        String contentType = "application/json; charset=utf-8";
        String body;
        try {
            Map<String, String> params = readParams(exchange);
            if ("/forgetPwd".equals(path)) {
                contentType = "text/html; charset=utf-8";
                body = "<html><head><meta charset=\"utf-8\"><title>找回密码</title></head><body>"
                        + "<h3>找回密码</h3><p>本地替身后端不提供找回密码。</p></body></html>";
            } else {
                Map<String, Object> reply;
                synchronized (mLock) {
                    reply = route(path, params);
                }
                if (reply == null) {
                    httpStatus = 404;
                    reply = fail(404, "unknown route " + path);
                }
                body = GSON.toJson(reply);
            }
        } catch (IllegalArgumentException e) {
            httpStatus = 400;
            body = GSON.toJson(fail(400, "bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            httpStatus = 500;
            body = GSON.toJson(fail(500, "stand-in error: " + e));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim(), params);
        return params;
    }

    private static void readForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> route(String path, Map<String, String> p) {
        switch (path) {
            case "/authen/initialization.json":
                return initialization();
            case "/authen/staticLogin.json":
                return staticLogin(p);
            case "/authen/rltLogin.json":
                return rltLogin(p);
            case "/authen/sendCode4login.json":
                return sendCode(p);
            case "/authen/loginByPhoneCode.json":
                return loginByPhoneCode(p);
            case "/authen/bindPhoneValidCode.json":
                return bindPhone(p);
            case "/authen/autoLogin.json":
                return autoLogin(p);
            case "/authen/lsc/SetRealNameFCM":
                return realName(p);
            case "/user/register/username.json":
                return register(p);
            case "/socialite/appAuth":
                return thirdLogin(p);
            case "/pwdFreeLogin/validateThenLogin":
                return oneKeyValidate(p);
            case "/pwdFreeLogin/regThenLogin":
                return oneKeyRegister(p);
            case "/socialite/getThirdAccountBindStatus":
                return thirdBindStatus(p);
            case "/socialite/appBind":
                return thirdBind(p);
            case "/get/paytype/v2":
                return payTypes(p);
            case "/app/createOrder":
                return createOrder(p);
            case "/pay/queryOrderInfo":
            case "/qrpay":
                return queryOrder(p);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- login backend

    private Map<String, Object> initialization() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("free", map("login", 0));
        data.put("realname", 1);
        data.put("sms", map("login", 0, "sort", 2));
        data.put("pwd", map("login", 0, "reg", 0, "sort", 1));
        List<Object> third = new ArrayList<>();
        third.add(map("id", 312, "sort", 1, "login", 0));
        third.add(map("id", 313, "sort", 2, "login", 0));
        // Shown only when the game adds a third login way with companyId "400".
        third.add(map("id", 400, "sort", 3, "login", 0));
        data.put("loginconfig", third);
        return ok(data);
    }

    private Map<String, Object> staticLogin(Map<String, String> p) {
        String name = trim(p.get("inputUserId"));
        User user = mUsersByName.get(name);
        if (user == null) {
            return fail(-10515001, "账号不存在");
        }
        if (user.password == null || !user.password.equals(trim(p.get("password")))) {
            return fail(-10515002, "账号或密码错误");
        }
        return ok(login(user));
    }

    private Map<String, Object> register(Map<String, String> p) {
        String name = trim(p.get("username"));
        String password = trim(p.get("password"));
        if (name.isEmpty() || password.isEmpty()) {
            return fail(-10517001, "用户名和密码不能为空");
        }
        if (mUsersByName.containsKey(name)) {
            return fail(-10517005, "用户名已存在");
        }
        User user = newUser(name);
        user.password = password;
        mUsersByName.put(name, user);
        String vKey = token(16);
        mUsersByVKey.put(vKey, user);
        Map<String, Object> reply = ok(null);
        reply.put("vKey", vKey);
        return reply;
    }

    private Map<String, Object> rltLogin(Map<String, String> p) {
        // A vKey logs in once.
        User user = mUsersByVKey.remove(trim(p.get("vkey")));
        if (user == null) {
            return fail(-10516001, "vKey无效或已使用");
        }
        return ok(login(user));
    }

    private Map<String, Object> sendCode(Map<String, String> p) {
        String phone = trim(p.get("inputUserId"));
        if (!isPhone(phone)) {
            return fail(-10514001, "手机号格式不正确");
        }
        String old = mLatestSmsKeyByPhone.get(phone);
        if (old != null) {
            mSmsByKey.remove(old);
        }
        // No text message is sent here, unlike a real login server, which sends this code to the
        // phone; a test reads the code with lastSmsCode instead.
        String code = String.format("%06d", mRandom.nextInt(1000000));
        String key = token(12);
        mSmsByKey.put(key, new SmsCode(phone, code));
        mLatestSmsKeyByPhone.put(phone, key);
        return ok(map("checkCodeSessionKey", key, "mobile", phone));
    }

    /** Null when the code is right (it is then used up), else the error reply. */
    private Map<String, Object> checkSmsCode(String phone, String code, String key) {
        SmsCode sms = mSmsByKey.get(trim(key));
        if (sms == null || !sms.phone.equals(phone)) {
            return fail(-10514003, "验证码已失效，请重新获取");
        }
        if (!sms.code.equals(trim(code))) {
            return fail(-10514002, "验证码错误");
        }
        mSmsByKey.remove(trim(key));
        mLatestSmsKeyByPhone.remove(phone);
        return null;
    }

    private Map<String, Object> loginByPhoneCode(Map<String, String> p) {
        String phone = trim(p.get("inputUserId"));
        Map<String, Object> error = checkSmsCode(phone, p.get("checkCode"), p.get("checkCodeSessionKey"));
        if (error != null) {
            return error;
        }
        return ok(login(phoneUser(phone)));
    }

    private Map<String, Object> bindPhone(Map<String, String> p) {
        User user = mUsersByTgt.get(trim(p.get("tgt")));
        if (user == null || !user.sndaId.equals(trim(p.get("sndaId")))) {
            return fail(-10518001, "登录状态已失效，请重新登录");
        }
        String phone = trim(p.get("mobile"));
        User owner = mUsersByPhone.get(phone);
        if (owner != null && owner != user) {
            return fail(-10518002, "该手机号已绑定其他账号");
        }
        Map<String, Object> error = checkSmsCode(phone, p.get("checkCode"), p.get("checkCodeSessionKey"));
        if (error != null) {
            return error;
        }
        if (user.phone != null) {
            mUsersByPhone.remove(user.phone);
        }
        user.phone = phone;
        mUsersByPhone.put(phone, user);
        return ok(map("sndaId", user.sndaId, "mobile", phone));
    }

    private Map<String, Object> autoLogin(Map<String, String> p) {
        String key = trim(p.get("autoLoginSessionKey"));
        User user = mUsersBySession.get(key);
        if (user == null) {
            return fail(-10515005, "登录已过期，请重新登录");
        }
        return ok(loginData(user, key));
    }

    private Map<String, Object> realName(Map<String, String> p) {
        User user = mUsersByTgt.get(trim(p.get("tgt")));
        if (user == null) {
            return fail(-10519001, "登录状态已失效，请重新登录");
        }
        if (trim(p.get("realName")).isEmpty()) {
            return fail(-10519003, "请输入真实姓名");
        }
        Integer age = ageFromIdCard(trim(p.get("idCard")));
        if (age == null) {
            return fail(-10519002, "身份证号码格式不正确");
        }
        verify(user, age);
        return ok(map("sndaId", user.sndaId, "isAdult", user.isAdult, "userAge", user.userAge, "RealNameStatus", 1));
    }

    // ---------------------------------------------------------------- third-party / one-key backend

    private Map<String, Object> thirdLogin(Map<String, String> p) {
        String company = trim(p.get("companyid"));
        if (company.isEmpty()) {
            return fail(1001, "缺少companyid");
        }
        if ("312".equals(company) && (trim(p.get("openid")).isEmpty() || trim(p.get("access_token")).isEmpty())) {
            return fail(1001, "缺少openid或access_token");
        }
        if ("313".equals(company) && trim(p.get("code")).isEmpty()) {
            return fail(1001, "缺少code");
        }
        // A WeChat code becomes the account key just as it was sent. A real login server has to
        // trade the code with WeChat for the user's openid, because each WeChat sign-in brings a
        // new code. Here, two sign-ins by one WeChat user therefore give two different users.
        String identity = thirdIdentity(p);
        if (identity.isEmpty()) {
            return fail(1001, "缺少第三方授权参数");
        }
        String key = company + "|" + identity;
        User user = mUsersByThird.get(key);
        if (user == null) {
            String sndaId = newSndaId();
            String nick = "312".equals(company) ? "QQ用户" : "313".equals(company) ? "微信用户" : "用户" + company + "_";
            user = new User(sndaId, nick + sndaId.substring(sndaId.length() - 4));
            mUsersById.put(sndaId, user);
            user.boundCompanies.add(company);
            mUsersByThird.put(key, user);
        }
        return ok(login(user));
    }

    private Map<String, Object> oneKeyValidate(Map<String, String> p) {
        String token = trim(p.get("token"));
        // The phone is decoded from the token itself. A real one-key login server instead sends
        // the token to the one-key login service, which answers with the phone number.
        String phone = phoneFromOneKeyToken(token);
        if (phone == null || !mUsedOneKeyTokens.add(token)) {
            return fail(1002, "token无效或已使用");
        }
        User user = mUsersByPhone.get(phone);
        if (user != null) {
            return ok(login(user));
        }
        String session = token(16);
        mOneKeyPhoneBySession.put(session, phone);
        return ok(map("sessionID", session));
    }

    private Map<String, Object> oneKeyRegister(Map<String, String> p) {
        String phone = mOneKeyPhoneBySession.remove(trim(p.get("sessionId")));
        if (phone == null) {
            return fail(1003, "sessionId无效或已使用");
        }
        return ok(login(phoneUser(phone)));
    }

    private Map<String, Object> thirdBindStatus(Map<String, String> p) {
        User user = mUsersById.get(trim(p.get("sndaId")));
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        String company = trim(p.get("key1"));
        return ok(map("companyid", company, "status1", user.boundCompanies.contains(company) ? 1 : 0));
    }

    private Map<String, Object> thirdBind(Map<String, String> p) {
        User user = mUsersById.get(trim(p.get("sndaId")));
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        if (mUsersByTgt.get(trim(p.get("tgt"))) != user) {
            return fail(1006, "登录状态已失效，请重新登录");
        }
        String company = trim(p.get("companyid"));
        if (company.isEmpty()) {
            return fail(1001, "缺少companyid");
        }
        String identity = thirdIdentity(p);
        if (identity.isEmpty()) {
            return fail(1001, "缺少第三方账号绑定参数");
        }
        String key = company + "|" + identity;
        User owner = mUsersByThird.get(key);
        if (owner != null && owner != user) {
            return fail(1005, "该第三方账号已绑定其他用户");
        }
        mUsersByThird.put(key, user);
        user.boundCompanies.add(company);
        return ok(map("companyid", company, "sndaId", user.sndaId));
    }

    /** openid if sent, else code, else every other non-empty parameter, sorted. */
    private static String thirdIdentity(Map<String, String> p) {
        if (!trim(p.get("openid")).isEmpty()) {
            return "openid=" + trim(p.get("openid"));
        }
        if (!trim(p.get("code")).isEmpty()) {
            return "code=" + trim(p.get("code"));
        }
        StringBuilder identity = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(p).entrySet()) {
            if (THIRD_COMMON_KEYS.contains(entry.getKey()) || trim(entry.getValue()).isEmpty()) {
                continue;
            }
            if (identity.length() > 0) {
                identity.append('&');
            }
            identity.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return identity.toString();
    }

    private static String phoneFromOneKeyToken(String token) {
        if (!token.startsWith(ONE_KEY_TOKEN_PREFIX)) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getUrlDecoder().decode(token.substring(ONE_KEY_TOKEN_PREFIX.length())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        String phone = colon < 0 ? decoded : decoded.substring(0, colon);
        return isPhone(phone) ? phone : null;
    }

    // ---------------------------------------------------------------- pay backend

    private Map<String, Object> payTypes(Map<String, String> p) {
        if (parseAmount(p.get("totalAmount")) == null) {
            return fail(2003, "金额错误");
        }
        List<Object> types = new ArrayList<>();
        types.add(payType(1011, 1, "支付宝支付", true, "推荐使用"));
        types.add(payType(1010, 2, "微信支付", false, ""));
        types.add(payType(1015, 3, "支付宝扫码支付", false, "使用另一台设备扫码支付"));
        types.add(payType(1016, 4, "微信扫码支付", false, "使用另一台设备扫码支付"));
        return ok(map("payType", types));
    }

    private static Map<String, Object> payType(int id, int index, String name, boolean recommend, String tip) {
        return map("platformId", id, "index", index, "platformName", name, "recommendFlag", recommend, "operationTip", tip);
    }

    private Map<String, Object> createOrder(Map<String, String> p) {
        String userId = trim(p.get("userid"));
        if (userId.isEmpty()) {
            return fail(2001, "用户未登录");
        }
        if (!mUsersById.containsKey(userId)) {
            return fail(2001, "用户不存在");
        }
        String payType = trim(p.get("pay_type"));
        if (!PAY_TYPES.contains(payType)) {
            return fail(2002, "不支持的支付方式：" + payType);
        }
        BigDecimal amount = parseAmount(p.get("amount"));
        if (amount == null) {
            return fail(2003, "金额错误");
        }
        String gameId = trim(p.get("game_id"));
        String orderId = "SP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++mOrderCount);
        Order order = new Order(orderId, userId, payType, amount.toPlainString(), trim(p.get("app_order_id")));
        mOrders.put(orderId, order);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderID", orderId);
        data.put("pay_type", Integer.parseInt(payType));
        data.put("amount", order.amount);
        data.put("app_order_id", order.appOrderId);
        switch (payType) {
            case "1011":
                data.put("appLink", aliPayOrderString(gameId, order));
                break;
            case "1010": {
                // The app id and the partner id are built from MD5s of game_id in WeChat's shapes:
                // wx plus 16 hex characters, and a 10-digit merchant number. A real pay server
                // would send the ids that WeChat Pay assigns to the app and the merchant.
                String appId = "wx" + md5(gameId).substring(0, 16);
                String partnerId = "19" + digits(md5("partner" + gameId), 8);
                // The prepay id is made up here from the clock and random hex. A real pay server
                // gets it from WeChat Pay's order API.
                String prepayId = "wx" + System.currentTimeMillis() + token(5);
                String nonce = token(16);
                long timestamp = System.currentTimeMillis() / 1000;
                String signText = "appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partnerId
                        + "&prepayid=" + prepayId + "&timestamp=" + timestamp;
                data.put("appid", appId);
                data.put("partnerid", partnerId);
                data.put("prepayid", prepayId);
                data.put("noncestr", nonce);
                data.put("timestamp", timestamp);
                data.put("package", "Sign=WXPay");
                // The sign is the uppercase MD5 of the sorted fields alone. WeChat Pay's own sign
                // appends &key= and the merchant's API key before hashing, so this sign does not
                // verify with WeChat.
                data.put("sign", md5(signText).toUpperCase());
                break;
            }
            default:
                data.put("appLink", mBaseUrl + "/qrpay?order_id=" + orderId);
                break;
        }
        return ok(data);
    }

    private String aliPayOrderString(String gameId, Order order) {
        String biz = GSON.toJson(map("out_trade_no", order.orderId, "total_amount", order.amount,
                "subject", "游戏充值", "product_code", "QUICK_MSECURITY_PAY"));
        // The app id is built from an MD5 of game_id in the 16-digit shape of an Alipay app id, in
        // place of the id that Alipay assigns.
        String content = "app_id=2021" + digits(md5("alipay" + gameId), 12)
                + "&biz_content=" + encode(biz)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2"
                + "&timestamp=" + encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                + "&version=1.0";
        // The sign is the Base64 of the MD5 hex of the content. sign_type says RSA2, which for
        // Alipay means an RSA SHA-256 signature made with the merchant's private key, so this
        // order string does not verify with Alipay.
        return content + "&sign=" + encode(Base64.getEncoder().encodeToString(md5(content).getBytes(StandardCharsets.UTF_8)));
    }

    private Map<String, Object> queryOrder(Map<String, String> p) {
        Order order = mOrders.get(trim(p.get("order_id")));
        if (order == null) {
            return fail(2004, "订单不存在");
        }
        return ok(map("orderID", order.orderId, "Paystatus", order.paid ? 1 : 0, "amount", order.amount,
                "pay_type", Integer.parseInt(order.payType), "app_order_id", order.appOrderId));
    }

    // ---------------------------------------------------------------- users and login data

    /** A new user, not real-name verified yet (status, adult and age all 0). */
    private User newUser(String accountName) {
        String sndaId = newSndaId();
        User user = new User(sndaId, accountName);
        mUsersById.put(sndaId, user);
        return user;
    }

    /** Marks the user real-name verified at this age. */
    private static void verify(User user, int age) {
        user.realNameStatus = 1;
        user.userAge = age;
        user.isAdult = age >= 18 ? 1 : 0;
    }

    /** The user of this phone; a new one (named by the phone) if the phone is not known yet. */
    private User phoneUser(String phone) {
        User user = mUsersByPhone.get(phone);
        if (user == null) {
            user = newUser(phone);
            user.phone = phone;
            mUsersByPhone.put(phone, user);
        }
        return user;
    }

    /** A new login: a new ticket and a new auto-login session key. */
    private Map<String, Object> login(User user) {
        String sessionKey = token(20);
        mUsersBySession.put(sessionKey, user);
        return loginData(user, sessionKey);
    }

    private Map<String, Object> loginData(User user, String sessionKey) {
        String tgt = "TGT-" + token(16);
        mUsersByTgt.put(tgt, user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sndaId", user.sndaId);
        data.put("tgt", tgt);
        data.put("accountName", user.accountName);
        data.put("autoLoginSessionKey", sessionKey);
        data.put("RealNameStatus", user.realNameStatus);
        data.put("isAdult", user.isAdult);
        data.put("userAge", user.userAge);
        return data;
    }

    private String newSndaId() {
        String sndaId;
        do {
            sndaId = String.valueOf(1000000000L + (long) (mRandom.nextDouble() * 8999999999L));
        } while (mUsersById.containsKey(sndaId));
        return sndaId;
    }

    // ---------------------------------------------------------------- small helpers

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = envelope(0, "success");
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    private static Map<String, Object> fail(int code, String message) {
        return envelope(code, message);
    }

    private static Map<String, Object> envelope(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("return_code", code);
        reply.put("status", code);
        reply.put("message", message);
        reply.put("return_message", message);
        return reply;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }

    private static boolean isPhone(String value) {
        return value.matches("1\\d{10}");
    }

    /** Positive amounts only, e.g. "6" or "6.00". */
    private static BigDecimal parseAmount(String value) {
        try {
            BigDecimal amount = new BigDecimal(trim(value));
            return amount.signum() > 0 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Age in years from an 18-character ID card number (birth date at 6..14), or null if malformed. */
    private static Integer ageFromIdCard(String idCard) {
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate today = LocalDate.now();
            if (birth.isAfter(today)) {
                return null;
            }
            return Period.between(birth, today).getYears();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private String token(int bytes) {
        byte[] raw = new byte[bytes];
        mRandom.nextBytes(raw);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first count decimal digits taken from a hex string. */
    private static String digits(String hex, int count) {
        return new java.math.BigInteger(hex, 16).toString().substring(0, count);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
