/*
 * Base of every SDK test, run under Robolectric. setUpSdk starts the backend if it is not running
 * and resets the SDK singletons to freshly constructed state. It then builds a host activity and
 * hooks a global callback that records every code and message in the parallel lists codes and
 * messages. The helpers drive the UI through the main looper (idle, idleFor, waitUntil), find
 * views in shown dialogs by resource name, read the recorded callback, and make WeChat look
 * installed so it can receive and answer requests. After each test the cached settings are
 * dropped, so changes made with setting do not carry over.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.share.SupremeShareViewManager;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.PaySingleManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.gs.sdk.FENLETIX;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import supreme.backend.SupremeBackendStub;

/**
 * Starts the stand-in backend once, gives every test fresh SDK singletons, a host activity and a
 * recorder of what the game's callback receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /** An ID card number of a player born on 1990-01-01. */
    protected static final String ADULT_ID = "110101199001011234";
    /** WeChat's signing certificate, the one the WeChat SDK accepts. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";

    /**
     * Static, so only the first setUpSdk that sees it null starts the backend, on port 38517, and
     * later tests reuse that object.
     */
    protected static SupremeBackendStub backend;
    protected ActivityController<HostGameActivity> host;
    protected Activity activity;
    /**
     * Each entry is a one-element array holding a callback code, and entry i belongs with messages
     * entry i.
     */
    protected final List<int[]> codes = new ArrayList<>();
    protected final List<String> messages = new ArrayList<>();

    @Before
    public void setUpSdk() throws Exception {
        if (backend == null) {
            backend = SupremeBackendStub.start(38517);
        }
        // Resetting comes before any init, so none of these singletons keeps instance state from
        // an earlier test.
        for (Object singleton : new Object[]{SdkManager.getInstance(), DialogManager.getInstance(),
                PaySingleManager.getInstance(), SdkWechatManager.getInstance(), ToastManager.getInstance(),
                SupremeShareViewManager.getInstance(), FENLETIX.getInstance()}) {
            reset(singleton);
        }
        Application application = RuntimeEnvironment.getApplication();
        // FENLETIX is initialised with the application first and again with the activity once that
        // exists, with SdkManager getting the application in between.
        FENLETIX.getInstance().init(application);
        SdkManager.getInstance().initApplication(application);
        // setup() takes the activity through create, start and resume before the SDK is given it.
        host = Robolectric.buildActivity(HostGameActivity.class).setup();
        activity = host.get();
        FENLETIX.getInstance().init(activity);
        // Each callback appends its code and its message at the same index, which keeps indexOf
        // and messages in step.
        SdkManager.getInstance().setGlobalCallBack((code, msg) -> {
            codes.add(new int[]{code});
            messages.add(msg);
        });
    }

    /** Copies a freshly constructed instance's fields into the singleton. */
    private static void reset(Object singleton) throws Exception {
        // The class needs a no-arg constructor, private or not; a singleton without one makes
        // setup fail with NoSuchMethodException.
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        // Walks the class and each superclass up to Object, so inherited fields are reset as well.
        for (Class<?> c = singleton.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields are left alone, so the object getInstance returns stays the same
                // object and only its instance fields change.
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    // Values are copied by reference, so the singleton takes over the very lists
                    // and maps the fresh instance built.
                    field.set(singleton, field.get(fresh));
                }
            }
        }
    }

    /** Drops the cached settings, so a setting changed by a test is read afresh. */
    @After
    public void rereadSettings() throws Exception {
        Field cache = PackUtils.class.getDeclaredField("mSDKParams");
        cache.setAccessible(true);
        cache.set(PackUtils.getInstance(), null);
    }

    /** Changes a setting in the cached settings, for this test only. */
    protected static void setting(String key, Object value) throws Exception {
        // Reaches the private JSON held by the SDKParams object that PackUtils returns and puts
        // the key into it; the change lasts until rereadSettings clears the cache after the test.
        Field params = SDKParams.class.getDeclaredField("mParams");
        params.setAccessible(true);
        ((JSONObject) params.get(PackUtils.getInstance().getSDKParams())).put(key, value);
    }

    protected SupremeSdkConfig config() {
        SupremeSdkConfig config = new SupremeSdkConfig();
        // These ids are the same for every test; a test that needs an id missing clears it on
        // SdkManager's config after init, as the pay list test does with the WeChat app id.
        config.setAppId("10086");
        config.setChannelId("1");
        config.setQqAppId("101900001");
        config.setWechatAppId("wx_login_demo_appid");
        return config;
    }

    /** init with the given config and wait until the backend's login config has arrived. */
    protected void initSdk(SupremeSdkConfig config) {
        // After init, waits for callback code 800 and then polls the login switch model's QQ flag.
        SdkManager.getInstance().init(activity, config);
        await(800);
        waitUntil(() -> SdkManager.getInstance().getViewManager().getLoginSwitchModel().isQQLoginOpen());
    }

    /** init with a one-key app id and wait until the one-key page can open. */
    protected void initSdkWithOneKey() {
        SupremeSdkConfig config = config();
        config.setShanYanAppId("shanyan-demo");
        initSdk(config);
        // Also polls the view manager's isShanYanOpen, so the one-key page is known to be
        // available before the test goes on.
        waitUntil(() -> SdkManager.getInstance().getViewManager().isShanYanOpen());
    }

    protected void idle() {
        // Runs every main-looper task that is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected void idleFor(long millis) {
        // Tasks that fall due within the span run in time order, so a countdown that ticks each
        // second runs every tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void waitUntil(BooleanSupplier condition) {
        // The 10 s limit is measured in wall-clock time, not in looper time.
        long end = System.currentTimeMillis() + 10000;
        // The condition is tested before any idle, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached; results so far: " + messages);
            }
            idle();
            try {
                // The short sleep gives work on other threads, such as HTTP replies, time to move
                // on before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns the earliest index holding this code, or -1 if none does.
     */
    protected int indexOf(int code) {
        for (int i = 0; i < codes.size(); i++) {
            if (codes.get(i)[0] == code) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the game's callback to receive the code, and returns its message. */
    protected String await(int code) {
        waitUntil(() -> indexOf(code) >= 0);
        // indexOf finds the first match, so if the code came twice, the earlier message is
        // returned.
        return messages.get(indexOf(code));
    }

    protected boolean received(int code) {
        // Pending main-looper work runs first, but nothing is waited for beyond that.
        idle();
        return indexOf(code) >= 0;
    }

    /** The first event report (code 4000, a JSON object) the game received for this eventName, or null. */
    protected JSONObject report(String eventName) {
        List<JSONObject> reports = reports(eventName);
        return reports.isEmpty() ? null : reports.get(0);
    }

    /** Every event report (code 4000, a JSON object) the game received for this eventName. */
    protected List<JSONObject> reports(String eventName) {
        idle();
        List<JSONObject> reports = new ArrayList<>();
        for (int i = 0; i < codes.size(); i++) {
            // Only code 4000 messages that start like a JSON object are parsed; all others are
            // skipped.
            if (codes.get(i)[0] == 4000 && messages.get(i).startsWith("{")) {
                try {
                    JSONObject report = new JSONObject(messages.get(i));
                    if (eventName.equals(report.optString("eventName"))) {
                        reports.add(report);
                    }
                } catch (JSONException e) {
                    // A message that starts with "{" but is not valid JSON fails the test.
                    throw new AssertionError(e);
                }
            }
        }
        return reports;
    }

    /** The view with this id name in the newest showing dialog that has it. */
    protected View view(String idName) {
        // getId gives 0 for an unknown name, and in that case this method returns null.
        int id = ResUtils.getId(activity, idName);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog back, so a page on top wins over one below it with
        // the same id.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            // Dialogs that were shown and then dismissed stay in the list, and the isShowing check
            // skips them.
            if (dialog.isShowing() && id != 0) {
                View view = dialog.getWindow().getDecorView().findViewById(id);
                if (view != null) {
                    return view;
                }
            }
        }
        // Falls back to the activity's own views when no showing dialog holds the id.
        return id == 0 ? null : activity.findViewById(id);
    }

    protected void click(String idName) {
        View view = view(idName);
        assertNotNull("no view " + idName, view);
        // performClick runs the listeners at once, and idle then runs the work they posted.
        view.performClick();
        idle();
    }

    protected void type(String idName, String text) {
        View view = view(idName);
        assertNotNull("no view " + idName, view);
        ((TextView) view).setText(text);
        idle();
    }

    protected String text(String idName) {
        // Throws NullPointerException when no view has this name.
        return ((TextView) view(idName)).getText().toString();
    }

    /** The text of the SDK's in-window toast, or "" when none shows. */
    protected String toast() {
        idle();
        ToastManager toastManager = ToastManager.getInstance();
        // Reads ToastManager's own in-window toast, not Android's Toast.
        return toastManager.isToastShowing() ? toastManager.getContent() : "";
    }

    /** Logs in through the account page with a verified account the backend knows. */
    protected void loginWithAccount(String name, String password) {
        // The account is stored with the ADULT_ID number, so this login skips the real-name page.
        backend.addAccount(name, password, ADULT_ID);
        // Set before the page opens: opening it ticks the privacy box from this flag.
        SdkManager.getInstance().setLoginOtherPrivacyCheck(true);
        SdkManager.getInstance().login();
        waitUntil(() -> view("supreme_account_login_button") != null);
        type("supreme_account_login_account_edittext", name);
        type("supreme_account_login_password_edittext", password);
        click("supreme_account_login_button");
        // Returns once code 1000 has reached the callback; its message is not checked.
        await(1000);
    }

    /** Passes the real-name page that a new user's login opens, with a name and an adult's ID. */
    protected void passRealName() {
        waitUntil(() -> view("supreme_real_name_login_button") != null);
        type("supreme_real_name_name_edittext", "张三");
        type("supreme_real_name_id_edittext", ADULT_ID);
        click("supreme_real_name_login_button");
    }

    /**
     * Makes a recent WeChat appear installed: its package, signed as the WeChat SDK checks, with
     * the meta-data the SDK reads before it hands WeChat a share or a pay request.
     */
    protected void installWechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // The Signature is built from the hex text in WECHAT_CERT.
        info.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // Setting OPEN_SDK_VERSION to SUPPORTED_SEND_TO_STATUS makes the installed WeChat report a
        // version new enough for those requests.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SUPPORTED_SEND_TO_STATUS);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // The package is installed in Robolectric's shadow package manager for this test's
        // environment.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The extras of the next request the WeChat SDK handed to WeChat, or null. */
    protected Bundle wechatRequest() {
        idle();
        // Drains the queue of started activities, so intents to other packages are taken and
        // dropped and a later call will not see them.
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && "com.tencent.mm".equals(intent.getComponent().getPackageName())) {
                return intent.getExtras();
            }
        }
        // Returns null once the queue runs empty without an intent for com.tencent.mm.
        return null;
    }

    /**
     * WeChat answers: it opens this app's entry activity with the answer and the marks the WeChat
     * SDK checks (WeChat's token and a checksum of the message, computed as the SDK computes it).
     */
    protected void answerFromWechat(Class<? extends Activity> entryActivity, BaseResp resp) {
        Bundle extras = new Bundle();
        // resp writes its own fields into the extras first, and the marks below are added
        // alongside them.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", Build.SDK_INT);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        // The checksum covers the content, the SDK version and the package, and it is made with
        // the WeChat SDK's own routine, so the entry activity's check accepts the answer.
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, Build.SDK_INT, "com.tencent.mm"));
        // Only create() runs, so the entry activity is never started or resumed.
        Robolectric.buildActivity(entryActivity, new Intent().putExtras(extras)).create();
        idle();
    }

    /** How many requests the SDK has sent to this route in this test (HttpHelper logs each one). */
    protected int requests(String route) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SupremeSdk")) {
            // A line counts when it starts with "http " and ends with the route, so every HTTP
            // method is counted and the route must end the line exactly.
            count += item.msg.startsWith("http ") && item.msg.endsWith(route) ? 1 : 0;
        }
        return count;
    }
}
