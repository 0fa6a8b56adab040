/*
 * Shows one page notice as a modal dialog that only its button can close; back press and outside
 * touches do nothing. The first entry of the notice's action list sets the button's label and what
 * a click does. Type 30 keeps the button disabled during a countdown. Type 10 with a link opens
 * that link, and any other action asks the manager for the next notice on the same page. Showing
 * and clicking each send an analytics event, and the click event carries how long the dialog
 * stayed open.
 */
package com.sankuai.meituan.mtmallbiz.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.message.PageNoticeManager;
import com.sankuai.meituan.mtmallbiz.message.bean.PageNoticeBean;
import com.sankuai.meituan.mtmallbiz.utils.Analytics;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.waimai.router.Router;

import java.util.HashMap;
import java.util.Map;

public class PageNoticeDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView confirmButton;
    /**
     * Stays null when the notice has no actions; the button then keeps its layout text and a click
     * only reports and closes.
     */
    private PageNoticeBean.ActionDirectBean action;
    private TextView messageView;
    /**
     * Seconds left before a type-30 button is enabled; counted down by updateCountdown.
     */
    private int countdown = 5;

    private String pageToken;
    private PageNoticeBean notice;
    /**
     * Elapsed-realtime timestamp of a successful show; stays 0 if show failed.
     */
    private long showTimeMillis;

    public PageNoticeDialog(@NonNull Context context, @NonNull String pageToken, @NonNull PageNoticeBean notice) {
        super(context, R.style.CommonDialogStyle);
        this.pageToken = pageToken;
        this.notice = notice;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_page_notice);
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.page_notice_title);
        messageView = findViewById(R.id.page_notice_message);
        confirmButton = findViewById(R.id.page_notice_btn);
        confirmButton.setOnClickListener(this);

        titleView.setText(notice.title);
        messageView.setText(notice.content);
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        if (notice.actionList != null && !notice.actionList.isEmpty()) {
            action = notice.actionList.get(0);
        }
        if (action != null) {
            // actionType 30: the button is enabled only after a countdown
            if (action.actionType == 30) {
                updateCountdown();
            } else {
                confirmButton.setText(action.actionName);
            }
        }
    }

    /**
     * Runs once per second through postDelayed on the button. Starting from 5, it shows
     * "name(5s)", "name(4s)" and so on down to "name(1s)" while the button is disabled. On the
     * sixth run, about five seconds after the first, countdown is 0 and the button shows the plain
     * name and is enabled.
     */
    private void updateCountdown() {
        if (countdown > 0) {
            confirmButton.setText(String.format("%s(%ds)", action.actionName, countdown));
            confirmButton.setEnabled(false);
            confirmButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCountdown();
                }
            }, 1000);
            countdown --;

        } else {
            confirmButton.setText(action.actionName);
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void show() {
        // Any failure while showing, for example when the window cannot be added, is logged
        // instead of thrown. The show event and the timestamp are then skipped too.
        try {
            super.show();
            Logger.info("PageNoticeDialog", "show: page = " + pageToken + " messageId = " + notice.messageId);
            if (getWindow() != null) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Widens the dialog to the full screen width; its height follows the content.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(lp);
            }
            reportShow();
            showTimeMillis = SystemClock.elapsedRealtime();
        } catch (Throwable t) {
            Logger.info("PageNoticeDialog", "show error: ", t);
        }
    }

    @Override
    public void onClick(View v) {
        if (action != null) {
            // actionType 10 opens the action's link; otherwise look for further notices on this page
            if (action.actionType == 10 && !TextUtils.isEmpty(action.actionDirect)) {
                Router.startUri(getContext(), action.actionDirect);
            } else {
                // The manager has already removed the notice shown here, so this call shows the
                // next notice that matches this page, if there is one.
                PageNoticeManager.getInstance().checkNoticeAndShow(pageToken);
            }
        }
        reportDismiss();
        dismiss();
    }

    private void reportShow() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("poi_id", MerchantInfoManager.getInstance().getMerchantId());
        params.put("message_id", notice.messageId);
        params.put("page_name", pageToken);
        Analytics.logModuleView(getContext(), "c_group_mall_b_cj188qbn",
                "b_group_mall_b_48a0yehu_mv", params);
    }

    private void reportDismiss() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("poi_id", MerchantInfoManager.getInstance().getMerchantId());
        params.put("message_id", notice.messageId);
        params.put("page_name", pageToken);
        // For example, shown at 10000 ms and clicked at 13500 ms gives a stay_time of 3500; if
        // show never succeeded, it is 0.
        long stayTime = showTimeMillis > 0 ? (SystemClock.elapsedRealtime() - showTimeMillis) : 0;
        params.put("stay_time", stayTime);
        Analytics.logModuleClick(getContext(), "c_group_mall_b_cj188qbn",
                "b_group_mall_b_48a0yehu_mc", params);
    }
}
