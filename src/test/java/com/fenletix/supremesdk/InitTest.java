/*
 * Checks SDK initialisation and its tie to the host activity's life cycle. Init reports code 800
 * with "init success" and loads the login switch config; a second init on the same activity adds
 * no second 800, counted over every recorded code. Destroying the host, which HostGameActivity
 * forwards to the framework, must close the login dialog and drop DialogManager's reference to it.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initReportsSuccessOnceAndFetchesTheLoginConfig() {
        initSdk(config());
        assertEquals("init success", await(800));
        assertTrue(SdkManager.getInstance().getViewManager().getLoginSwitchModel().isWechatLoginOpen());

        SdkManager.getInstance().init(activity, config());
        idle();
        int inits = 0;
        for (int[] code : codes) {
            inits += code[0] == 800 ? 1 : 0;
        }
        assertEquals(1, inits);
    }

    @Test
    public void destroyingTheGameActivityClosesTheLoginDialog() {
        initSdk(config());
        SdkManager.getInstance().login();
        waitUntil(() -> DialogManager.getInstance().getSupremeLoginDialog() != null);
        Dialog dialog = DialogManager.getInstance().getSupremeLoginDialog();

        // Runs the Robolectric controller through pause, stop and destroy in the order the
        // platform would.
        host.pause().stop().destroy();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(DialogManager.getInstance().getSupremeLoginDialog());
    }
}
