package com.gs.sdk.plugin.api;

import com.gs.sdk.params.ShareParams;

/**
 * Stand-in for the maker's framework interface of a share plugin (e.g. com.fenletix.share.WechatShare).
 */
public interface IShare {

    String shareName();

    boolean isSupportMethod(String action);

    void delayInitSDK();

    void share(ShareParams shareParams);
}
