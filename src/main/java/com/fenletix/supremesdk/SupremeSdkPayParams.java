package com.fenletix.supremesdk;

/**
 * 游戏传给 SdkManager.pay 的订单参数。
 * payType 为空时打开收银台；否则直接支付：aliPay、wechatPay、wechatPayQR、wechatPayQRUrl、aliPayQR、aliPayQRUrl
 */
public class SupremeSdkPayParams {
    private String payType;
    private String orderId;
    private String price;
    private String productName;
    private String extension;
    private String notifyUrl;
    private String roleName;

    public SupremeSdkPayParams() {
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
