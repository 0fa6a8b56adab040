package com.sankuai.meituan.mtmallbiz.im.bean;

import android.support.annotation.Keep;

/**
 * One quick reply from v1/im/quickreply/list.
 */
@Keep
public class QuickReplyContent {
    private String content;

    public String getContent() {
        return content;
    }
}
