/*
 * Serialises exception hints so that only one banner shows at a time. enqueue appends a hint and
 * tries to show it, and onBannerFinished clears the current banner and shows the next. A non-null
 * current is what holds back further banners until the one showing reports back.
 */
package com.meituan.qcs.r.dart_exception_hint.ui;

import android.support.annotation.NonNull;

import com.meituan.qcs.r.dart_exception_hint.util.Logger;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 异常提示队列
 */
public class HintQueue {
    private static HintQueue instance;

    static {
        // Created when the class loads, so getInstance never returns null.
        instance = new HintQueue();
    }

    /**
     * 单个异常提示实例
     */
    private ExceptionBanner current;

    /**
     * 异常提示队列
     */
    private Queue<ExceptionBanner> queue = new LinkedList<>();

    public void enqueue(String exception) {
        push(new ExceptionBanner(exception));
    }

    void push(@NonNull ExceptionBanner element) {
        Logger.logInfo("DartUIQueue", "push入队了");
        queue.offer(element);
        showNext();
    }

    /**
     * 循环异常信息
     */
    void showNext() {
        Logger.logInfo("DartUIQueue", "loop开始了");
        if (current != null) {
            return;
        }
        // An empty queue only logs and leaves current null, so the next push starts showing again.
        ExceptionBanner banner = queue.poll();
        if (banner == null) {
            Logger.logError("DartUIQueue", "队列没有元素了");
            return;
        }
        current = banner;
        Logger.logInfo("DartUIQueue", "准备展示出队的异常信息");
        banner.show();
    }

    public static HintQueue getInstance() {
        return instance;
    }

    public void onBannerFinished() {
        current = null;
        showNext();
    }
}
