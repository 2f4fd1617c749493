/*
 * Submits a real-name check for the logged-in user and updates the cached login model from the
 * answer. init adds device fields to the base map; realNameLogin copies them, adds trimmed name
 * and ID number plus the session tgt, and posts to the verify route. A success response is
 * accepted only when its sndaId equals the cached user's, and then the model is marked verified
 * and returned as JSON with code 1000; every other outcome reports 1001.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.os.Build;

import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.fastjson.JSON;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.RealNameView;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.LoginUserModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNamePresenter extends BasePresenter<RealNameView> {

    private static final String VERIFY_ROUTE = "/authen/lsc/SetRealNameFCM";

    public RealNamePresenter(RealNameView view) {
        super(view);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // EnvPool supplies the device id, falling back to an empty string.
        String deviceId = EnvPool.getInstance().getStringEnv("device_id", "");

        mBaseMap.put("deviceID", deviceId);
        mBaseMap.put("areaId", "");
        mBaseMap.put("OSType", "android");
        mBaseMap.put("OSVersion", Build.VERSION.RELEASE);
        mBaseMap.put("MobileType", Utils.getDeviceType());
        mBaseMap.put("sdkType", "supremesdk");
        mBaseMap.put("SdkVersion", "2.22.0");
    }

    public void realNameLogin(String name, String idCard) {
        // isLogging stops a second submission while one is pending.
        if (isLogging) {
            showFastClick();
            return;
        }
        // The api-call event is sent before the request, so it is counted even when the request
        // fails.
        SdkManager.getInstance().sendBaseEvent("event_law_verified_api_call", "0", "");

        isLogging = true;
        Map<String, String> stringMap = new HashMap<>();
        stringMap.putAll(mBaseMap);
        stringMap.put("realName", name.trim());
        stringMap.put("idCard", idCard.trim());
        // Uses the tgt of the cached login model, so a user must already be logged in.
        stringMap.put("tgt", SdkManager.getInstance().getLoginModel().getTgt());
        stringMap.put("clientIp", Utils.getIpAddress());
        stringMap.put("validate", "1");
        stringMap.put("authenSource", "1");
        stringMap.put("Gversion", "23");

        mView.startLoadingWitchContent("实名认证中...", 1);
        HttpHelper.getInstance().postLoginRequest(VERIFY_ROUTE, stringMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject obj) throws JSONException {
                if (obj.has("return_code") && obj.getInt("return_code") == 0) {
                    JSONObject dataJson = obj.getJSONObject("data");
                    refreshLoginModelFromRealName(dataJson);
                } else {
                    String errorMsg = obj.getString("return_message");
                    int errorCode = obj.getInt("return_code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(errorMsg, errorCode));
                    SdkManager.getInstance().sendBaseEvent("event_law_verified_result", "1", errorMsg);
                }
            }

            @Override
            public void failed(int code, String message) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                SdkManager.getInstance().sendBaseEvent("event_law_verified_result", "1", message);
            }
        });
    }

    private void refreshLoginModelFromRealName(JSONObject dataJson) {
        LoginUserModel loginUserModel = SdkManager.getInstance().getLoginModel();
        // optString returns "" and optInt returns 0 for missing keys, so a response without
        // isAdult or userAge stores 0.
        if (dataJson.optString("sndaId").equals(loginUserModel.getSndaId())) {
            loginUserModel.setIsAdult(dataJson.optInt("isAdult"));
            loginUserModel.setUserAge(dataJson.optInt("userAge"));
            // Marks the cached model verified before serialising it, so the JSON sent with code
            // 1000 carries status "1".
            loginUserModel.setRealNameStatus("1");
            loginCallBack(1000, JSON.toJSONString(loginUserModel));
        } else {
            loginCallBack(1001, "实名异常，请重新登录");
        }
    }
}
