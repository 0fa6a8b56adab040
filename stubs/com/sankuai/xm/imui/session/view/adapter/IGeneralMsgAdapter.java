// Stand-in for the IM SDK's adapter of general (business card) messages (outside code, not served by any registry).
package com.sankuai.xm.imui.session.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.Set;

public interface IGeneralMsgAdapter extends IExtraAdapter {
    View createView(Context context, UIMessage<GeneralMessage> message, ViewGroup container);

    void bindView(View view, UIMessage<GeneralMessage> message);

    Set<Integer> getViewTypes();

    int getViewType(GeneralMessage message);

    void init(Context context);

    void release();
}
