/*
 * The adapter forwards createView, bindView and release to the implementation picked for a message
 * type; bindView expects a view made by the same implementation's createView, since it reads that
 * renderer's holder from the tag.
 */
package com.sankuai.meituan.mtmallbiz.im.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

public interface MessageViewRenderer {

    View createView(Context context, UIMessage<GeneralMessage> imMsgItem, ViewGroup container);

    void release();

    void bindView(View view, UIMessage<GeneralMessage> imMsgItem);
}
