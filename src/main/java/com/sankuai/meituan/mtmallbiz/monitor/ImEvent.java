package com.sankuai.meituan.mtmallbiz.monitor;

/**
 * IM业务相关数据采集事件
 */
public enum ImEvent {
    /**
     * 发起连接
     */
    IM_START_CONNECT,
    /**
     * 连接成功
     */
    IM_CONNECT_SUCCESS,
    /**
     * 连接断开
     */
    IM_DISCONNECT,
    /**
     * 登出
     */
    IM_LOGOUT,
    /**
     * 连接时长
     */
    IM_CONNECT_TIME,
    /**
     * 调用发送消息接口
     */
    IM_SEND_MESSAGE,
    /**
     * 发送成功数
     */
    IM_SEND_SUCCESS,
    /**
     * 发送失败数
     */
    IM_SEND_FAILURE,
    /**
     * 发送耗时
     */
    IM_SEND_TIME,
    /**
     * 未读消息会话数
     */
    IM_UNREAD_SESSION,
    /**
     * 未读消息数
     */
    IM_UNREAD_MESSAGE,
    /**
     * 获取未读会话数耗时
     */
    IM_UNREAD_SESSION_TIME,
    /**
     * 获取未读数耗时
     */
    IM_UNREAD_MESSAGE_TIME,
    /**
     * 取消发送消息失败
     */
    IM_MESSAGE_CANCEL_FAILED,
    /**
     * 收消息错误
     */
    IM_RECEIVE_MESSAGE_ERROR,
    /**
     * 发消息错误
     */
    IM_SENDER_ERROR,
    /**
     * 获取未读错误
     */
    IM_GET_UNREAD_ERROR,
    /**
     * 连接错误
     */
    IM_CONNECT_ERROR,
    /**
     * 系统提示音量
     */
    SYSTEM_TIPS_VOICE_VALUE,
    /**
     * 系统媒体音量
     */
    SYSTEM_MUSIC_VOICE_VALUE,
    /**
     * IM退出后台网络是否可用
     */
    APP_BACKGROUND_NET_WORK_AVAILABLE,
    /**
     * IM语音开关显示
     */
    IM_CAN_CHANGE_NOTIFICATION_VICE,
    /**
     * IM notification session count
     */
    IM_SESSION_COUNT,
    /**
     * im notification is opening
     */
    IM_NOTIFICATION_SOUND,
    /**
     * 前台是否会播放notification声音
     */
    IM_NOTIFICATION_SOUND_FORGROUND,
    /**
     * 后台是否会播放notification声音
     */
    IM_NOTIFICATION_SOUND_BG,
    /**
     * online or offline
     */
    IM_NOTIFICATION_CHANNEL_SWITCH,
    /**
     * 是否在电池白名单
     */
    IM_IS_IN_BATTERY_WHITE_LIST,
}
