/*
 * Holds the message type that the adapter maps to the product card renderer.
 */
package com.sankuai.meituan.mtmallbiz.im.message;

public interface MessageConstants {

    /**
     * 商品卡片消息的自定义类型
     */
    Integer CUSTOM_VIEW_TYPE = 10;
}
