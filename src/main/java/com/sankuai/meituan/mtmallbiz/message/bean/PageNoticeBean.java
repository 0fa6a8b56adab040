/*
 * Holds one page notice as plain public fields, with a nested type for each action the notice
 * lists. @Keep stops code shrinking from removing or renaming these classes and fields.
 */
package com.sankuai.meituan.mtmallbiz.message.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class PageNoticeBean {

    public String messageId;
    public int messageType;
    public String title;
    public String content;
    public long duration;
    public long publishTime;
    public long createTime;
    public boolean notifyEnable;
    public List<String> notifyPageUrls;
    public List<ActionDirectBean> actionList;

    @Keep
    public static class ActionDirectBean {

        /**
         * 跳转URL
         */
        public static final int TYPE_URL_DIRECT = 10;
        /**
         * 延迟关闭
         */
        public static final int TYPE_DISMISS_DELAY = 30;
        /**
         * 点击后直接关闭
         */
        public static final int TYPE_DISMISS_IMMEDIATELY = 40;
        public String actionName;
        public String actionDirect;
        /**
         * The TYPE_ constants above give the values 10, 30 and 40 for this field, but nothing here
         * limits it to them.
         */
        public int actionType;

    }

}
