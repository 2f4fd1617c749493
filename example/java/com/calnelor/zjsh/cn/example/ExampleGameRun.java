package com.calnelor.zjsh.cn.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import supreme.backend.SupremeBackendStub;

/**
 * 在 Robolectric（这里的宿主）里启动示例游戏：本机起一个后台替身，游戏初始化 SDK（800），然后打开登录页。
 * 由 README 的启动命令运行。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class ExampleGameRun {

    @Test
    public void run() {
        SupremeBackendStub backend = SupremeBackendStub.start(38517);
        try {
            Robolectric.buildActivity(ExampleGameActivity.class).setup();
            waitFor(() -> SdkManager.getInstance().getViewManager().getLoginSwitchModel().isPwdLoginOpen());
            SdkManager.getInstance().login();
            waitFor(() -> DialogManager.getInstance().getSupremeLoginDialog() != null);
            Dialog dialog = DialogManager.getInstance().getSupremeLoginDialog();
            System.out.println("[example] login dialog opened: " + (dialog != null && dialog.isShowing()));
        } finally {
            backend.stop();
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
