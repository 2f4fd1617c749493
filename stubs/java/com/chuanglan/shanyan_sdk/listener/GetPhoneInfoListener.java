// Stand-in for the ShanYan one-key login SDK's
// com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener (the vendor's SDK is not served).
package com.chuanglan.shanyan_sdk.listener;

/**
 * code 1022 means the phone was found; result is then JSON with number (masked), telecom,
 * protocolName and protocolUrl.
 */
public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
