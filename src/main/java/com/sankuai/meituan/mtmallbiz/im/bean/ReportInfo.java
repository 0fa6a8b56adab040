/*
 * Holds chat restriction data for the UI. needForbidChat picks one case: 1 gives hideMore, 2 gives
 * showNofitication, 3 gives showReport, and any other value gives none of them. The prompt and the
 * connection tip fall back to empty strings.
 */
package com.sankuai.meituan.mtmallbiz.im.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public class ReportInfo {
    /**
     * 需要禁言的类型
     */
    public int needForbidChat;

    /**
     * 禁言提示
     * */
    public String forbidPrompt;

    public long receiverUserId;

    public ConnectionInfo connectionInfo;

    public static class ConnectionInfo {
        public String template;
        public String arg;

        /**
         * template must be non-null. A null or empty arg blanks every {0}, so template "a{0}b"
         * with a null arg gives "ab".
         */
        public String format() {
            // 用参数替换模板中的 {0}
            return template.replace("{0}", TextUtils.isEmpty(arg) ? "" : arg);
        }
    }

    public boolean showNofitication() {
        return (needForbidChat == 2);
    }

    public boolean showReport() {
        return (needForbidChat == 3);
    }

    public boolean hideMore() {
        return (needForbidChat == 1);
    }

    public void setNeedForbidChat(int needForbidChat) {
        this.needForbidChat = needForbidChat;
    }

    public String getForbidPrompt() {
        return forbidPrompt == null ? "" : forbidPrompt;
    }

    public void setForbidPrompt(String prompt) {
        this.forbidPrompt = prompt;
    }

    /**
     * False when connectionInfo is absent or when its formatted text comes out empty.
     */
    public boolean showConnectionTips() {
        return connectionInfo != null && !TextUtils.isEmpty(connectionInfo.format());
    }
}
