/*
 * Runs the chat screen for one customer session on top of IMBaseChatFragment. onCreateView binds
 * the current session and registers a broadcast receiver and a send listener. It then loads the
 * customer's name and logo, first from the JSON extension on the session's last message and
 * otherwise from a user-info lookup. It also queries the report status, whose answer drives a
 * notification banner, the title-bar more button and a connection tip. The a(uiMessage) override
 * writes that same extension onto messages, quick-reply groups load during input setup and on
 * resume, and onDestroyView undoes what onCreateView registered.
 */
package com.sankuai.meituan.mtmallbiz.im.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.bean.MerchatInfoData;
import com.sankuai.meituan.mtmallbiz.im.adapter.MtmallEventMsgAdapter;
import com.sankuai.meituan.mtmallbiz.im.bean.CustomerExtension;
import com.sankuai.meituan.mtmallbiz.im.bean.QuickReplyType;
import com.sankuai.meituan.mtmallbiz.im.bean.ReportInfo;
import com.sankuai.meituan.mtmallbiz.im.manager.ImChatManager;
import com.sankuai.meituan.mtmallbiz.im.manager.ImSessionManager;
import com.sankuai.meituan.mtmallbiz.im.message.MTMBizGeneralMsgAdapter;
import com.sankuai.meituan.mtmallbiz.monitor.ImReportManager;
import com.sankuai.meituan.mtmallbiz.monitor.ReportKey;
import com.sankuai.meituan.mtmallbiz.monitor.ReportTag;
import com.sankuai.meituan.mtmallbiz.monitor.ReportTagValue;
import com.sankuai.meituan.mtmallbiz.net.BaseResult;
import com.sankuai.meituan.mtmallbiz.singleton.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.singleton.ShopInfoHolder;
import com.sankuai.meituan.mtmallbiz.utils.LogUtil;
import com.sankuai.meituan.mtmallbiz.utils.TipUtil;
import com.sankuai.meituan.mtmallbiz.utils.TrackUtil;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.m;
import com.sankuai.xm.im.message.bean.n;
import com.sankuai.xm.im.message.bean.q;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.c;
import com.sankuai.xm.imui.common.adapter.IBannerAdapter;
import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.panel.plugin.InputEditorPlugin;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.common.view.titlebar.TitleBarAdapter;
import com.sankuai.xm.imui.listener.d;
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

public class IMCoustomerChatFragment extends IMBaseChatFragment {

  /**
   * Set from a message extension or the user-info lookup, and copied into every extension written
   * by a(uiMessage); an empty value triggers loadCustomerInfo.
   */
  private String customerName;
  /**
   * Unlike customerName, the user-info lookup fills this only while it is still empty, so a logo
   * taken from a message extension wins.
   */
  private String customerLogoUrl;
  /**
   * Holds at most one popup; showMoreMenu and dismissMoreMenu null it after dismissing so a stale
   * window is never reused.
   */
  private PopupWindow moreMenuPopup = null;
  /**
   * Assigned in onCreateView before anything else reads it; every server query and listener
   * registration uses it.
   */
  private SessionId sessionId;
  /**
   * Both stay null until the banner adapter's onCreateView inflates them, so showNotification must
   * not run earlier.
   */
  private TextView notificationText;
  private View notificationView;

  /**
   * Kept as a field because the report query and the user-info callbacks change it after a() has
   * returned it.
   */
  private DefaultTitleBarAdapter titleBarAdapter = new DefaultTitleBarAdapter();

  /**
   * Refreshes the report status when another screen broadcasts a successful report, so the banner
   * and more button follow the new state without reopening the chat.
   */
  private BroadcastReceiver reportSuccessReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("action_key_report_success".equals(action)) {
        queryReportInfo(sessionId);
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // sessionId is read before the bind, the receiver, loadLastMessage and the listener
    // registration, because each of them depends on it.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    sessionId = c.a().f();
    ImChatManager.getInstance().bindSession(getActivity(), sessionId);
    SessionParams.a(getContext()).a(false);
    getContext().registerReceiver(reportSuccessReceiver, new IntentFilter("action_key_report_success"));
    loadLastMessage();
    registerMessageListener();
    return view;
  }

  @Override
  public void onDestroyView() {
    if (reportSuccessReceiver != null) {
      getContext().unregisterReceiver(reportSuccessReceiver);
    }
    // Passes the same session key and listener instance as registerMessageListener, so the pair
    // given here matches the pair given at setup.
    d.a().b(sessionId.g(), messageSendListener);
    ImChatManager.getInstance().unbindSession();
    super.onDestroyView();

  }

  private void registerMessageListener() {
    d.a().a(sessionId.g(), messageSendListener);
  }

  /**
   * Brackets each send with a timer: the first a(n) starts IM_SEND_TIME, and either b(n) or a(n,
   * int) ends it tagged success or error along with the message type.
   */
  private com.sankuai.xm.imui.session.listener.b messageSendListener = new com.sankuai.xm.imui.session.listener.b() {
    @Override
    public boolean a(n message) {
      ImReportManager.getInstance().reportMessages(Collections.singletonList(message), ImReportManager.ReportMsgType.send);
      ImReportManager.getInstance().reportValue(ReportKey.IM_SEND_MESSAGE, toReportTagValue(message));
      ImReportManager.getInstance().beginTime(ReportKey.IM_SEND_TIME);
      // Returning false leaves the send to go ahead after the counts are reported.
      return false;
    }

    @Override
    public void a(q message, double percent, double speed) {

    }

    @Override
    public void b(n message) {
      ReportTagValue typeValue = toReportTagValue(message);
      ImReportManager.getInstance().reportValue(ReportKey.IM_SEND_SUCCESS, typeValue);
      Map<ReportTag, ReportTagValue> params = new HashMap<>();
      params.put(ReportTag.type, typeValue);
      params.put(ReportTag.result, ReportTagValue.success);
      ImReportManager.getInstance().endTime(ReportKey.IM_SEND_TIME, params);
    }

    @Override
    public void a(n message, int error) {
      ImReportManager.getInstance().reportValueWithError(ReportKey.IM_SEND_FAILURE, toReportTagValue(message), error);
      Map<ReportTag, ReportTagValue> params = new HashMap<>();
      params.put(ReportTag.type, toReportTagValue(message));
      params.put(ReportTag.result, ReportTagValue.error);
      ImReportManager.getInstance().endTime(ReportKey.IM_SEND_TIME, params);
    }

    @Override
    public void b(n message, int error) {

    }
  };

  /**
   * Maps only message types 1, 4 and 3 to text, image and video; any other type yields null, which
   * is then passed on to the report calls as the tag value.
   */
  private ReportTagValue toReportTagValue(n message) {
    ReportTagValue typeValue = null;
    switch (message.getMsgType()) {
      case 1:
        typeValue = ReportTagValue.text;
        break;
      case 4:
        typeValue = ReportTagValue.image;
        break;
      case 3:
        typeValue = ReportTagValue.video;
        break;
    }
    return typeValue;
  }

  @Override
  public TitleBarAdapter a() {
    titleBarAdapter.a((CharSequence) "顾客");
    titleBarAdapter.k(R.mipmap.ic_more);
    titleBarAdapter.f(v -> showMoreMenu(v));
    return titleBarAdapter;
  }

  @Override
  public IBannerAdapter b() {
    // The banner is an overlay that starts hidden; only showNotification makes it visible.
    return new IBannerAdapter() {
      @Override public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        notificationView = inflater.inflate(R.layout.view_im_notification, null);
        notificationView.setVisibility(View.GONE);
        View notificationLayout = notificationView.findViewById(R.id.rl_notification);
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        // Spans the full screen width with a 36dp height; at density 3.0 that is 36 × 3 + 0.5 =
        // 108.5, truncated to 108 px.
        notificationLayout.setLayoutParams(new ViewGroup.LayoutParams(width, dpToPx(36)));
        notificationText = (TextView) notificationView.findViewById(R.id.tv_content);
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_im_tips);
        drawable.setBounds(0, 0, dpToPx(13), dpToPx(13));
        notificationText.setCompoundDrawables(drawable, null, null, null);
        return notificationView;
      }

      @Override public boolean isOverlay() {
        return true;
      }

      @Override public void onDestroy() {

      }
    };
  }

  /**
   * An empty or null content hides the banner, and any other text shows it with that text.
   */
  public void showNotification(String content) {
    if (TextUtils.isEmpty(content)) {
      notificationView.setVisibility(View.GONE);
    } else {
      notificationView.setVisibility(View.VISIBLE);
      notificationText.setText(content);
    }
  }


  private void showMoreMenu(View anchor) {
    if (anchor == null) {
      return;
    }

    // Dismissing any open popup first means repeated taps rebuild one fresh menu instead of
    // stacking windows.
    if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
      moreMenuPopup.dismiss();
      moreMenuPopup = null;
    }

    View contentView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popwindow_im_laout, null);
    // This first measure lets the content size be read before the PopupWindow gives the view its
    // own specs below.
    contentView.measure(0, 0);

    TextView tvReport = (TextView) contentView.findViewById(R.id.tv_report);
    Drawable drawable = getResources().getDrawable(R.mipmap.ic_report);
    drawable.setBounds(0, 0, dpToPx(15), dpToPx(15));
    tvReport.setCompoundDrawables(drawable, null, null, null);

    moreMenuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    View virtualContentView = moreMenuPopup.getContentView();
    virtualContentView.measure(toMeasureSpec(moreMenuPopup.getWidth()), toMeasureSpec(moreMenuPopup.getHeight()));
    // The whole content view is the click target, so a tap anywhere in the menu opens the report
    // page for this customer's uid and closes the menu.
    virtualContentView.setOnClickListener(v -> {
      //举报
      com.sankuai.waimai.router.a_2.a(getContext(),
          "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf?mtf_page=im_report" + "&receiverUid=" + sessionId.b());
      dismissMoreMenu();
    });

    moreMenuPopup.setTouchable(true);
    moreMenuPopup.setFocusable(true);
    moreMenuPopup.setOutsideTouchable(true);
    moreMenuPopup.setOnDismissListener(() -> {
    });
    // Right-aligns the menu under the anchor with a 10 px inset: a 200 px menu under a 48 px
    // anchor gives x = -200 + 48 - 10 = -162, so the menu's right edge lands 10 px left of the
    // anchor's right edge.
    int x = -moreMenuPopup.getContentView().getMeasuredWidth() + anchor.getWidth() - 10;

    PopupWindowCompat.showAsDropDown(moreMenuPopup, anchor, x, 0, Gravity.START);
  }

  /**
   * WRAP_CONTENT becomes UNSPECIFIED so the view picks its own size, and any concrete length
   * becomes EXACTLY; for example, 300 yields an EXACTLY 300 spec.
   */
  private static int toMeasureSpec(int length) {
    int mode = (length == ViewGroup.LayoutParams.WRAP_CONTENT) ? View.MeasureSpec.UNSPECIFIED
        : View.MeasureSpec.EXACTLY;
    int size = View.MeasureSpec.getSize(length);
    return View.MeasureSpec.makeMeasureSpec(size, mode);
  }

  public void dismissMoreMenu() {

    if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
      moreMenuPopup.dismiss();
      moreMenuPopup = null;
    }
  }

  private int dpToPx(int dp) {
    float density = getContext().getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds to the nearest pixel: 13dp at density 2.75 is 35.75 +
    // 0.5 = 36.25, which gives 36.
    return (int) (density * dp + 0.5f);
  }

  @Override public ISendPanelAdapter d() {
    return new CoustomerSendPanelAdapter();
  }

  /**
   * Everything runs only while an activity is attached, because the hint, background and cursor
   * resources are loaded through it.
   */
  @Override protected void e() {
    super.e();
    if (getActivity() != null) {
      InputEditorPlugin editor = this.a(InputEditorPlugin.class);
      editor.getEditText().setHint(getResources().getString(R.string.im_edit_text_hint));//设置输入提醒文本
      editor.getEditText().setBackground(getResources().getDrawable(R.drawable.bg_im_input));
      setCursorDrawable(editor.getEditText(), getActivity().getDrawable(R.drawable.edit_text_cursor_drawable));

      QuickReplyPlugin quickReplyPlugin = a(QuickReplyPlugin.class);
      loadQuickReplyGroups(quickReplyPlugin);
    }
  }

  /**
   * Quick replies are fetched again only when the plugin is present and reports that it needs a
   * refresh, which avoids a request on every resume.
   */
  @Override public void onResume() {
    reportPageView(this);
    QuickReplyPlugin quickReplyPlugin = a(QuickReplyPlugin.class);
    if (quickReplyPlugin != null && quickReplyPlugin.shouldRefresh()) {
      loadQuickReplyGroups(quickReplyPlugin);
    }
    super.onResume();
  }

  public void reportPageView(Fragment fragment) {
    Map<String, Object> map = new HashMap<>();
    map.put("poi_id", ShopInfoHolder.getInstance().getPoiId());
    TrackUtil.trackPage(fragment, "c_group_mall_b_rjr5kuxi", map);
  }

  @Override public IMsgViewAdapter f() {
    return new MsgViewAdapter() {
      @Override public ICommonAdapter getCommonAdapter() {
        return new CommonAdapter() {
          @Override
          public int getNickNameVisibility(com.sankuai.xm.imui.session.entity.b uiMessage) {
            return View.GONE;
          }

          @Override
          public boolean onTextLinkClick(View view, String url) {
            boolean isClick = false;
            // Reports the click as handled only when a() is available and the url is non-empty;
            // otherwise false is returned and nothing is opened.
            if (a() != null && !TextUtils.isEmpty(url)) {
              com.sankuai.waimai.router.common.b router = new com.sankuai.waimai.router.common.b(a(),
                  "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/externalWeb");
              router.a("url", url);
              router.g();
              isClick = true;
            }
            return isClick;
          }

          @Override public int getLinkColor(com.sankuai.xm.imui.session.entity.b uiMessage) {
            return Color.parseColor("#FF8000");
          }

          @Override public int getBackgroundResource(com.sankuai.xm.imui.session.entity.b uiMessage) {
            int msgViewType = MsgViewType.a(uiMessage.a());
            // For view type 16, types listed in NO_BACKGROUND_TYPES get no background (0); a g()
            // of 1 or 2 picks the left or right bubble; any other g() falls through to the
            // default.
            if (msgViewType == 16) {
              int msgType = ((m) uiMessage.a()).b();
              if (MTMBizGeneralMsgAdapter.NO_BACKGROUND_TYPES.contains(msgType)) {
                return 0;
              }
              if (uiMessage.g() == 1) { //对手消息
                return R.drawable.mtm_im_chat_bg_left;
              } else if (uiMessage.g() == 2) { //己方消息
                return R.drawable.mtm_im_chat_bg_right;
              }
            }

            return super.getBackgroundResource(uiMessage);
          }
        };
      }

      // Type 16 and type 11 get the app's own adapters, and every other type keeps the base
      // adapter.
      @Override public IExtraAdapter getExtraAdapter(int msgViewType) {
        if (msgViewType == 16) {
          return new MTMBizGeneralMsgAdapter();
        }

        if (msgViewType == 11) {
          return new MtmallEventMsgAdapter();
        }

        return super.getExtraAdapter(msgViewType);
      }
    };
  }


  /**
   * The fields written here are the same ones applyCustomerExtension reads back from the last
   * message. Shop fields fall back to empty strings when no shop info is held. Returning false
   * leaves the message to carry on past this hook.
   */
  @Override public boolean a(com.sankuai.xm.imui.session.entity.b uiMessage) {
    if (uiMessage != null) {
      CustomerExtension extension = new CustomerExtension();
      extension.c_name = customerName;
      extension.c_logo_url = customerLogoUrl;

      MerchatInfoData.ShopInfoVO mShopInfoVO = ImSessionManager.getInstance().getShopInfo();
      extension.poi_logo_url = mShopInfoVO != null ? mShopInfoVO.logo : "";
      extension.poi_name = mShopInfoVO != null ? mShopInfoVO.name : "";
      uiMessage.a().setExtension(new Gson().toJson(extension));
    }
    return false;
  }

  /******* 初始化 **********/

  private void loadLastMessage() {
    // A missing session entry or last message sends the screen straight to loadCustomerInfo;
    // otherwise the extension is applied through mainHandler.
    IMClient.a().a(sessionId, new IMClient.g<com.sankuai.xm.im.session.entry.a>() {
      @Override
      public void a(com.sankuai.xm.im.session.entry.a sessionEntry) {
        if (sessionEntry == null || sessionEntry.a() == null) {
          LogUtil.log("IMCoustomerChatFragment", "initLastIMMessage getSession is null");
          loadCustomerInfo();
        } else {
          n lastMessage = sessionEntry.a();
          if (lastMessage != null) {
            mainHandler.post(() -> applyCustomerExtension(lastMessage));
          } else {
            loadCustomerInfo();
          }
        }
      }
    });
    // Runs right away rather than waiting for the session lookup, so both requests are in flight
    // together.
    queryReportInfo(sessionId);


  }


  /**
   * Sends the logged-in uid as sender and the session's uid as receiver; the same query runs again
   * whenever reportSuccessReceiver fires.
   */
  private void queryReportInfo(SessionId sessionId) {
    com.sankuai.mtnetwork.d thhServiceCreator = com.sankuai.mtnetwork.e.a(AppContextHolder.getContext(), "thh", "https://mall-api.example");
    Map<String, Object> requestParams = new HashMap<>();
    requestParams.put("senderUid", IMClient.a().o());
    requestParams.put("receiverUid", sessionId.b());

    Call<JsonObject> call = thhServiceCreator.postJsonRequest(null, "/api/thh/app/merchant/v1/im/report/query", requestParams, requestParams);
    call.enqueue(new Callback<JsonObject>() {
      @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        LogUtil.log("IMCoustomerChatFragment", "onResponse: " + response);
        if (response != null) {
          JsonObject responseBody = response.body();
          LogUtil.log("IMCoustomerChatFragment", "onResponse body: " + responseBody);

          if (responseBody != null) {
            try {
              Gson gson = new Gson();
              BaseResult<ReportInfo> reportInfoT = gson.fromJson(responseBody.toString(), new TypeToken<BaseResult<ReportInfo>>() {
              }.getType());
              if (reportInfoT != null && reportInfoT.isSuccess()) {
                ReportInfo reportInfo = (ReportInfo) reportInfoT.data;
                // The checks are ordered: a notification wins over showing the report option,
                // which wins over hiding the more button. The connection tip is checked on its own
                // after them.
                if (reportInfo.showNofitication()) {
                  showNotification(reportInfo.getForbidPrompt());
                  titleBarAdapter.l();
                } else if (reportInfo.showReport()) {
                  titleBarAdapter.k();
                } else if (reportInfo.hideMore()) {
                  titleBarAdapter.l();
                }

                if (reportInfo.showConnectionTips()) {
                  TipUtil.showTip(reportInfo.connectionInfo.getTipText(), Gravity.CENTER, true);
                }
              }
            } catch (Exception e) {
              LogUtil.log("IMCoustomerChatFragment", "initReportInfo onResponse Exception:" + e.getMessage(), e);
            }
          }
        }
      }

      @Override public void onFailure(Call<JsonObject> call, Throwable t) {
        LogUtil.log("IMCoustomerChatFragment", "initReportInfo onFailure Exception:" + t.getMessage(), t);
      }
    });

  }


  // 查询用户信息
  private void loadCustomerInfo() {
    // Takes no action without a session. On failure only a sender-error count is reported, and the
    // title keeps its default.
    if (sessionId != null) {
      com.sankuai.xm.ui.a.a().a((short) -1, sessionId.b(), 1, new com.sankuai.xm.im.a() {
        @Override
        public void onSuccess(Object o) {
          handleUiInfo((com.sankuai.xm.ui.entity.b) o);
        }

        @Override
        public void onFailure(int i, String s) {
          ImReportManager.getInstance().reportCountDirect(ReportKey.IM_SENDER_ERROR, ReportTag.type,
              ReportTagValue.im_session_page);
        }

        public void handleUiInfo(com.sankuai.xm.ui.entity.b uiInfo) {
          LogUtil.log("IMCoustomerChatFragment", "uiInfo:" + uiInfo);
          if (uiInfo != null) {
            // The name is always replaced, but the logo is filled only if nothing set it before.
            customerName = uiInfo.c;
            if (TextUtils.isEmpty(customerLogoUrl)) {
              customerLogoUrl = uiInfo.a;
            }
            mainHandler.post(() -> titleBarAdapter.a((CharSequence) customerName));
          }
        }
      });
    }
  }

  /**
   * Sets the name and logo from the message's JSON extension; unparseable JSON is logged and
   * leaves both fields as they were. An empty name, for example c_name "", falls back to
   * loadCustomerInfo.
   */
  private void applyCustomerExtension(n message) {
    Gson gson = new Gson();
    CustomerExtension extension = null;
    try {
      extension = gson.fromJson(message.getExtension(), CustomerExtension.class);
    } catch (JsonSyntaxException e) {
      LogUtil.log("IMCoustomerChatFragment", "applyCustomerExtension parse Exception:" + e.getMessage(), e);
    }
    if (extension != null) {
      customerLogoUrl = extension.c_logo_url;
      customerName = extension.c_name;
    }
    if (TextUtils.isEmpty(customerName)) {
      loadCustomerInfo();
    } else {
      titleBarAdapter.a((CharSequence) customerName);
    }
  }

  // 通过反射设置输入框光标样式
  private void setCursorDrawable(EditText view, Drawable drawable) {
    // On SDK 29 and later this calls setTextCursorDrawable with the given drawable. Earlier
    // versions instead write the edit_text_cursor_drawable resource id into TextView's private
    // mCursorDrawableRes. Any reflection error is caught silently, so the default cursor stays.
    try {
      if (Build.VERSION.SDK_INT >= 29) {
        TextView.class.getMethod("setTextCursorDrawable", Drawable.class).invoke(view, drawable);
      } else {
        Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
        field.setAccessible(true);
        field.setInt(view, R.drawable.edit_text_cursor_drawable);
      }
    } catch (Exception e) {
    }
  }

  /******* 快捷回复 *********/

  private void loadQuickReplyGroups(QuickReplyPlugin plugin) {
    com.sankuai.mtnetwork.d thhServiceCreator = com.sankuai.mtnetwork.e.a(AppContextHolder.getContext(), "thh", "https://mall-api.example");
    Call<JsonObject> call = thhServiceCreator.postJsonRequest(null, "api/thh/app/merchant/v1/im/quickreply/group/list", null, new HashMap<>());
    call.enqueue(new Callback<JsonObject>() {
      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        JsonObject jsonObject = response.body();
        try {
          JsonObject data = jsonObject.getAsJsonObject("data");
          int quickReplyCount = data.getAsJsonPrimitive("quickReplyCount").getAsInt();
          // A total count of zero, a request failure or any parse error all pass a null list to
          // the plugin, so it is updated in every outcome.
          if (quickReplyCount == 0) {
            plugin.setQuickReplyGroups(null, j());
          } else {
            JsonArray groups = data.getAsJsonArray("groupList");
            Gson gson = new Gson();
            List<QuickReplyType> list = gson.fromJson(groups.toString(), new TypeToken<List<QuickReplyType>>() {
            }.getType());

            // Drops empty groups before they reach the plugin; groups counting 3, 0 and 5 leave
            // two groups.
            Iterator<QuickReplyType> iterator = list.iterator();
            while (iterator.hasNext()) {
              QuickReplyType type = iterator.next();
              if (type.getQuickReplyCount() == 0) {
                iterator.remove();
              }
            }
            plugin.setQuickReplyGroups(list, j());
          }
        } catch (Exception e) {
          plugin.setQuickReplyGroups(null, j());
        }
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
        plugin.setQuickReplyGroups(null, j());
      }
    });
  }


}
