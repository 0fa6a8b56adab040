package com.sankuai.meituan.mtmallbiz.im.model;

import android.support.annotation.Keep;

/**
 * Payload of an order card message (type 40); time is in seconds.
 */
@Keep
public class OrderMessageData {
    public String orderId;
    public String productName;
    public String pic;
    public int count;
    public String price;
    public long time;
}
