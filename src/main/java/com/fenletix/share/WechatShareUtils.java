package com.fenletix.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.params.ShareParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 微信分享的工具方法：读取图片的权限、图片文件、缩略图和分享上报
 */
public class WechatShareUtils {

    /**
     * 权限请求码，WechatShare 的权限回调按它继续分享
     */
    static final int PERMISSION_REQUEST_CODE = 3332;

    /**
     * 缩略图最长边（px），压成 JPEG 后远小于微信 64KB 的缩略图上限
     */
    private static final int THUMB_SIZE = 150;

    /**
     * 读取分享图片所需的权限：Android 13 起是读取图片，之前是读取外部存储
     */
    private static String getReadPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean allPermissionsGranted(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, getReadPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求读取权限，结果经 FENLETIX 交给 WechatShare 的权限回调
     */
    public static void callPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{getReadPermission()}, PERMISSION_REQUEST_CODE);
    }

    /**
     * 把图片复制到应用缓存目录 supreme_share/ 下（FileProvider 提供给微信的目录）
     */
    public static File copyFileToPrivateDir(String path) throws IOException {
        File source = new File(path);
        File dir = new File(FENLETIX.getInstance().getApplication().getCacheDir(), "supreme_share");
        dir.mkdirs();
        File target = new File(dir, source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return target;
    }

    /**
     * 文件的 content:// 地址，并允许微信读取
     */
    public static String getFileUri(Context context, String filePath) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".supreme.share.fileprovider",
                new File(filePath));
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    /**
     * 缩略图数据（JPEG），图片读不出来时为 null
     */
    public static byte[] getThumbData(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    public static void sendAction(ShareParams params, String status, String message, String eventName) {
        SupremeShareViewManager.getInstance().sendAction(params, status, message, eventName);
    }

    public static void sendShareMagicData(int stepId, ShareParams shareParams, String message) {
        SupremeShareViewManager.getInstance().sendShareMagicData(stepId, shareParams, message);
    }
}
