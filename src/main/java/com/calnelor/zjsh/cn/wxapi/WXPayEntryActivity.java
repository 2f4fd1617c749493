package com.calnelor.zjsh.cn.wxapi;

/**
 * 微信支付的结果由微信打开本页面（包名.wxapi.WXPayEntryActivity），处理方式与 WXEntryActivity 相同
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
