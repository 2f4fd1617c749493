// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the vendor's jar is not served).
package com.tencent.tauth;

/**
 * Answers of a QQ request. {@link Tencent#login} passes a {@code org.json.JSONObject} to
 * onComplete.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();

    void onWarning(int code);
}
