package com.sankuai.meituan.mtmallbiz.im.bean;

import android.support.annotation.Keep;

/**
 * The type Shop info.
 */
@Keep
public class ShopInfo {

    public long merchantId;

    /**
     * 门店名称
     */
    public String name;

    /**
     * 头像
     */
    public String logo;
}
