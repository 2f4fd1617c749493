package com.calnelor.zjsh.cn.example;

import android.app.Activity;
import android.os.Bundle;

import com.fenletix.share.WechatShare;
import com.fenletix.supremesdk.SupremeSdkConfig;
import com.fenletix.supremesdk.manager.SdkManager;
import com.gs.sdk.FENLETIX;

/**
 * 示例游戏的主 Activity：做游戏一方的事情——设置回调、初始化 SDK、加载分享插件，
 * 把 Activity 的生命周期和权限结果交给框架，并打印 SDK 回给游戏的每个结果码。
 */
public class ExampleGameActivity extends Activity {
    private static WechatShare sWechatShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FENLETIX.getInstance().init(this);
        FENLETIX.getInstance().setListener((code, method, data) ->
                System.out.println("[game] share result " + code + " " + method + " " + data));
        SdkManager.getInstance().setGlobalCallBack((code, msg) ->
                System.out.println("[game] sdk result " + code + " " + msg));

        SupremeSdkConfig config = new SupremeSdkConfig();
        config.setAppId("10086");
        config.setChannelId("1");
        config.setQqAppId("101900001");
        config.setWechatAppId("wx_login_demo_appid");
        SdkManager.getInstance().init(this, config);

        // 分享插件每个进程只创建一次
        if (sWechatShare == null) {
            sWechatShare = new WechatShare();
            FENLETIX.getInstance().addSharePlugin(sWechatShare);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FENLETIX.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        FENLETIX.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FENLETIX.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
