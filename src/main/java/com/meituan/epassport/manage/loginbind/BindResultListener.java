package com.meituan.epassport.manage.loginbind;

/**
 * Both default callbacks return false, so the fragment shows its own toast and finishes the
 * activity.
 */
public class BindResultListener {

    /**
     *
     * 绑定成功
     *
     * @return true 消费掉事件 / false 不消费事件
     */
    boolean onBound() {
        return false;
    }


    /**
     * 点击的跳过
     *
     * @return true 消费掉事件 / false 不消费事件
     */
    boolean onSkipped() {
        return false;
    }
}
