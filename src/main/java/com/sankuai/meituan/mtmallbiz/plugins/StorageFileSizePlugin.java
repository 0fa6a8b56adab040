/*
 * Answers a Flutter method-channel call that asks for the size of a file whose real location is
 * carried in the url query parameter of the passed filePath. It first resolves that inner URI to a
 * filesystem path and measures the file there. If that step throws, it falls back to opening the
 * URI through the app's content resolver and replying with the descriptor's stat size. A missing
 * file is reported to Dart as error code -1 with the message no file found; unknown method names
 * get notImplemented.
 */
package com.sankuai.meituan.mtmallbiz.plugins;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;

import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.utils.FileUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 获取存储 文件大小
 */
public class StorageFileSizePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // The channel name string must match the one the Dart side opens exactly, spelling
        // included, or calls never reach this handler.
        channel = new MethodChannel(binding.getBinaryMessenger(), "mtmb_flutter_stroage");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("getFileSize".equals(call.method)) {
            String filePath = (String) call.argument("filePath");
            Uri filePathUri = Uri.parse(filePath);

            // 实际文件地址放在 url 参数中
            Uri flutterImgUri = Uri.parse(filePathUri.getQueryParameter("url"));

            // If picPath comes back null, new File throws NullPointerException, which moves
            // control to the content-resolver fallback in the catch block instead of failing the
            // call.
            String picPath = FileUtils.getPath(com.meituan.android.aurora.g.b(), flutterImgUri);
            try {
                File file = new File(picPath);
                // A path that resolves but names no existing file ends with error -1 right here;
                // only a thrown exception reaches the content-resolver fallback.
                if (file.exists()) {
                    result.success(FileUtils.getFileSize(file));
                } else {
                    result.error("-1","no file found",null);
                }
            } catch (Exception e) {
                if (flutterImgUri != null) {
                    try {
                        ParcelFileDescriptor pfd = AppContextHolder.getAppContext().getContentResolver().openFileDescriptor(flutterImgUri, "r");
                        // A negative stat size means the descriptor is not a regular file, for
                        // example a pipe or socket, so its length cannot be reported as a size.
                        if (pfd == null || pfd.getStatSize() < 0) { // 无法获取大小时返回 -1
                            result.error("-1","no file found",null);
                        } else {
                            result.success(pfd.getStatSize());
                        }
                        // The descriptor is opened read-only just to read its size and is closed
                        // after the reply; a close failure is ignored because the result has
                        // already been sent.
                        if (pfd != null) {
                            try {
                                pfd.close();
                            } catch (IOException ignored) {
                            }
                        }
                    } catch (FileNotFoundException e1) {
                        result.error("-1","no file found",null);
                    }
                } else {
                    result.error("-1","no file found",null);
                }
            }
        } else {
            result.notImplemented();
        }
    }
}
