package com.calnelor.zjsh.cn.example;

import android.app.Application;

import com.fenletix.supremesdk.manager.SdkManager;
import com.gs.sdk.FENLETIX;

/**
 * 示例游戏的 Application：先让框架认识应用（设置文件、前台 Activity），再交给 SDK。
 */
public class ExampleGameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FENLETIX.getInstance().init(this);
        SdkManager.getInstance().initApplication(this);
    }
}
