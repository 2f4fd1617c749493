/*
 * Shape of the pay-type list response, filled by fastjson into public fields. platformId is an int
 * here, while PayTypeItemModel.type holds the same codes as a String.
 */
package com.fenletix.supremesdk.model;

import java.util.List;

/**
 * /get/paytype/v2 的返回，由 fastjson 按公开字段解析
 */
public class SdkPayConfigModel {
    public int code;
    public DataDTO data;

    public static class DataDTO {
        public List<PayTypeDTO> payType;

        public static class PayTypeDTO {
            /**
             * 1010 微信 1011 支付宝 1015 支付宝扫码 1016 微信扫码
             */
            public int platformId;
            public String platformName;
            public boolean recommendFlag;
            public String operationTip;
            public int index;
            public String payOperationInfo;
            public String preConsultId;
        }
    }
}
