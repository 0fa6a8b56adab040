package com.sankuai.meituan.mtmallbiz.monitor;

public enum TagValue {
    /**
     * 连接失败-无网络
     */
    none_net,
    /**
     * 连接失败-账号认证错误
     */
    auth_failure,
    /**
     * 主动断开
     */
    disconnect,
    /**
     * 主动注销
     */
    logoff,
    /**
     * 被动断开 kickoff
     */
    kickoff,
    /**
     * 文本
     */
    text,
    /**
     * 图片
     */
    image,
    /**
     * 视频
     */
    video,
    /**
     * 成功数
     */
    success,
    /**
     * 错误数
     */
    error,
    /**
     * 各个cancel字段
     */
    cancel_field,
    /**
     * push消息为空
     */
    push_message_empty,
    /**
     * 收消息数
     */
    im_receive_message,
    /**
     * IM会话页
     */
    im_session_page,
    /**
     * unread对不上数量
     */
    unread_no_match,
    /**
     * unread对比数量的次数
     */
    unread_compare_count,
    /**
     * 主动发起连接次数
     */
    need_connect,
    /**
     * 20秒后仍未连接
     */
    no_connect,
    /**
     * 后台
     */
    on_background,
    /**
     * 是
     */
    yes,
    /**
     * 否
     */
    no,
    /**
     * 开始
     */
    begin,

    /**
     * 结束
     */
    end,
}
