/*
 * Hosts the four bottom tabs (home, message, data center, mine) and their fragments in one
 * container, and starts session-side services when created. onCreate builds each tab with a custom
 * TabItemView and adds all four fragments in a single transaction with only home visible. It then
 * wires one selection listener that shows or hides fragments, logs clicks, broadcasts the selected
 * tab inside the app package and recolors the status bar. Tabs are added in the order of
 * MainTabConfig.TabKeys.tabs, and onNewIntent relies on that order to turn a tab key from the
 * launch URI into a tab index. A receiver updates the message tab's unread mail count, and once
 * the main queue is idle, notification and volume settings are reported.
 */
package com.sankuai.meituan.mtmallbiz.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import com.google.gson.Gson;
import com.meituan.android.uptodate.model.VersionInfo;
import com.sankuai.meituan.mtmallbiz.MainTabConfig;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.account2.PerformanceMonitor;
import com.sankuai.meituan.mtmallbiz.base.BaseActivity;
import com.sankuai.meituan.mtmallbiz.base.TabItemView;
import com.sankuai.meituan.mtmallbiz.im.util.BatteryOptimizationUtil;
import com.sankuai.meituan.mtmallbiz.message.PageNoticeManager;
import com.sankuai.meituan.mtmallbiz.monitor.ImEvent;
import com.sankuai.meituan.mtmallbiz.monitor.ImReportManager;
import com.sankuai.meituan.mtmallbiz.monitor.TagKey;
import com.sankuai.meituan.mtmallbiz.monitor.TagValue;
import com.sankuai.meituan.mtmallbiz.pike.PikeConnectionMonitor;
import com.sankuai.meituan.mtmallbiz.push.ReportPushTokenService;
import com.sankuai.meituan.mtmallbiz.push.channel.PushChannels;
import com.sankuai.meituan.mtmallbiz.utils.ActivityUtils;
import com.sankuai.meituan.mtmallbiz.utils.Analytics;
import com.sankuai.meituan.mtmallbiz.utils.AudioVolumeHelper;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.meituan.mtmallbiz.utils.StatusBarUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * Page id shared by the view and click reports; MV_BID tags the tab view reports and MC_BID
     * the tab click reports.
     */
    public static final String CID = "c_group_mall_b_cj188qbn";
    private static final String MV_BID = "b_group_mall_b_yyznvtmk_mv";
    private static final String MC_BID = "b_group_mall_b_yyznvtmk_mc";
    /**
     * Action of the broadcast that carries the unread mail count in its int extra "data".
     */
    private static final String MTF_ACTION_MAIL_MSG_CHANGED = "mtf_action_mail_msg_changed";
    private MainTabLayout tlTabs;
    private TabItem mHome;
    private TabItem mMessage;
    private TabItem mDataCenter;
    private TabItem mMine;
    private boolean checked;
    private MailCountReceiver mBroadcastReceiver;
    /**
     * Set by newMessageTab during onCreate and handed to MailCountReceiver, so the receiver has to
     * be created after the message tab.
     */
    private MessageTabItemView messageTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PerformanceMonitor.getInstance().startTrace("Main.onCreate-");
        // The Pike client is started before super.onCreate and before any fragment is attached.
        PikeConnectionMonitor.getInstance().startClient(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityUtils.init(this);

        tlTabs = findViewById(R.id.tl_tabs);
        // 隐藏Tab指示器
        tlTabs.setSelectedTabIndicatorColor(android.support.v4.content.ContextCompat.getColor(this,
                R.color.mtmb_color_transparent));
        // One transaction carries all four fragments. Home goes in via replace, which clears
        // whatever fl_content held; the others go in via add followed by hide. After the single
        // commit below, only home is visible.
        FragmentTransaction manager = getSupportFragmentManager()
                .beginTransaction();
        // 首页
        mHome = new TabItem(MainTabConfig.TabKeys.tabs.get(0), HomeFragment.newInstance(), newNormalTab(getString(R.string.main_homepage),
                R.mipmap.icon_home, R.mipmap.icon_home_selected, true));
        // Home's view is the only one created in the selected state, which matches its fragment
        // being the visible one. Tabs are added in TabKeys.tabs order, with index 0 first.
        tlTabs.addTab(mHome.tab);
        // One view report is sent per tab as it is added, with codes 1 to 4; tabReportClick uses
        // the same codes.
        tabReportView(getString(R.string.main_homepage), "1");
        manager.replace(R.id.fl_content, mHome.fragment);
        // 消息
        mMessage = new TabItem(MainTabConfig.TabKeys.tabs.get(1), MessageFragment.newInstance2(), newMessageTab(getString(R.string.main_message)));
        tlTabs.addTab(mMessage.tab);
        tabReportView(getString(R.string.main_message), "2");
        manager.add(R.id.fl_content, mMessage.fragment);
        manager.hide(mMessage.fragment);
        // 数据中心
        mDataCenter = new TabItem(MainTabConfig.TabKeys.tabs.get(2), DataCenterFragment.newInstance(), newNormalTab(getString(
                R.string.main_data_center), R.mipmap.icon_data_center, R.mipmap.icon_data_center_selected, false));
        tlTabs.addTab(mDataCenter.tab);
        tabReportView(getString(R.string.main_data_center), "3");
        manager.add(R.id.fl_content, mDataCenter.fragment);
        manager.hide(mDataCenter.fragment);
        // 我的
        mMine = new TabItem(MainTabConfig.TabKeys.tabs.get(3), MineFragment.newInstance3(), newNormalTab(getString(R.string.main_mine),
                R.mipmap.icon_mine, R.mipmap.icon_mine_selected, false));
        tlTabs.addTab(mMine.tab);
        tabReportView(getString(R.string.main_mine), "4");
        manager.add(R.id.fl_content, mMine.fragment);
        manager.hide(mMine.fragment);

        manager.commit();
        // tab选中监听
        tlTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TabItemView view = (TabItemView) tab.getCustomView();
                // A tab without a custom view is ignored; every tab built in onCreate has one, set
                // by newTab.
                if (null == view) {
                    return;
                }
                view.setSelected(true);

                // TabLayout dispatches unselected for the old tab before selected for the new one.
                // So hideFragment in onTabUnselected and switchFragment here together hide the old
                // fragment and show the new one.
                switchFragment(tab);
                tabReportClick(tab);
                sendBroadcast(tab);
                setStatusBarColor(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TabItemView view = (TabItemView) tab.getCustomView();
                if (null == view) {
                    return;
                }
                view.setSelected(false);

                hideFragment(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                TabItemView view = (TabItemView) tab.getCustomView();
                if (null == view) {
                    return;
                }
                view.setSelected(true);

                // Reselection only shows the current fragment again; no click report, broadcast or
                // status bar change follows.
                switchFragment(tab);
            }
        });
        checkVersion();
        // 上报push token
        ReportPushTokenService.reportPushToken(this);
        com.dianping.huaweipush.a_2.d(this);
        com.dianping.honorpush.a_2.d(this);
        com.dianping.oppopush.b.b();

        PerformanceMonitor.getInstance().startTrace("Main.onCreate+");
        PageNoticeManager.getInstance().refresh();
        // Created after the tabs exist, so it holds the message view. The registration is not
        // exported, so only broadcasts from this app reach it.
        mBroadcastReceiver = new MailCountReceiver(messageTab);
        registerReceiver(mBroadcastReceiver, new IntentFilter(MTF_ACTION_MAIL_MSG_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        // Returning false removes the idle handler after its first run, so the report is sent
        // once, when the main queue first has nothing to do.
        Looper.myQueue().addIdleHandler(() -> {
            reportNotifyInfo();
            return false;
        });
    }
    /**
     * Sends the notification-sound report first. Its tags hold the notification switch as 1 or 0,
     * the channel infos as JSON and sound as 1 when the volume is above 0, and the raw volume is
     * the reported value. Then it sends one channel-switch report per channel info with value 1.0,
     * the voice report, and yes/no counts for whether the volume can be changed and whether
     * battery optimization is ignored. Example: volume 0 with notifications on gives
     * notification=1, sound=0 and value 0.
     */
    private void reportNotifyInfo() {
        Map<String, String> tags = new java.util.HashMap<>();
        List<Map<String, String>> infos= PushChannels.getChannelInfos(com.meituan.android.aurora.g.b());
        int volume = AudioVolumeHelper.getInstance().getVolume();
        tags.put("notification", PushChannels.isNotificationEnabled() ? "1" : "0");
        tags.put("channelInfo", new Gson().toJson(infos));
        tags.put("sound", String.valueOf(volume > 0 ? 1 : 0));
        ImReportManager.getInstance().reportValue(ImEvent.IM_NOTIFICATION_SOUND,tags, volume);
        if (infos.size() > 0) {
            for (Map<String, String> info : infos) {
                ImReportManager.getInstance().reportValue(ImEvent.IM_NOTIFICATION_CHANNEL_SWITCH, info, 1.0F);
            }
        }

        ImReportManager.getInstance().reportVoice();

        ImReportManager.getInstance().reportCountTagged(ImEvent.IM_CAN_CHANGE_NOTIFICATION_VICE, TagKey.type,
                AudioVolumeHelper.getInstance().canChangeVolume(this) ? TagValue.yes : TagValue.no);
        ImReportManager.getInstance().reportCountTagged(ImEvent.IM_IS_IN_BATTERY_WHITE_LIST, TagKey.type,
                BatteryOptimizationUtil.isBatteryOptimizationIgnored(this) ? TagValue.yes : TagValue.no);
    }

    @Override
    public void onBackPressed() {
        try {
            // Moving the task to the back keeps this activity and its fragments alive instead of
            // finishing it; any failure is only logged.
            moveTaskToBack(true);
        } catch (Throwable t) {
            Logger.info(TAG, "onBackPressed: ", t);
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that arrives before onCreate registered the receiver.
        if (null != mBroadcastReceiver) {
            unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, "onNewIntent");
        String tabName = parseTabName(intent);
        // Only a non-empty tab query parameter leads to a tab switch.
        if (!TextUtils.isEmpty(tabName)) {
            Logger.info(TAG, "onNewIntent: tabName = " + tabName);
            // 越界保护
            int index = MainTabConfig.TabKeys.tabs.indexOf(tabName);
            // indexOf gives -1 for an unknown key, and the check rejects it. A key equal to
            // TabKeys.tabs.get(2) gives 2 and selects the data center tab, which fires
            // onTabSelected, or onTabReselected if that tab is already current.
            if (index >= 0 && index < tlTabs.getTabCount()) {
                Logger.info(TAG, "onNewIntent select: tabName = " + tabName);
                tlTabs.getTabAt(index).select();
            }
        }
    }

    // 解析tab名称，外部要求跳转到指定的tab
    private String parseTabName(Intent intent) {
        String tabName = null;
        Uri uri = intent.getData();
        if (null != uri) {
            Logger.info(TAG, "parseTabName: uri = " + uri.toString());
            // For a URI ending in ?tab=X the result is X; an intent without data, or a missing or
            // empty parameter, yields null.
            String sTmp = uri.getQueryParameter("tab");
            if(!TextUtils.isEmpty(sTmp)) {
                tabName = sTmp;
            }
        }
        return tabName;
    }

    private TabLayout.Tab newNormalTab(String title, int icon, int selectedIcon, boolean selected) {
        return newTab(new NormalTabItemView(this), title, icon, selectedIcon, selected);
    }

    private TabLayout.Tab newMessageTab(String title) {
        messageTab = new MessageTabItemView(this);
        return newTab(messageTab, title, R.mipmap.icon_message, R.mipmap.icon_message_selected, false);
    }

    static class MailCountReceiver extends BroadcastReceiver {

        /**
         * A weak reference, so a pending broadcast never keeps the tab view alive; once the view
         * is gone, the count is dropped.
         */
        WeakReference<MessageTabItemView> messageTabRef;
        public MailCountReceiver(MessageTabItemView messageTab) {
            this.messageTabRef = new WeakReference<>(messageTab);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MTF_ACTION_MAIL_MSG_CHANGED.equals(intent.getAction())) {
                // A missing extra counts as 0.
                int count = intent.getIntExtra("data", 0);
                if (null != messageTabRef && null != messageTabRef.get()) {
                    messageTabRef.get().setUnReadMailCount(count);
                }
            }
        }
    }

    /**
     * Fills the custom view with the title, the normal and selected icons and the unselected
     * (666666) and selected (222222) text colors. It then sets the view's initial selection and
     * makes the tab's own background transparent.
     */
    private TabLayout.Tab newTab(TabItemView view, String title, int icon, int selectedIcon, boolean selected) {
        view.setTabText(title);
        view.setIconResIds(icon, selectedIcon);
        view.setTextColorResIds(R.color.mtmb_color_666666, R.color.mtmb_color_222222);
        view.setSelected(selected);
        TabLayout.Tab tab = tlTabs.newTab().setCustomView(view);
        ((android.view.View) tab.view).setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.mtmb_color_transparent));
        return tab;
    }

    /**
     * Only shows the given tab's fragment; hiding the previous one is left to hideFragment via
     * onTabUnselected. A tab that matches none of the four commits an empty transaction.
     */
    private void switchFragment(TabLayout.Tab tab) {
        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        if (mHome.isTab(tab)) {
            manager.show(mHome.fragment);
        } else if (mMessage.isTab(tab)) {
            manager.show(mMessage.fragment);
        } else if (mDataCenter.isTab(tab)) {
            manager.show(mDataCenter.fragment);
        } else if (mMine.isTab(tab)) {
            manager.show(mMine.fragment);
        }
        manager.commit();
    }

    private void hideFragment(TabLayout.Tab tab) {
        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        if (mHome.isTab(tab)) {
            manager.hide(mHome.fragment);
        } else if (mMessage.isTab(tab)) {
            manager.hide(mMessage.fragment);
        } else if (mDataCenter.isTab(tab)) {
            manager.hide(mDataCenter.fragment);
        } else if (mMine.isTab(tab)) {
            manager.hide(mMine.fragment);
        }
        manager.commit();
    }

    private void tabReportView(String btnName, String btnCode) {
        Map<String, Object> values = new HashMap<>();
        values.put("poi_id", MerchantInfoManager.getInstance().getMerchantId());
        values.put("btn_name", btnName);
        values.put("btn_code", btnCode);
        Analytics.logModuleView(this, CID, MV_BID, values);
    }

    private void tabReportClick(TabLayout.Tab tab) {
        Map<String, Object> values = new HashMap<>();
        values.put("poi_id", MerchantInfoManager.getInstance().getMerchantId());
        if (mHome.isTab(tab)) {
            values.put("btn_name", getString(R.string.main_homepage));
            values.put("btn_code", "1");
        } else if (mMessage.isTab(tab)) {
            values.put("btn_name", getString(R.string.main_message));
            values.put("btn_code", "2");
        } else if (mDataCenter.isTab(tab)) {
            values.put("btn_name", getString(R.string.main_data_center));
            values.put("btn_code", "3");
        } else if (mMine.isTab(tab)) {
            values.put("btn_name", getString(R.string.main_mine));
            values.put("btn_code", "4");
        }
        Analytics.logModuleClick(this, CID, MC_BID, values);
    }

    /**
     * The broadcast is limited to this app's package. A tab that matches none of the four is sent
     * without an action.
     */
    private void sendBroadcast(TabLayout.Tab tab) {
        Intent intent = new Intent();
        if (mHome.isTab(tab)) {
            intent.setAction("home_tab_selected");
        } else if (mMessage.isTab(tab)) {
            intent.setAction("message_tab_selected");
        } else if (mDataCenter.isTab(tab)) {
            intent.setAction("datacenter_tab_selected");
        } else if (mMine.isTab(tab)) {
            intent.setAction("mine_tab_selected");
        }
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The home tab gets the mtmb_color_FFCA00 status bar, and every other tab gets
     * mtmb_color_FFFFFF.
     */
    private void setStatusBarColor(TabLayout.Tab tab) {
        Window window = getWindow();
        if (null == window) {
            return;
        }
        StatusBarUtils.setStatusBarColor(window, android.support.v4.content.ContextCompat.getColor(this,
                mHome.isTab(tab) ? R.color.mtmb_color_FFCA00 : R.color.mtmb_color_FFFFFF));
    }

    @Override
    protected void onResume() {
        // The two traces are taken just before and just after super.onResume, bracketing the base
        // class's work.
        PerformanceMonitor.getInstance().startTrace("Main.onResume-");
        super.onResume();
        PerformanceMonitor.getInstance().startTrace("Main.onResume+");
    }

    /**
     * 窗口获得焦点时上报启动阶段耗时
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only gaining focus is handled. The branch depends on two things: a non-null trace result
        // and debug mode.
        if (hasFocus) {
            com.meituan.metrics.b_2 metrics = PerformanceMonitor.getInstance().startTrace("Main.window_focus");
            if (null != metrics && PerformanceMonitor.getInstance().isDebug()) {
                Logger.info(TAG, "metrics.reportLaunchSteps");
                metrics.f();
            } else {
                com.meituan.metrics.b_2.a().g();
            }
        }
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {
        // The second callback override has an empty body, so nothing is done on that path.
        com.meituan.android.upgrade.e.a().a(false, false, new com.meituan.android.upgrade.a_2() {
            @Override
            public void a(VersionInfo versionInfo, boolean isShowNonWifiToast) {
                com.meituan.android.upgrade.e.a().a(versionInfo, false);
            }

            @Override
            public void a(com.meituan.android.upgrade.d exception) {

            }
        });
    }
}
