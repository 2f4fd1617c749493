package com.fenletix.supremesdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 游戏传给 SdkManager.init 的配置。未设置的 id 为空字符串，隐私协议为空表
 */
public class SupremeSdkConfig {
    private String appId = "";
    private String channelId = "";
    private String qqAppId = "";
    private String wechatAppId = "";
    private String shanYanAppId = "";
    /**
     * 隐私协议：标题 -> 地址，按放入顺序显示
     */
    private Map<String, String> pravicyMap = new LinkedHashMap<>();

    public SupremeSdkConfig() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public String getShanYanAppId() {
        return shanYanAppId;
    }

    public void setShanYanAppId(String shanYanAppId) {
        this.shanYanAppId = shanYanAppId;
    }

    public Map<String, String> getPravicyMap() {
        return pravicyMap;
    }

    public void setPravicyMap(Map<String, String> pravicyMap) {
        this.pravicyMap = new LinkedHashMap<>();
        if (pravicyMap != null) {
            this.pravicyMap.putAll(pravicyMap);
        }
    }
}
