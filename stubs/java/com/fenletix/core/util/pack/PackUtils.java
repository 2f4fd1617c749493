package com.fenletix.core.util.pack;

import com.fenletix.core.util.dev.SDKParams;
import com.gs.sdk.FENLETIX;

/**
 * Stand-in for the maker's framework class PackUtils; the SDK's settings are read once, from the
 * app's assets file gs_sdk_params.json, through the application given to FENLETIX.init.
 */
public class PackUtils {

    private static final PackUtils INSTANCE = new PackUtils();

    private SDKParams mSDKParams;

    public static PackUtils getInstance() {
        return INSTANCE;
    }

    public synchronized SDKParams getSDKParams() {
        if (mSDKParams == null) {
            mSDKParams = SDKParams.fromAssets(FENLETIX.getInstance().getApplication());
        }
        return mSDKParams;
    }
}
