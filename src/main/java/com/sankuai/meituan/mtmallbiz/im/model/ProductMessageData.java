package com.sankuai.meituan.mtmallbiz.im.model;

import android.support.annotation.Keep;

/**
 * Payload of a product card message (types 15 and 10).
 */
@Keep
public class ProductMessageData {
    public String productId;
    public long poiId;
    public String productName;
    public String pic;
    public String price;
}
