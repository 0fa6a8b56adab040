/*
 * Adds a chat history entry to the send panel: on click it reads the open session from IMUIManager
 * and routes to the history page built for it.
 */
package com.sankuai.meituan.mtmallbiz.im.chat;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.im.util.MsgDataUtil;
import com.sankuai.waimai.router.Router;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;

public class HistoryPlugin extends Plugin {

    public HistoryPlugin(Context context) {
        super(context);
    }

    @Override
    protected void onPluginClick() {

        // The session is read at click time rather than at construction, so it follows the chat
        // that is open when the entry is tapped; chatId becomes the pub id and subChatId the peer
        // uid.
        SessionId sessionId = IMUIManager.getInstance().getSessionId();
        long pubId = sessionId.getChatId();
        long peerUid = sessionId.getSubChatId();

        Router.startUri(getContext(), com.sankuai.meituan.mtmallbiz.utils.UrlUtils.toRouterUrl(MsgDataUtil.buildHistoryUrl(null, peerUid, pubId)));
    }

    @Override
    protected int getPluginIcon() {
        return R.mipmap.mtm_im_icon_history;
    }

    @NonNull
    @Override
    protected CharSequence getPluginName() {
        return "聊天记录";
    }
}
