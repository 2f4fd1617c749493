package com.gs.sdk.plugin;

import com.fenletix.core.util.fastjson.JSON;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.manager.SdkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's framework class GSAction; a channel event goes to the game the way the
 * SDK's own events do: code 4000 through SdkManager's global callback, as the JSON of the given
 * values plus "type" = the channel and "eventName", e.g.
 * {"type":"share","eventName":"event_share_result","$event_status":"0",…}.
 */
public class GSAction {

    private static final GSAction INSTANCE = new GSAction();

    public static GSAction getInstance() {
        return INSTANCE;
    }

    public void channelEvent(String channel, String eventName, Map<String, Object> data) {
        SupremeCallBack callBack = SdkManager.getInstance().getGlobalCallBack();
        // As with the SDK's own events, nothing is built without a callback to take it.
        if (callBack == null) {
            return;
        }
        Map<String, Object> report = new HashMap<>(data);
        report.put("type", channel);
        report.put("eventName", eventName);
        callBack.onResult(4000, JSON.toJSONString(report));
    }
}
