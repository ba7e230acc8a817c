package com.zalnotra.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description: 基于 PixelCopy 的 View 截图工具
 */
public class SafeViewShotUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Set only once every argument check has passed, and cleared in the PixelCopy listener on both
     * success and failure, or when the request itself throws, so a call made while a copy is
     * pending fails at once.
     */
    private static boolean isCapturing = false; // 防重复截图

    /**
     * 回调接口
     */
    public interface ShotCallback {
        void onSuccess(Bitmap bitmap);
        void onFail(String msg);
    }

    /**
     * 安全截图
     * @param activity 当前 Activity 上下文
     * @param targetView 要截图的 View
     * @param callback 结果回调
     */
    public static void shotViewSafely(final Activity activity, final View targetView, final ShotCallback callback) {
        if (isCapturing) {
            callback.onFail("正在截图中，请稍后");
            return;
        }
        if (activity == null || targetView == null || callback == null) {
            callback.onFail("参数不能为空");
            return;
        }
        final int width = targetView.getWidth();
        final int height = targetView.getHeight();
        if (width <= 0 || height <= 0) {
            callback.onFail("View未渲染完成");
            return;
        }
        isCapturing = true;

        // 获取View在窗口中的位置
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        // PixelCopy with a Window takes window coordinates, so the view's window location is used.
        // A 300x100 view at (10, 200) gives rect (10, 200, 310, 300).
        Rect rect = new Rect(location[0], location[1], location[0] + width, location[1] + height);

        // 创建截图容器
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // 通过 PixelCopy 复制窗口中对应区域的像素
        try {
            PixelCopy.request(activity.getWindow(), rect, bitmap,
                    copyResult -> {
                        // Cleared before the result is posted, so the callback can start another shot.
                        isCapturing = false;
                        if (copyResult == PixelCopy.SUCCESS) {
                            // 主线程回调结果
                            MAIN_HANDLER.post(() -> callback.onSuccess(bitmap));
                        } else {
                            // On failure the bitmap is released here. On success the caller owns it
                            // and should free it with recycle().
                            bitmap.recycle();
                            MAIN_HANDLER.post(() -> callback.onFail("截图失败，错误码：" + copyResult));
                        }
                    }, MAIN_HANDLER);
        } catch (IllegalArgumentException e) {
            // The window has nothing to copy yet (no surface, or not laid out): this shot fails
            // and frees its bitmap, and the next one may start.
            isCapturing = false;
            bitmap.recycle();
            callback.onFail("截图失败：" + e.getMessage());
        }
    }

    /**
     * 保存图片为 PNG
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 释放内存
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
