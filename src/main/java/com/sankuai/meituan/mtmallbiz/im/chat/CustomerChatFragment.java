/*
 * Drives the customer chat screen. When the view is created it binds the session, resolves the
 * customer's name and logo for the title from the last message's extension or a user-info lookup,
 * asks the backend for report state, and registers a send listener that feeds monitoring. The
 * report response sets customerUid, which gates the order button, and decides what the title bar
 * and the forbid banner show. Outgoing messages carry the resolved customer names and logos in
 * their extension JSON. A local broadcast sent after a report succeeds re-runs the report query so
 * the title bar and banner refresh.
 */
package com.sankuai.meituan.mtmallbiz.im.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.bean.MerchatInfoData;
import com.sankuai.meituan.mtmallbiz.dialog.AlertDialogs;
import com.sankuai.meituan.mtmallbiz.im.bean.CustomerExtension;
import com.sankuai.meituan.mtmallbiz.im.bean.QuickReplyType;
import com.sankuai.meituan.mtmallbiz.im.bean.ReportInfo;
import com.sankuai.meituan.mtmallbiz.im.util.MsgDataUtil;
import com.sankuai.meituan.mtmallbiz.im.manager.IMManager;
import com.sankuai.meituan.mtmallbiz.im.manager.IMSessionManager;
import com.sankuai.meituan.mtmallbiz.im.message.MTMBizGeneralMsgAdapter;
import com.sankuai.meituan.mtmallbiz.monitor.ImEvent;
import com.sankuai.meituan.mtmallbiz.monitor.ImReportManager;
import com.sankuai.meituan.mtmallbiz.monitor.TagKey;
import com.sankuai.meituan.mtmallbiz.monitor.TagValue;
import com.sankuai.meituan.mtmallbiz.net.BaseResult;
import com.sankuai.meituan.mtmallbiz.utils.Analytics;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.meituan.mtmallbiz.utils.ToastUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.f_2;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.m;
import com.sankuai.xm.im.message.bean.n;
import com.sankuai.xm.im.message.bean.q;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.common.adapter.IBannerAdapter;
import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.panel.plugin.InputEditorPlugin;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.common.view.titlebar.TitleBarAdapter;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.view.MsgViewType;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.CommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.MsgViewAdapter;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomerChatFragment extends IMBaseChatFragment {

    /**
     * Log tag used by every Logger.info call in this class.
     */
    private static final String TAG = "IMCoustomerChatFragment";

    /**
     * Base URL shared by the report query and the quick-reply request, both built through the
     * client cache under the same key.
     */
    private static final String API_BASE_URL = "https://api.mall.example";

    private PopupWindow reportPopup = null;//举报弹框

    /**
     * Filled from the last message's extension or from the user-info lookup. It is written into
     * the extension of each outgoing message and shown as the title.
     */
    private String      customerName;
    /**
     * The last-message extension wins over the user-info lookup: loadCustomerUiInfo only fills
     * this when it is still empty.
     */
    private String      customerLogo;
    /**
     * Stays 0 until queryReportInfo parses a successful response; openOrderList refuses to
     * navigate while it is 0 or negative.
     */
    private long        customerUid = 0L;

    /**
     * Created lazily by the banner adapter's onCreateView; showForbidPrompt needs it to exist
     * already.
     */
    private View        bannerView;

    private TextView    tipText;

    /**
     * Read from the IM UI layer at the start of onCreateView. Later steps (binding, last message,
     * report query, listener registration and unregistration) all use it.
     */
    private SessionId   sessionId;

    /**
     * Single instance reused for the title, the more icon and the order button, so later calls
     * change the bar already shown.
     */
    private DefaultTitleBarAdapter titleBarAdapter = new DefaultTitleBarAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must be created first; the steps below work on the title bar and plugins
        // it sets up.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must be assigned before bindSession, loadLastMessage and registerImListener, which all
        // read it.
        sessionId = com.sankuai.xm.imui.d.a().g();
        IMSessionManager.getInstance().bindSession(getActivity(), sessionId);

        SessionParams.a(getContext()).a(false);
        // The receiver re-queries report state after a report completes. It is unregistered in
        // onDestroyView, so the two calls must stay paired.
        getContext().registerReceiver(reportReceiver, new IntentFilter("action_key_report_success"), Context.RECEIVER_NOT_EXPORTED);

        // Starts the asynchronous title resolution and the report query.
        loadLastMessage();

        initOrderButton();
        registerImListener();
        disableAutofill();

        return view;
    }

    /**
     * Shows a non-cancelable dialog only when status "is_open_sparate" is true and "im_on_line" is
     * false. The positive button asks IMManager to change state; the negative button just closes
     * the dialog.
     */
    private void disableAutofill() {
        boolean isMasterIm = IMManager.getInstance().getStatus("is_open_sparate");
        boolean isOnLine = IMManager.getInstance().getStatus("im_on_line");

        if (isMasterIm && !isOnLine) {
            // setCancelable(false) forces the user to choose one of the two buttons instead of
            // tapping outside.
            AlertDialogs.create(getActivity())
                    .setCancelable(false)
                    .setTitle("提示")
                    .setMessage("当前处于离线状态，不能收消息，是否设为在线？")
                    .setPositiveButton("设为在线", (dialog1, which) -> {
                        IMManager.getInstance().notifyChange();
                        dialog1.dismiss();
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    /**
     * Styles the TextView taken from the title bar adapter as a 46x24 dp button with 13sp centered
     * text. A click leads to openOrderList.
     */
    private void initOrderButton() {
        // Called before i() so that the view returned next is the one configured here.
        titleBarAdapter.j();
        TextView orderButton = titleBarAdapter.i();
        orderButton.setOnClickListener(this::onOrderButtonClick);
        // Reuses the existing layout params so that only width and height change.
        ViewGroup.LayoutParams lp = orderButton.getLayoutParams();
        lp.width = dpToPx(46);
        lp.height = dpToPx(24);
        orderButton.setLayoutParams(lp);
        orderButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        orderButton.setBackground(getResources().getDrawable(R.drawable.mtm_im_title_bar_order_bg));
        orderButton.setText("订单");
        orderButton.setGravity(Gravity.CENTER);
        orderButton.setTextColor(getResources().getColor(R.color.color_333333));
    }

    private void onOrderButtonClick(View v) {
        openOrderList();
    }

    private void openOrderList() {
        // customerUid comes only from the report response. A tap before that response, or after a
        // failed one, shows the system-error toast instead of navigating.
        if (customerUid <= 0) {
            com.sankuai.meituan.mtmallbiz.utils.ToastUtils.showAtBottom(getResources().getString(
                    R.string.system_error_tips));
            return;
        }

        // Opens the per-user order list page through the router, with the customer uid appended as
        // userId.
        com.sankuai.waimai.router.a_2.a(getContext(),
                "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf?mtf_page=one_user_order_list&userId=" + customerUid);
    }

    @Override
    public void onDestroyView() {
        // reportReceiver is assigned when the field is declared, so this check passes once
        // registration in onCreateView has run.
        if (reportReceiver != null) {
            getContext().unregisterReceiver(reportReceiver);
        }

        // Removes the send listener under the same session key used in registerImListener, so
        // callbacks stop after the view is gone.
        com.sankuai.xm.imui.a.d.a().b(sessionId.g(), imSendListener);

        // Unbinds before super so the session manager is released while the fragment still has its
        // view state.
        IMSessionManager.getInstance().unbindSession();
        super.onDestroyView();
    }

    /**
     * Configures the shared title bar with the default title, the more icon and a click handler
     * that opens the report popup. The report query later replaces the title with the customer
     * name.
     */
    @Override
    public TitleBarAdapter a() {
        titleBarAdapter.a((CharSequence) "顾客");
        titleBarAdapter.k(R.mipmap.ic_more);
        titleBarAdapter.f(this::onMoreClick);
        return titleBarAdapter;
    }

    private void onMoreClick(View v) {
        showReportPopup(v);
    }

    /**
     * Supplies a banner that starts hidden and overlays the message list; showForbidPrompt later
     * shows or hides it.
     */
    @Override
    public IBannerAdapter b() {
        return new IBannerAdapter() {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
                // Keeps the inflated view in a field so showForbidPrompt can toggle it later.
                bannerView = inflater.inflate(R.layout.view_im_notification, null);
                bannerView.setVisibility(View.GONE);
                View tvContent = bannerView.findViewById(R.id.rl_notification);
                // Sets the content row to the full screen width and 36 dp high. For example, on a
                // 1080-px-wide screen at density 3 the size is 1080 x 108 px.
                int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                tvContent.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, dpToPx(36)));
                // tipText is set only here, so showForbidPrompt needs this method to have run
                // first.
                tipText = bannerView.findViewById(R.id.tv_content);
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_im_tips);
                drawable.setBounds(0, 0, dpToPx(13), dpToPx(13));
                tipText.setCompoundDrawables(drawable, null, null, null);
                return bannerView;
            }

            // Returning true lays the banner over the chat content instead of pushing it down.
            @Override
            public boolean isOverlay() {
                return true;
            }

            @Override
            public void onDestroy() {

            }
        };
    }

    /**
     * A null or empty prompt hides the banner; any other text shows it with that text. Depends on
     * bannerView and tipText having been created by the banner adapter.
     */
    public void showForbidPrompt(String prompt) {
        if (TextUtils.isEmpty(prompt)) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            tipText.setText(prompt);
        }
    }

    /**
     * Builds a new wrap-content popup each time it opens, after closing any popup still showing.
     * Its right edge sits 10 px inside the anchor's right edge.
     */
    private void showReportPopup(View anchorView) {
        if (anchorView == null) {
            return;
        }

        // Closes any popup still showing so two report popups never stack.
        if (reportPopup != null && reportPopup.isShowing()) {
            reportPopup.dismiss();
            reportPopup = null;
        }

        // -2 is the Android WRAP_CONTENT value, so the popup sizes itself to its content.
        final int width = -2;
        View contentView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.popwindow_im_laout, null);
        // An early measure so the content view has a size before the popup is created.
        contentView.measure(0, 0);
        TextView tvReport = contentView.findViewById(R.id.tv_report);
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_report);
        drawable.setBounds(0, 0, dpToPx(15), dpToPx(15));
        tvReport.setCompoundDrawables(drawable, null, null, null);
        // Both dimensions use the same wrap value.
        reportPopup = new PopupWindow(contentView, width, width);
        contentView = reportPopup.getContentView();
        // Measures again with specs derived from the popup's own width and height, so
        // getMeasuredWidth is valid for the offset computed below.
        contentView.measure(toWrapMeasureSpec(reportPopup.getWidth()), toWrapMeasureSpec(reportPopup.getHeight()));
        // A tap anywhere in the popup content opens the report page.
        contentView.setOnClickListener(this::onReportClick);
        reportPopup.setTouchable(true);
        reportPopup.setFocusable(true);
        // Together with focusable, outside touches are handled by the popup, which closes it when
        // the user taps elsewhere.
        reportPopup.setOutsideTouchable(true);
        reportPopup.setOnDismissListener(() -> {
        });
        // Aligns the popup's right edge 10 px left of the anchor's right edge. For example, with a
        // 200-px popup and a 48-px anchor the offset is -200 + 48 - 10 = -162, so the popup ends
        // at anchorLeft + 38 = anchorRight - 10.
        int xOffset = -reportPopup.getContentView().getMeasuredWidth() + anchorView.getWidth() - 10;
        PopupWindowCompat.showAsDropDown(reportPopup, anchorView, xOffset, 0, Gravity.START);
    }

    private void onReportClick(View v) {
        // Opens the report page with the session's receiver uid taken from sessionId.b();
        // sessionId is assumed non-null here.
        com.sankuai.waimai.router.a_2.a(getContext(),
                "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf?mtf_page=im_report&receiverUid=" + sessionId.b());
        // Closes the popup once navigation has started.
        setupStatusBar();
    }

    /**
     * Converts a layout dimension into a measure spec. -2 (WRAP_CONTENT) becomes UNSPECIFIED, and
     * any other value becomes EXACTLY with that size; for example, 300 gives EXACTLY 300.
     */
    private static int toWrapMeasureSpec(int length) {
        int spec = length == -2 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(length), spec);
    }

    /**
     * Closes the report popup if it is showing and drops the reference, so the next
     * showReportPopup builds a fresh one.
     */
    public void setupStatusBar() {
        if (reportPopup != null && reportPopup.isShowing()) {
            reportPopup.dismiss();
            reportPopup = null;
        }
    }

    /**
     * Rounds to the nearest pixel for positive dp values.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Example: 46 dp at density 1.5 gives 69 + 0.5 = 69.5, which truncates to 69 px; at
        // density 2.0 it gives 92.5, which truncates to 92 px.
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * Returns a new send panel adapter on each call.
     */
    @Override
    public ISendPanelAdapter d() {
        return new CoustomerSendPanelAdapter();
    }

    /**
     * After the base setup, styles the input editor and loads quick replies for the first time.
     */
    @Override
    protected void e() {
        super.e();

        // Stops here when the fragment is detached, since the resource and drawable lookups below
        // need the activity.
        if (getActivity() == null) {
            return;
        }

        // The editor plugin returned for InputEditorPlugin.class; the calls below assume it is
        // present.
        InputEditorPlugin editorPlugin = a(InputEditorPlugin.class);

        editorPlugin.getEditText().setHint(getResources().getString(R.string.im_edit_text_hint));
        editorPlugin.getEditText().setBackground(getResources().getDrawable(R.drawable.bg_im_input));
        //更改光标颜色
        setCursorDrawable(editorPlugin.getEditText(), getActivity().getDrawable(R.drawable.edit_text_cursor_drawable));

        // Initial quick-reply load; onResume reloads only after the list has been opened.
        loadQuickReplies(a(QuickReplyPlugin.class));
    }

    @Override
    public void onResume() {
        trackPageEnter(this);
        // May be null, so the reload is skipped when the quick-reply plugin is absent.
        QuickReplyPlugin quickReplyPlugin = a(QuickReplyPlugin.class);
        // Reloads on resume only if the user has already opened the list, so the shown groups stay
        // current after leaving the screen.
        if (quickReplyPlugin != null && quickReplyPlugin.hasOpenedList()) {
            loadQuickReplies(quickReplyPlugin);
        }
        super.onResume();
    }

    /**
     * 页面曝光埋点
     *
     * @param fragment 所属页面
     */
    public void trackPageEnter(Fragment fragment) {
        // The same event id and poi_id parameter are used by the disappear event in onPause, which
        // pairs the two.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("poi_id", MerchantInfoManager.getInstance().getMerchantId());

        Analytics.logEvent(fragment.getContext(), "c_group_mall_b_rjr5kuxi", paramMap);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Logs the page-disappear event that matches trackPageEnter, with the same merchant id.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("poi_id", MerchantInfoManager.getInstance().getMerchantId());
        Analytics.logPageDisappear(getContext(), "c_group_mall_b_rjr5kuxi", paramMap);
    }

    /**
     * Message view adapter that customizes link handling, bubble backgrounds, nickname visibility
     * and link color. It gives view type 16 its own extra adapter.
     */
    @Override
    public IMsgViewAdapter f() {
        return new MsgViewAdapter() {
            @Override
            public ICommonAdapter getCommonAdapter() {
                return new CommonAdapter() {
                    // Picks one of three branches in order: the in-app message-history deep link,
                    // then any http or https link, then the default handling.
                    @Override
                    public boolean onTextLinkClick(View v, String linkUrl) {
                        // a() supplies the value passed to the router below; when it is null the
                        // default handling is used instead.
                        if (a() == null) {
                            return super.onTextLinkClick(v, linkUrl);
                        }

                        Uri uri = Uri.parse(linkUrl);
                        // True for both plain http and https, despite the variable name.
                        boolean httpsScheme = "http".equals(uri.getScheme())
                                || "https".equals(uri.getScheme());
                        // All four parts (scheme, authority, path and mtf_page=msg_history) must
                        // match before the link is treated as the history page.
                        if ("msg_history".equals(uri.getQueryParameter("mtf_page"))
                                && "/mtmallbiz/mtf".equals(uri.getPath())
                                && "meituanmallbiz".equals(uri.getScheme())
                                && "tuanhaohuo.meituan.com".equals(uri.getAuthority())) {

                            // Both uids stay 0 when sessionId is null, and buildHistoryUrl still
                            // receives them.
                            long senderUid = 0, receiverUid = 0;

                            if (sessionId != null) {
                                senderUid = sessionId.b();
                                receiverUid = sessionId.a();
                            }

                            // The h5Url query value may be null if absent and is passed through to
                            // buildHistoryUrl as it is.
                            String h5Url = uri.getQueryParameter("h5Url");
                            String url = MsgDataUtil.buildHistoryUrl(h5Url, senderUid, receiverUid);
                            com.sankuai.waimai.router.a_2.a(a(), com.sankuai.meituan.mtmallbiz.utils.UrlUtils.toRouterUrl(url));
                            return true;
                        } else if (httpsScheme) {
                            // Web links open in the in-app external web page with the original
                            // link passed as the url parameter, rather than being passed to the
                            // default handling.
                            com.sankuai.waimai.router.common.b routerTable = new com.sankuai.waimai.router.common.b(a(),
                                    "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/externalWeb");
                            routerTable.a("url", linkUrl);
                            routerTable.g();
                            return true;
                        }

                        return super.onTextLinkClick(v, linkUrl);
                    }

                    // Only view type 16 is customized. Business types listed in
                    // MTMBizGeneralMsgAdapter.viewTypes get no bubble (0); other type-16 messages
                    // get a left or right bubble depending on g().
                    @Override
                    public int getBackgroundResource(com.sankuai.xm.imui.session.entity.b iMessage) {
                        int type = MsgViewType.a(iMessage.a());
                        if (type == 16) {
                            m msg = (m) iMessage.a();
                            int mbsBizType = msg.b();
                            // These types are drawn by MTMBizGeneralMsgAdapter, which
                            // getExtraAdapter also returns for view type 16.
                            if (MTMBizGeneralMsgAdapter.viewTypes.contains(mbsBizType)) {
                                return 0;
                            } else {
                                // g() values other than 1 and 2 fall through to the default
                                // background below.
                                if (iMessage.g() == 1) {
                                    return R.drawable.mtm_im_chat_bg_left;
                                } else if(iMessage.g() == 2) {
                                    return R.drawable.mtm_im_chat_bg_right;
                                }
                            }
                        }

                        return super.getBackgroundResource(iMessage);
                    }

                    // Nicknames are hidden for every message.
                    @Override
                    public int getNickNameVisibility(com.sankuai.xm.imui.session.entity.b iMessage) {
                        return View.GONE;
                    }

                    @Override
                    public int getLinkColor(com.sankuai.xm.imui.session.entity.b iMessage) {
                        return Color.parseColor("#0080FF");
                    }
                };
            }

            // View type 16 is rendered by MTMBizGeneralMsgAdapter, matching the background rule
            // above; every other type uses the default.
            @Override
            public IExtraAdapter getExtraAdapter(int viewType) {
                switch (viewType) {
                    case 16: {
                        return new MTMBizGeneralMsgAdapter();
                    }
                }

                return super.getExtraAdapter(viewType);
            }
        };
    }

    /**
     * Writes the customer and shop names and logos into the message extension as JSON, then
     * returns false. A null message returns false right away.
     */
    @Override
    public boolean a(com.sankuai.xm.imui.session.entity.b iMessage) {
        if (iMessage == null) {
            return false;
        }

        // Customer fields may still be null if title resolution has not finished. They are
        // serialized as they are at this moment.
        CustomerExtension extension = new CustomerExtension();
        extension.c_name = customerName;
        extension.c_logo_url = customerLogo;
        MerchatInfoData.ShopInfoVO shopInfoVO = IMManager.getInstance().getShopInfo();

        // Missing shop info becomes empty strings rather than null.
        extension.poi_logo_url = shopInfoVO != null ? shopInfoVO.logo : "";
        extension.poi_name = shopInfoVO != null ? shopInfoVO.name : "";
        iMessage.a().setExtension(new Gson().toJson(extension));
        return false;
    }


    /**
     * Reads the session's last message asynchronously to resolve the title. The report query is
     * started straight away without waiting for that result.
     */
    private void loadLastMessage() {

        IMClient.a().a(sessionId, new IMClient.g<com.sankuai.xm.im.session.entry.a_2>() {
            @Override
            public void a(com.sankuai.xm.im.session.entry.a_2 aSession) {
                // With no session or no last message there is no extension to read, so the name
                // comes from the user-info lookup.
                if (aSession == null || aSession.a() == null) {
                    Logger.info(TAG, "initLastIMMessage getSession is null");
                    loadCustomerUiInfo();
                    return;
                }

                n message = aSession.a();

                if (message != null) {
                    // Posted to the main handler because applyExtension may update the title bar.
                    mainHandler.post(() -> {
                        applyExtension(message);
                    });
                } else {
                    loadCustomerUiInfo();
                }
            }
        });

        // Runs in parallel with the session lookup above.
        queryReportInfo(sessionId);
    }

    /**
     * Posts the sender and receiver uids to the report-query endpoint. A successful response sets
     * customerUid and picks one title bar state: the notification case first, then the report
     * case, then the hide-more case.
     */
    private void queryReportInfo(SessionId sessionId) {
        com.sankuai.mtnetwork.RetrofitServiceImpl client =
                com.sankuai.mtnetwork.ApiClientCache.getClient(AppContextHolder.getAppContext(), "thh", API_BASE_URL);
        Map<String, Object> map = new HashMap<>();
        // Sender is the logged-in IM user from IMClient; receiver is sessionId.b().
        map.put("senderUid", IMClient.a().p());
        map.put("receiverUid", sessionId.b());
        // The same map is passed for both the third and fourth request arguments.
        client.postJsonRequest(null, "/api/thh/app/merchant/v1/im/report/query", map, map).enqueue(new f_2<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Logger.info(TAG, "onResponse: " + response);
                // Null responses or bodies end the callback silently; only the log lines show
                // them.
                if (response == null) {
                    return;
                }
                JsonObject body = response.body();
                Logger.info(TAG, "onResponse body: " + body);
                if (body == null) {
                    return;
                }

                try {
                    // Re-serializes the body and parses it into the typed wrapper so that
                    // isSuccess and data are available.
                    BaseResult<ReportInfo> baseResult = new Gson().fromJson(body.toString(),
                            new TypeToken<BaseResult<ReportInfo>>() {
                            }.getType());
                    // A non-success result leaves customerUid, the banner and the title bar
                    // unchanged.
                    if (baseResult != null && baseResult.isSuccess()) {
                        ReportInfo reportInfo = baseResult.data;
                        // The only place customerUid is set; after this, the order button can
                        // navigate.
                        customerUid = reportInfo.receiverUserId;
                        // The branches are exclusive: when notification applies, the report and
                        // hide-more checks are skipped.
                        if (reportInfo.showNofitication()) {
                            showForbidPrompt(reportInfo.getForbidPrompt());
                            titleBarAdapter.m();
                        } else if (reportInfo.showReport()) {
                            titleBarAdapter.l();
                        } else if (reportInfo.hideMore()) {
                            titleBarAdapter.m();
                        }

                        // Checked on its own, so the connection toast can appear together with any
                        // of the states above.
                        if (reportInfo.showConnectionTips()) {
                            ToastUtils.show(reportInfo.connectionInfo.format(), Gravity.CENTER, true);
                            a(false);
                        }
                    }
                } catch (Exception e) {
                    // Any parsing or UI failure, including a null data field, is logged and leaves
                    // the state it had reached.
                    Logger.info(TAG, "initReportInfo onResponse Exception:" + e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.info(TAG, "initReportInfo onFailure Exception:" + t.getMessage(), t);
            }
        });
    }

    /**
     * Looks up user info for sessionId.b() and updates the name, the logo (only if still empty)
     * and the title. Does nothing when sessionId is null.
     */
    private void loadCustomerUiInfo() {
        if (sessionId != null) {
            com.sankuai.xm.ui.a_2.a().a((short) -1, sessionId.b(), 1, new com.sankuai.xm.im.a_2<com.sankuai.xm.ui.b.c>() {
                @Override
                public void onSuccess(com.sankuai.xm.ui.b.c uiInfo) {
                    Logger.info(TAG, "uiInfo:" + uiInfo);
                    // A null uiInfo is logged and ignored, so the default title stays.
                    if (uiInfo != null) {
                        customerName = uiInfo.c;
                        // Keeps a logo already taken from the message extension.
                        if (TextUtils.isEmpty(customerLogo)) {
                            customerLogo = uiInfo.a;
                        }
                        // Posted to the main handler so the title is set on the UI thread.
                        mainHandler.post(() -> {
                            titleBarAdapter.a((CharSequence) customerName);
                        });
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    // A failed lookup is only counted in monitoring; the title keeps its default
                    // text.
                    ImReportManager.getInstance().reportCount(ImEvent.IM_SENDER_ERROR, TagKey.type, TagValue.im_session_page);
                }
            });
        }
    }

    /**
     * Parses the message extension into the customer fields. If no name results, it falls back to
     * the user-info lookup; otherwise it sets the title directly.
     */
    private void applyExtension(n message) {
        CustomerExtension customerExtension = null;
        // Malformed JSON is logged and treated like a missing extension.
        try {
            customerExtension = new Gson().fromJson(message.getExtension(),
                    CustomerExtension.class);
        } catch (JsonParseException e) {
            Logger.info(TAG, "applyExtension parse Exception:" + e.getMessage(), e);
        }
        // A parsed extension overwrites both fields, even with null values.
        if (customerExtension != null) {
            customerLogo = customerExtension.c_logo_url;
            customerName = customerExtension.c_name;
        }

        // An empty name, from a missing extension or an empty c_name, triggers the remote lookup.
        if (TextUtils.isEmpty(customerName)) {
            loadCustomerUiInfo();
        } else {
            titleBarAdapter.a((CharSequence) customerName);
        }
    }

    /**
     * On Android Q and later the drawable is applied through setTextCursorDrawable by reflection.
     * Earlier versions write the cursor resource id into TextView's private mCursorDrawableRes
     * field, so there the drawable argument is not read. Any reflection failure is ignored.
     */
    private void setCursorDrawable(EditText editText, Drawable drawable) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                TextView.class.getMethod("setTextCursorDrawable", Drawable.class)
                              .invoke(editText, drawable);
            } else {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.setInt(editText, R.drawable.edit_text_cursor_drawable);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches quick-reply groups and gives the plugin the non-empty ones. A total count of 0, a
     * failure or a malformed body all give the plugin null.
     */
    private void loadQuickReplies(QuickReplyPlugin plugin) {
        com.sankuai.mtnetwork.RetrofitServiceImpl client =
                com.sankuai.mtnetwork.ApiClientCache.getClient(AppContextHolder.getAppContext(), "thh", API_BASE_URL);
        client.postJsonRequest(null, "api/thh/app/merchant/v1/im/quickreply/group/list", null, new HashMap<>()).enqueue(new f_2<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject respBody = response.body();
                try {
                    // Stays null when the total count is 0, so the plugin receives null rather
                    // than an empty list.
                    List<QuickReplyType> quickReplyTypes = null;
                    JsonObject data = respBody.getAsJsonObject("data");
                    // A missing data object or count throws and is caught below, which gives the
                    // same null result as a network failure.
                    if (data.getAsJsonPrimitive("quickReplyCount").getAsInt() != 0) {
                        quickReplyTypes = new Gson().fromJson(data.getAsJsonArray("groupList").toString(),
                                new TypeToken<List<QuickReplyType>>(){}.getType());
                        // Drops groups with no replies. For example, groups with counts 3, 0 and 2
                        // leave a list of two.
                        Iterator<QuickReplyType> iterator = quickReplyTypes.iterator();
                        while (iterator.hasNext()) {
                            QuickReplyType type = iterator.next();
                            if (type.getQuickReplyCount() == 0) {
                                iterator.remove();
                            }
                        }
                    }
                    plugin.setQuickReplyTypes(quickReplyTypes, i());
                } catch (Exception ignored) {
                    // Covers a null body, missing fields and bad JSON alike.
                    plugin.setQuickReplyTypes(null, i());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                plugin.setQuickReplyTypes(null, i());
            }
        });
    }

    /**
     * Reacts only to the report-success action it was registered for, and refreshes the report
     * state for the current session.
     */
    private BroadcastReceiver reportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_key_report_success".equals(intent.getAction())) {
                queryReportInfo(sessionId);
            }
        }
    };

    /**
     * Send-event listener for monitoring. a(n) counts the send and starts the IM_SEND_TIME timer;
     * b(n) and a(n, int) end that timer, tagged success or error, with the message type.
     */
    private com.sankuai.xm.imui.session.c.b imSendListener = new com.sankuai.xm.imui.session.c.b() {
        @Override
        public void b(n message) {

            // May be null for message types other than 1, 3 and 4; the tag then carries a null
            // type name.
            TagValue monitorType = toMonitorType(message);

            ImReportManager.getInstance()
                           .reportResult(ImEvent.IM_SEND_SUCCESS, monitorType);

            Map<String, Object> tags = new HashMap<>();
            tags.put(TagKey.type.name(), monitorType == null ? null : monitorType.name());
            tags.put(TagKey.result.name(), TagValue.success.name());

            ImReportManager.getInstance().endTime(ImEvent.IM_SEND_TIME, tags);
        }

        @Override
        public void a(q message, double recProgress,
                double sendSpeed) {

        }

        @Override
        public boolean a(n message) {
            // Reports the message as sent by the user before the result is known.
            ImReportManager.getInstance().reportSendMsg(Collections.singletonList(message), ImReportManager.MsgTrigger.send);

            ImReportManager.getInstance().reportResult(ImEvent.IM_SEND_MESSAGE, toMonitorType(message));
            // Starts the timer that either the success or the failure callback ends.
            ImReportManager.getInstance().beginTime(ImEvent.IM_SEND_TIME);
            // Returning false leaves the send to continue as normal.
            return false;
        }

        @Override
        public void a(n message,
                int code) {
            // Failure is reported with the error code, and the timer is closed with the error tag
            // so the timing started at send is not left open.
            TagValue monitorType = toMonitorType(message);

            ImReportManager.getInstance()
                           .reportResultWithCode(ImEvent.IM_SEND_FAILURE, monitorType, code);

            Map<String, Object> tags = new HashMap<>();
            tags.put(TagKey.type.name(), monitorType == null ? null : monitorType.name());
            tags.put(TagKey.result.name(), TagValue.error.name());

            ImReportManager.getInstance().endTime(ImEvent.IM_SEND_TIME, tags);

        }

        @Override
        public void b(n message,
                int code) {

        }
    };

    /**
     * Registers under sessionId.g(); onDestroyView removes it with the same key.
     */
    private void registerImListener() {
        com.sankuai.xm.imui.a.d.a().a(sessionId.g(), imSendListener);
    }

    /**
     * Maps message type 1 to text, 4 to image and 3 to video; any other type gives null.
     */
    private TagValue toMonitorType(n im) {
        TagValue monitorType = null;
        switch (im.getMsgType()) {
            case 1: {
                monitorType = TagValue.text;
                break;
            }

            case 4: {
                monitorType = TagValue.image;
                break;
            }

            case 3: {
                monitorType = TagValue.video;
                break;
            }
        }

        return monitorType;
    }
}
