package com.fenletix.supremesdk.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 签名摘要，输出小写十六进制
 */
public class EncryptUtils {

    private EncryptUtils() {
    }

    public static String MD5(String content) {
        try {
            return digest("MD5", content);
        } catch (NoSuchAlgorithmException e) {
            Logger.showLogE("md5 not supported");
            return "";
        }
    }

    /**
     * 参数按名称排序后以 key=value 用 & 连接，末尾拼上密钥，取 SHA-512
     */
    public static String encryptSHA512(Map<String, String> params, String key) throws NoSuchAlgorithmException {
        return digest("SHA-512", Utils.getSign(Utils.sortMap(params), key));
    }

    private static String digest(String algorithm, String content) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        byte[] bytes = messageDigest.digest(content.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xF, 16));
            builder.append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
