package com.fenletix.supremesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
    protected static SupremeBackendStub backend;
    protected ActivityController<HostGameActivity> host;
    protected Activity activity;
    protected final List<int[]> codes = new ArrayList<>();
    protected final List<String> messages = new ArrayList<>();

    @Before
    public void setUpSdk() throws Exception {
        if (backend == null) {
            backend = SupremeBackendStub.start(38517);
        }
        for (Object singleton : new Object[]{SdkManager.getInstance(), DialogManager.getInstance(),
                PaySingleManager.getInstance(), SdkWechatManager.getInstance(), ToastManager.getInstance(),
                SupremeShareViewManager.getInstance(), FENLETIX.getInstance()}) {
            reset(singleton);
        }
        Application application = RuntimeEnvironment.getApplication();
        FENLETIX.getInstance().init(application);
        SdkManager.getInstance().initApplication(application);
        host = Robolectric.buildActivity(HostGameActivity.class).setup();
        activity = host.get();
        FENLETIX.getInstance().init(activity);
        SdkManager.getInstance().setGlobalCallBack((code, msg) -> {
            codes.add(new int[]{code});
            messages.add(msg);
        });
    }

    /** Copies a freshly constructed instance's fields into the singleton. */
    private static void reset(Object singleton) throws Exception {
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Class<?> c = singleton.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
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
        Field params = SDKParams.class.getDeclaredField("mParams");
        params.setAccessible(true);
        ((JSONObject) params.get(PackUtils.getInstance().getSDKParams())).put(key, value);
    }

    protected SupremeSdkConfig config() {
        SupremeSdkConfig config = new SupremeSdkConfig();
        config.setAppId("10086");
        config.setChannelId("1");
        config.setQqAppId("101900001");
        config.setWechatAppId("wx_login_demo_appid");
        return config;
    }

    /** init with the given config and wait until the backend's login config has arrived. */
    protected void initSdk(SupremeSdkConfig config) {
        SdkManager.getInstance().init(activity, config);
        await(800);
        waitUntil(() -> SdkManager.getInstance().getViewManager().getLoginSwitchModel().isQQLoginOpen());
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached; results so far: " + messages);
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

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
        return messages.get(indexOf(code));
    }

    protected boolean received(int code) {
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
            if (codes.get(i)[0] == 4000 && messages.get(i).startsWith("{")) {
                try {
                    JSONObject report = new JSONObject(messages.get(i));
                    if (eventName.equals(report.optString("eventName"))) {
                        reports.add(report);
                    }
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return reports;
    }

    /** The view with this id name in the newest showing dialog that has it. */
    protected View view(String idName) {
        int id = ResUtils.getId(activity, idName);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && id != 0) {
                View view = dialog.getWindow().getDecorView().findViewById(id);
                if (view != null) {
                    return view;
                }
            }
        }
        return id == 0 ? null : activity.findViewById(id);
    }

    protected void click(String idName) {
        View view = view(idName);
        assertNotNull("no view " + idName, view);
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
        return ((TextView) view(idName)).getText().toString();
    }

    /** The text of the SDK's in-window toast, or "" when none shows. */
    protected String toast() {
        idle();
        ToastManager toastManager = ToastManager.getInstance();
        return toastManager.isToastShowing() ? toastManager.getContent() : "";
    }

    /** Logs in through the account page with a verified account the backend knows. */
    protected void loginWithAccount(String name, String password) {
        backend.addAccount(name, password, ADULT_ID);
        // Set before the page opens: opening it ticks the privacy box from this flag.
        SdkManager.getInstance().setLoginOtherPrivacyCheck(true);
        SdkManager.getInstance().login();
        waitUntil(() -> view("supreme_account_login_button") != null);
        type("supreme_account_login_account_edittext", name);
        type("supreme_account_login_password_edittext", password);
        click("supreme_account_login_button");
        await(1000);
    }

    /** Passes the real-name page that a new user's login opens, with a name and an adult's ID. */
    protected void passRealName() {
        waitUntil(() -> view("supreme_real_name_login_button") != null);
        type("supreme_real_name_name_edittext", "张三");
        type("supreme_real_name_id_edittext", ADULT_ID);
        click("supreme_real_name_login_button");
    }

    /** How many requests the SDK has sent to this route in this test (HttpHelper logs each one). */
    protected int requests(String route) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SupremeSdk")) {
            count += item.msg.startsWith("http ") && item.msg.endsWith(route) ? 1 : 0;
        }
        return count;
    }
}
