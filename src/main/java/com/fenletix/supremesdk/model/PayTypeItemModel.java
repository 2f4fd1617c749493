/*
 * One option row in the checkout list: its label, recommend flag, tip, code and whether it is
 * selected.
 */
package com.fenletix.supremesdk.model;

/**
 * 收银台中的一个支付方式
 */
public class PayTypeItemModel {
    public boolean isShowRecommend;
    public String name;
    /**
     * 1010 微信 1011 支付宝 1015 支付宝扫码 1016 微信扫码
     */
    public String type;
    public String operationTip;
    public boolean isChoose;
}
