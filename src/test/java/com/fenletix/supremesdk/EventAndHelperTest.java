/*
 * Covers event reporting and two SdkManager helpers for other modules. The first test sends pay,
 * base and account events without init and reads the reports back: payType is parsed from a
 * "payType:" marker anywhere in the message, pay reports carry no userType, and the account event
 * takes userType from the login model's type. The other tests show and dismiss the shared loading
 * dialog, and check that gamePageRush switches the activity's GL surface to continuous rendering.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.LoginUserModel;
import com.fenletix.supremesdk.view.widget.SupremeLoadingDialog;

import org.json.JSONObject;
import org.junit.Test;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EventAndHelperTest extends SdkTestBase {

    @Test
    public void reportsCarryTheirFieldsAndThePayTypeNamedInTheMessage() throws Exception {
        SdkManager sdk = SdkManager.getInstance();
        // An empty status is reported as "0", while "1" on the next line passes through unchanged.
        sdk.sendPayEvent("pay_qr_wx", "", "payType:wxQR");
        sdk.sendPayEvent("pay_qr_zfb", "1", "payType:zfbQR");
        sdk.sendPayEvent("pay_wx", "", "payType:wx");
        // The marker need not lead the message: "order 1 payType:zfb" still yields "zfb".
        sdk.sendPayEvent("pay_zfb", "", "order 1 payType:zfb");
        // A null message is reported as an empty message with an empty payType.
        sdk.sendBaseEvent("base_plain", "", null);
        LoginUserModel user = new LoginUserModel();
        // Type 3 set here comes back as userType "3" on the account report below.
        user.setType(3);
        sdk.setLoginModel(user);
        sdk.sendAccountEvent("account_after_login", "2", "payType:card");

        JSONObject report = report("pay_qr_wx");
        assertEquals("pay", report.getString("type"));
        assertEquals("0", report.getString("status"));
        assertEquals("payType:wxQR", report.getString("message"));
        assertEquals("wxQR", report.getString("payType"));
        assertFalse(report.has("userType"));
        assertEquals("1", report("pay_qr_zfb").getString("status"));
        assertEquals("zfbQR", report("pay_qr_zfb").getString("payType"));
        assertEquals("wx", report("pay_wx").getString("payType"));
        assertEquals("zfb", report("pay_zfb").getString("payType"));
        report = report("base_plain");
        assertEquals("base", report.getString("type"));
        assertEquals("", report.getString("message"));
        assertEquals("", report.getString("payType"));
        report = report("account_after_login");
        assertEquals("account", report.getString("type"));
        assertEquals("2", report.getString("status"));
        assertEquals("3", report.getString("userType"));
        assertEquals("", report.getString("payType"));
    }

    @Test
    public void otherModulesShowAndHideTheLoadingDialog() {
        initSdk(config());
        SdkManager.getInstance().showDialogForOtherModule("分享准备中...");
        idle();
        SupremeLoadingDialog dialog = DialogManager.getInstance().getSupremeLoadingDialog();
        assertTrue(dialog.isShowing());
        assertEquals("分享准备中...", text("supreme_widget_supreme_loading_first_text"));

        // Dismissing hides the same dialog instance that was shown and also drops DialogManager's
        // reference to it.
        SdkManager.getInstance().disMissDialogForOtherModule();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(DialogManager.getInstance().getSupremeLoadingDialog());
    }

    @Test
    public void gamePageRushRendersTheGamesSurfaceContinuously() {
        FrameLayout gameLayout = new FrameLayout(activity);
        GLSurfaceView surface = new GLSurfaceView(activity);
        surface.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        // Starts in when-dirty mode so the final assertion can only pass if gamePageRush changed
        // the mode.
        surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // A plain View is added first, so the check shows the surface is found among other
        // children of the content layout.
        gameLayout.addView(new View(activity));
        gameLayout.addView(surface);
        activity.setContentView(gameLayout);

        SdkManager.gamePageRush(activity);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, surface.getRenderMode());
    }
}
