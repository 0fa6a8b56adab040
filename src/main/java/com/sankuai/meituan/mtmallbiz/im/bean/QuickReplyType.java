/*
 * Read-only holder of one group's id, name and reply count, with no setters. @Keep stops the
 * shrinker from removing or renaming its fields.
 */
package com.sankuai.meituan.mtmallbiz.im.bean;

import android.support.annotation.Keep;

/**
 * One quick reply group from v1/im/quickreply/group/list.
 */
@Keep
public class QuickReplyType {
    private String groupId;
    private String groupName;
    private int quickReplyCount;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getQuickReplyCount() {
        return quickReplyCount;
    }
}
