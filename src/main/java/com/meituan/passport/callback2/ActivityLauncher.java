package com.meituan.passport.callback2;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * 提供跳转界面
 */
public interface ActivityLauncher {
    /**
     * 需要跳转目标, 获取目标的Intent对象
     *
     * @param target 目标标识
     * @return 对应于目标的Intent对象
     */
    Intent buildIntent(String target);

    /**
     * 是由跳转到的目标回调的结果, 通过此结果方法处理相应方式
     *
     * @param fragment    发起跳转的Fragment
     * @param target      目标标识 (使用{@link #buildIntent(String target)})
     * @param requestCode 请求码 {@link Fragment#startActivityForResult(Intent, int)}
     * @param resultCode  请求的跳转target的结果码
     * @param data        请求的跳转target回传的数据
     */
    void handleResult(Fragment fragment, String target, int requestCode, int resultCode, Intent data);

    /**
     * @return 是否启用
     */
    boolean isEnabled();
}
