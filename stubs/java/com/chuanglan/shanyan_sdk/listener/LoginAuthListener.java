// Stand-in for the ShanYan one-key login SDK's com.chuanglan.shanyan_sdk.listener.LoginAuthListener
// (the vendor's SDK is not served).
package com.chuanglan.shanyan_sdk.listener;

/** code 1000 means success; result is then JSON with "token". */
public interface LoginAuthListener {
    void getLoginTokenStatus(int code, String result);
}
