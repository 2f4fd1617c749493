package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.listener.PackNetCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpHelperTest extends SdkTestBase {
    private final List<String> replies = new ArrayList<>();

    private PackNetCallBack recorder(boolean readsMissingKey) {
        return new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                replies.add("success " + (readsMissingKey ? jsonObject.getString("missing") : jsonObject.getInt("return_code")));
            }

            @Override
            public void failed(int code, String msg) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                replies.add("failed " + code);
            }
        };
    }

    private String reply() {
        waitUntil(() -> !replies.isEmpty());
        return replies.remove(0);
    }

    @Test
    public void repliesReachTheCallbackOnTheMainThreadAndFaultsGoToFailed() throws Exception {
        HttpHelper http = HttpHelper.getInstance();
        http.postLoginRequest("/authen/initialization.json", new HashMap<>(), recorder(false));
        assertEquals("success 0", reply());
        // a reply that success cannot read, a page that is not JSON, a route the server lacks
        http.postLoginRequest("/authen/initialization.json", new HashMap<>(), recorder(true));
        assertEquals("failed 902", reply());
        http.getLoginRequest("/forgetPwd", new HashMap<>(), recorder(false));
        assertEquals("failed 902", reply());
        http.postPayRequest("/no/such/route", new HashMap<>(), recorder(false));
        assertEquals("failed 901", reply());
        // no server at the configured address
        setting("gs_supreme_register_domain", "http://127.0.0.1:9");
        http.postRegisterRequest("/user/register/username.json", new HashMap<>(), recorder(false));
        assertEquals("failed 901", reply());
    }
}
