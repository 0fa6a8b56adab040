package com.sankuai.meituan.mtmallbiz.push.bean;

import android.support.annotation.Keep;

/**
 * A pass-through push message; extra.bizType tells what it is about.
 */
@Keep
public class DPPushMessageBean {
    public Extra extra;

    @Keep
    public static class Extra {
        public int bizType;
    }
}
