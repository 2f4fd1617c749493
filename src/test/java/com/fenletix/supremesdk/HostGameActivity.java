/*
 * Stands in for the host game: forwards destruction, before its own teardown, and permission
 * results to FENLETIX, so the framework sees the life cycle a real game passes on.
 */
package com.fenletix.supremesdk;

import android.app.Activity;

import com.gs.sdk.FENLETIX;

/**
 * The game's side in tests: a bare activity that hands its life cycle and permission results on to the framework.
 */
public class HostGameActivity extends Activity {

    @Override
    protected void onDestroy() {
        FENLETIX.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FENLETIX.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
