package com.fenletix.supremesdk.common;

import android.os.Handler;
import android.os.Looper;

import com.dranenor.antiaddiction.AntiConstants;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.listener.PackNetCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * SDK 的网络请求。请求在后台线程发出，结果回到主线程：
 * 返回 JSON 对象时调用 success；网络失败或非 200 时以 OKHTTP_NET_FAILED 调用 failed，
 * 返回内容不是 JSON 对象、或 success 解析时抛出 JSONException，以 OKHTTP_BODY_PARSE_JSON_FAILED 调用 failed。
 * 各业务的服务器地址来自 SDK 配置（gs_sdk_params.json），请求地址为 地址 + route。
 */
public class HttpHelper {
    private static final String KEY_LOGIN_DOMAIN = "gs_supreme_login_domain";
    private static final String KEY_REGISTER_DOMAIN = "gs_supreme_register_domain";
    private static final String KEY_THIRD_LOGIN_DOMAIN = "gs_supreme_third_login_domain";
    private static final String KEY_PAY_DOMAIN = "gs_supreme_pay_domain";
    private static final String KEY_FORGET_PWD_URL = "gs_supreme_forget_pwd_url";

    private static final int TIMEOUT = 15 * 1000;
    private static final String CHARSET = "UTF-8";

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private static class HttpHelperHolder {
        private final static HttpHelper INSTANCE = new HttpHelper();
    }

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        return HttpHelperHolder.INSTANCE;
    }

    public void postLoginRequest(String route, Map<String, String> params, PackNetCallBack callBack) {
        request(true, getDomain(KEY_LOGIN_DOMAIN) + route, params, callBack);
    }

    public void getLoginRequest(String route, Map<String, String> params, PackNetCallBack callBack) {
        request(false, getDomain(KEY_LOGIN_DOMAIN) + route, params, callBack);
    }

    public void postRegisterRequest(String route, Map<String, String> params, PackNetCallBack callBack) {
        request(true, getDomain(KEY_REGISTER_DOMAIN) + route, params, callBack);
    }

    public void postThirdLoginRequest(String route, Map<String, String> params, PackNetCallBack callBack) {
        request(true, getDomain(KEY_THIRD_LOGIN_DOMAIN) + route, params, callBack);
    }

    public void getPayRequest(String route, Map<String, String> params, PackNetCallBack callBack) {
        request(false, getDomain(KEY_PAY_DOMAIN) + route, params, callBack);
    }

    public void postPayRequest(String route, Map<String, String> params, PackNetCallBack callBack) {
        request(true, getDomain(KEY_PAY_DOMAIN) + route, params, callBack);
    }

    /**
     * 忘记密码页面地址，未配置时为空字符串
     */
    public String getForgetPwdDomain() {
        return getDomain(KEY_FORGET_PWD_URL);
    }

    private String getDomain(String key) {
        return PackUtils.getInstance().getSDKParams().getString(key, "");
    }

    private void request(final boolean isPost, final String url, final Map<String, String> params, final PackNetCallBack callBack) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(isPost, url, params, callBack);
            }
        });
    }

    private void execute(boolean isPost, String url, Map<String, String> params, PackNetCallBack callBack) {
        String body;
        HttpURLConnection connection = null;
        try {
            String query = encodeParams(params);
            String requestUrl = url;
            if (!isPost && query.length() > 0) {
                requestUrl = url + "?" + query;
            }
            Logger.showLogD("http " + (isPost ? "POST " : "GET ") + url);
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            if (isPost) {
                byte[] data = query.getBytes(CHARSET);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream outputStream = connection.getOutputStream();
                try {
                    outputStream.write(data);
                } finally {
                    outputStream.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger.showLogI("http " + url + " response code " + responseCode);
                postFailed(callBack, AntiConstants.OKHTTP_NET_FAILED, "网络请求失败(" + responseCode + ")，请稍后重试");
                return;
            }
            body = readBody(connection.getInputStream());
        } catch (IOException e) {
            Logger.showLogI("http " + url + " failed: " + e);
            postFailed(callBack, AntiConstants.OKHTTP_NET_FAILED, "网络连接失败，请检查网络后重试");
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        Object value;
        try {
            value = new JSONTokener(body).nextValue();
        } catch (JSONException e) {
            value = null;
        }
        if (!(value instanceof JSONObject)) {
            Logger.showLogI("http " + url + " response is not a json object");
            postFailed(callBack, AntiConstants.OKHTTP_BODY_PARSE_JSON_FAILED, "服务器数据异常");
            return;
        }
        postSuccess(callBack, (JSONObject) value);
    }

    private void postSuccess(final PackNetCallBack callBack, final JSONObject jsonObject) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callBack.success(jsonObject);
                } catch (JSONException e) {
                    Logger.showLogI("parse response failed: " + e.getMessage());
                    callBack.failed(AntiConstants.OKHTTP_BODY_PARSE_JSON_FAILED, "服务器数据异常");
                }
            }
        });
    }

    private void postFailed(final PackNetCallBack callBack, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.failed(code, msg);
            }
        });
    }

    private static String encodeParams(Map<String, String> params) throws IOException {
        // 参数值可能为 null（例如未登录时的 tgt），按空字符串发送
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            String value = entry.getValue();
            builder.append(URLEncoder.encode(entry.getKey(), CHARSET))
                    .append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, CHARSET));
        }
        return builder.toString();
    }

    private static String readBody(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
        return outputStream.toString(CHARSET);
    }
}
