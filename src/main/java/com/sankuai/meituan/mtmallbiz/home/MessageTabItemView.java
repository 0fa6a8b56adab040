package com.sankuai.meituan.mtmallbiz.home;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.base.TabItemView;
import com.sankuai.meituan.mtmallbiz.im.manager.IMManager;
import com.sankuai.meituan.mtmallbiz.monitor.ImEvent;
import com.sankuai.meituan.mtmallbiz.monitor.ImReportManager;
import com.sankuai.meituan.mtmallbiz.utils.ActivityUtils2;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.xm.im.IMClient;

public class MessageTabItemView extends TabItemView {

    private LinearLayout badgeLayout;
    private TextView badgeText;
    private Context context;
    private int unreadMailCount;

    public MessageTabItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        this.context = context;
        badgeLayout = (LinearLayout) findViewById(R.id.ll_badge);
        badgeText = (TextView) findViewById(R.id.tv_badge);
        Logger.i("MessageTabItemView", "init registerSessionChangeListener");
        ImReportManager imReportManager = ImReportManager.getInstance();
        imReportManager.beginTime(ImEvent.IM_UNREAD_MESSAGE_TIME);
        IMManager.getInstance().registerSessionChangeListener((unReadCount, sessionList, draftMsgList) -> {
            Logger.i("MessageTabItemView", "registerSessionChangeListener on get unread: " + unReadCount);
            imReportManager.setUnreadCount(unReadCount);
            if (imReportManager.isFirstEvent(ImEvent.IM_UNREAD_MESSAGE)) {
                imReportManager.reportUnreadOnce(ImEvent.IM_UNREAD_MESSAGE, unReadCount);
            }
            if (imReportManager.isFirstEvent(ImEvent.IM_UNREAD_MESSAGE_TIME)) {
                imReportManager.endTime(ImEvent.IM_UNREAD_MESSAGE_TIME, null);
            }
            this.unreadImCount = unReadCount;
            post(this::refreshBadgeDelayed);
        });

        if (!IMClient.a().y()){
            return;
        }


    }

    private void refreshBadgeDelayed() {
        updateBadge();
    }

    private int unreadImCount;

    @Override
    protected int getLayoutId() {
        return R.layout.view_message_tab_item;
    }

    private void updateBadge() {
        int count = unreadImCount + unreadMailCount;
        if (count <= 0) {
            badgeLayout.setVisibility(INVISIBLE);
            return;
        } else if (badgeLayout.getVisibility() != VISIBLE) {
            badgeLayout.setVisibility(VISIBLE);
        }
        String text = String.valueOf(count);
        ActivityUtils2.setViewSize(badgeLayout, ActivityUtils2.dp2px(context, 16.0F), ActivityUtils2.dp2px(context, 16.0F));

        if (count > 9) {
            ActivityUtils2.setViewSize(badgeLayout, ActivityUtils2.dp2px(context, 22.0F), ActivityUtils2.dp2px(context, 16.0F));

        }
        if (count > 99) {
            text = "99+";
            ActivityUtils2.setViewSize(badgeLayout, ActivityUtils2.dp2px(context, 28.0F), ActivityUtils2.dp2px(context, 16.0F));
        }

        badgeText.setText(text);
    }

    public void setUnReadMailCount(int imAuthenticated) {
        unreadMailCount = imAuthenticated;
        updateBadge();
    }

}
