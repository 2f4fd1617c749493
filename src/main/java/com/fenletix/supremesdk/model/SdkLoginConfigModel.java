/*
 * Shape of the login config response, filled by fastjson through the public fields. The nested
 * classes are static so they can be created without an outer instance. A missing section leaves
 * its field null, and a missing number reads 0.
 */
package com.fenletix.supremesdk.model;

import java.util.List;

/**
 * /authen/initialization.json 的返回（登录配置），由 fastjson 按公开字段解析。
 * login 为 0 表示开启；realname 为 1 表示开启
 */
public class SdkLoginConfigModel {
    public DataDTO data;

    public static class DataDTO {
        /**
         * 一键登录
         */
        public FreeDTO free;
        public int realname;
        public SmsDTO sms;
        public PwdDTO pwd;
        /**
         * 第三方登录，id 312 QQ，313 微信，其余与 ThirdModel 的 companyId 对应
         */
        public List<LoginconfigDTO> loginconfig;

        public static class FreeDTO {
            public int login;
        }

        public static class SmsDTO {
            public int sort;
            public int login;
        }

        public static class PwdDTO {
            public int sort;
            public int login;
            public int reg;
        }

        public static class LoginconfigDTO {
            public int id;
            public int sort;
            public int login;
        }
    }
}
