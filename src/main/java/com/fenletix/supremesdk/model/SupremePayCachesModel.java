/*
 * Holds one payment's order data as plain mutable fields with getters and setters, with no
 * validation or derived values. The price is kept as text and handed on unchanged. For example,
 * the single QR-code page writes it straight into its amount view. The object also carries the
 * payment configuration model and, once the order is placed, the platform order id, so the pay
 * screens can read the current order from this one object.
 */
package com.fenletix.supremesdk.model;

/**
 * 一次支付的订单数据和支付配置
 */
public class SupremePayCachesModel {
    private String orderId;
    /**
     * Kept as text; nothing in this class parses or formats it.
     */
    private String price;
    private String productName;
    private String extension;
    private String notifyUrl;
    private String roleName;
    private SdkPayConfigModel model;
    /**
     * 平台订单号（下单返回的 orderID）
     */
    private String platformOrderId;
    /**
     * Plain int with no range check; it stays zero until it is set.
     */
    private int payType;
    private String extOrderId;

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

    public SdkPayConfigModel getModel() {
        return model;
    }

    public void setModel(SdkPayConfigModel model) {
        this.model = model;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getExtOrderId() {
        return extOrderId;
    }
}
