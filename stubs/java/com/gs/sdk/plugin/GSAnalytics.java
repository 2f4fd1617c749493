package com.gs.sdk.plugin;

import com.fenletix.core.util.fastjson.JSON;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.manager.SdkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's framework class GSAnalytics; an event goes to the game the way the
 * SDK's own events do: code 4000 through SdkManager's global callback, as the JSON of the given
 * values plus "type" = the event name, e.g.
 * {"type":"event_from_third","eventId":"119","eventName":"share","$step_id":"1005",…}.
 */
public class GSAnalytics {

    private static final GSAnalytics INSTANCE = new GSAnalytics();

    public static GSAnalytics getInstance() {
        return INSTANCE;
    }

    public void event(String eventName, Map<String, String> kv) {
        SupremeCallBack callBack = SdkManager.getInstance().getGlobalCallBack();
        // As with the SDK's own events, nothing is built without a callback to take it.
        if (callBack == null) {
            return;
        }
        Map<String, Object> report = new HashMap<>(kv);
        report.put("type", eventName);
        callBack.onResult(4000, JSON.toJSONString(report));
    }
}
