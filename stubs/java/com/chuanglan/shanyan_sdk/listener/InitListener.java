// Stand-in for the ShanYan one-key login SDK's com.chuanglan.shanyan_sdk.listener.InitListener
// (the vendor's SDK is not served).
package com.chuanglan.shanyan_sdk.listener;

/** code 1022 means initialised. */
public interface InitListener {
    void getInitStatus(int code, String result);
}
