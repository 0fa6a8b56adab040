/*
 * Shows the signed-in account's login history as a paged, pull-to-refresh list grouped under day
 * headers. onRefresh and loadMore reset or advance the paging state and ask DeviceLogPresenter for
 * a page. The presenter answers through onLogLoaded or onLogError, which append into the shared
 * logs list, move the timestamp cursor and switch load-more on or off. markShowDate flags the
 * first row of each new day and carries the last seen day across pages, and the inner adapter
 * reads logs by position to draw rows and headers. Load-more stays off until a non-empty page
 * arrives.
 */
package com.meituan.epassport.manage.device.view;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.error.ApiError;
import com.meituan.epassport.base.error.ErrorHandler;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.widgets.loadrefreshlayout.EpassportRecyclerRefreshLayout;
import com.meituan.epassport.base.widgets.loadrefreshlayout.LoadListener;
import com.meituan.epassport.base.widgets.loadrefreshlayout.LoadRefreshAdapter;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.device.contract.DeviceLogView;
import com.meituan.epassport.manage.device.model.DeviceLogInfo;
import com.meituan.epassport.manage.device.presenter.DeviceLogPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DeviceLogFragment extends EPassportBaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadListener, DeviceLogView {
    /**
     * Number of entries requested per page; a page shorter than this is treated as the last one.
     */
    private static int pageSize = 20;
    private DeviceLogPresenter presenter;
    private EpassportRecyclerRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DeviceLogAdapter adapter;
    /**
     * Backing list for the adapter, which learns its size only through setDataCount and reads rows
     * by position; it is cleared when a first page arrives or comes back empty.
     */
    private List<DeviceLogInfo.loginLogInfo> logs = new ArrayList<>();
    /**
     * Paging cursor: the login timestamp of the last row received, sent with the next request; 0
     * asks for the newest entries.
     */
    private long lastLoginTimestamp = 0L;
    /**
     * Only compared with 0, to tell a first-page response from a load-more response; its exact
     * value above 0 is not otherwise used.
     */
    private int pageIndex = 0;
    /**
     * Day string of the last row that got a header, kept across pages so a day split over two
     * pages gets only one header; onRefresh resets it to empty.
     */
    private String lastLoginDay = "";
    /**
     * Optional banner text; when it is empty or missing the banner is hidden.
     */
    private String tips;

    public static DeviceLogFragment newInstance() {
        return new DeviceLogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DeviceLogPresenter(this);
        // Requires the fragment to be attached; the text comes from the intent that started the
        // hosting activity, not from fragment arguments.
        tips = getActivity().getIntent().getStringExtra("device_log_tips");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_device_log, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleActionBar actionBar = view.findViewById(R.id.action_bar);// SimpleActionBar
        actionBar.init();
        TextView tipsText = view.findViewById(R.id.device_log_tips);
        if (TextUtils.isEmpty(tips)) {
            tipsText.setVisibility(View.GONE);
        } else {
            tipsText.setText(tips);
            tipsText.setVisibility(View.VISIBLE);
        }
        refreshLayout = view.findViewById(R.id.device_swipe_refresh);// EpassportRecyclerRefreshLayout
        recyclerView = view.findViewById(R.id.device_recyclerview);// RecyclerView
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // 设置适配器
        adapter = new DeviceLogAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // 数据加载
        refreshFirstPage();
        disableLoadMore();
    }

    private void disableLoadMore() {
        refreshLayout.setLoadEnable(false);
    }

    // 第一次刷新
    private void refreshFirstPage() {
        onRefresh();
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ties the presenter's lifecycle to the fragment: it is started on every resume and torn
        // down on destroy.
        presenter.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes the hidden flag straight through, so true means the fragment has just been
        // hidden.
        presenter.onUserVisibleChanged(hidden);
    }

    @Override
    public void onRefresh() {
        // Refresh restarts paging: cursor, page counter and day grouping are all cleared, so the
        // first page replaces the list and gets fresh headers.
        pageIndex = 0;
        lastLoginDay = "";
        lastLoginTimestamp = 0L;
        presenter.fetchLoginLog(EPassportSdkManager.getToken(), lastLoginTimestamp, pageSize);
    }

    @Override
    public void loadMore() {
        // Continues after the last row received, using the cursor stored by onLogLoaded.
        pageIndex += 1;
        refreshLayout.setLoadEnable(true);
        presenter.fetchLoginLog(EPassportSdkManager.getToken(), lastLoginTimestamp, pageSize);
    }

    private class DeviceLogAdapter extends LoadRefreshAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
            return new LogViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.epassport_device_log_item, parent,false));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            LogViewHolder logViewHolder = (LogViewHolder) holder;

            DeviceLogInfo.loginLogInfo log = logs.get(position);
            // Falls back to a fixed label when the model is empty or null.
            logViewHolder.deviceNameView.setText(TextUtils.isEmpty(log.getDeviceModel()) ? "未知设备": log.getDeviceModel());
            logViewHolder.loginTypeView.setText(log.getLoginType());
            logViewHolder.loginTimeView.setText(log.getLastLoginTime());
            // Type 1 gets the phone icon; every other value, including unknown ones, gets the
            // other device icon.
            if (log.getDeviceType() == 1) {
                logViewHolder.deviceIconView.setBackgroundResource(R.drawable.epassport_device_phone);
            } else {
                logViewHolder.deviceIconView.setBackgroundResource(R.drawable.epassport_device_mac);
            }

            // 设置日期
            if (!log.isShowDate()) {
                // Both branches set visibility explicitly because holders are recycled and would
                // otherwise keep the previous row's header state.
                logViewHolder.topLayout.setVisibility(View.GONE);
            } else {
                logViewHolder.topLayout.setVisibility(View.VISIBLE);
                // Today's header uses the selected icon, tinted with the theme colour through
                // SRC_IN, which keeps the icon's shape and replaces its colour.
                if (isToday(log.getLoginTimestamp())) {
                    logViewHolder.timeIconView.setBackgroundResource(R.drawable.epassport_device_date_selected);
                    logViewHolder.timeIconView.getBackground().setColorFilter(ThemeConfig.ThemeColors.getThemeColor(),
                            PorterDuff.Mode.SRC_IN);
                    logViewHolder.dateView.setText("今天");
                } else {
                    logViewHolder.timeIconView.setBackgroundResource(R.drawable.epassport_device_date_normal);
                    logViewHolder.dateView.setText(log.getLastLoginDay());
                }
            }
        }

        private class LogViewHolder extends RecyclerView.ViewHolder {

            LinearLayout topLayout;
            TextView dateView;
            TextView deviceNameView;
            TextView loginTypeView;
            TextView loginTimeView;
            ImageView timeIconView;
            ImageView deviceIconView;

            LogViewHolder(View view) {
                super(view);
                topLayout = view.findViewById(R.id.ll_device_top);// LinearLayout
                dateView = view.findViewById(R.id.tv_device_date);// TextView
                deviceNameView = view.findViewById(R.id.tv_device_name);// TextView
                loginTypeView = view.findViewById(R.id.tv_login_type);// TextView
                loginTimeView = view.findViewById(R.id.tv_login_time);// TextView
                timeIconView = view.findViewById(R.id.iv_time_icon);// ImageView
                deviceIconView = view.findViewById(R.id.iv_device_icon);// ImageView
            }
        }

    }

    // 日志排版时，标志日志日期
    private void markShowDate(List<DeviceLogInfo.loginLogInfo> logs) {
        // Grouping goes by runs of equal consecutive day strings: days A, A, B, A give headers on
        // rows 1, 3 and 4.
        for (DeviceLogInfo.loginLogInfo log : logs) {
            if (!lastLoginDay.equals(log.getLastLoginDay())) {
                log.setShowDate(true);
                lastLoginDay = log.getLastLoginDay();
            } else {
                log.setShowDate(false);
            }
        }
    }

    @Override
    public void onLogLoaded(DeviceLogInfo result) {
        // The response can arrive after the activity is finishing or destroyed; in that case no
        // view is touched.
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Both indicators are stopped because this callback serves refresh and load-more alike.
        refreshLayout.setLoading(false);
        refreshLayout.setRefreshing(false);
        // 设置数据
        if (result == null || result.getLoginLogs() == null || result.getLoginLogs().size() <= 0) {
            // Empty data on a later page means the previous page was exactly full; for example, 40
            // logs with pageSize 20 end here on the third request. On the first page the list is
            // cleared instead.
            if (pageIndex != 0) {
                refreshLayout.setNoMore();
                refreshLayout.setLoadEnable(false);
            } else {
                showToast("暂无数据");
                logs.clear();
                adapter.setDataCount(logs.size());
            }
            return;
        }

        // Any non-empty page re-enables load-more, including the first one after onViewCreated
        // disabled it.
        refreshLayout.setLoadEnable(true);
        if (pageIndex == 0) {
            logs.clear();
        }
        // Flags are set before appending because markShowDate compares against the lastLoginDay
        // left by the previous page.
        List<DeviceLogInfo.loginLogInfo> nowPageLogs = result.getLoginLogs();
        // 设置日志天数
        markShowDate(nowPageLogs);

        logs.addAll(nowPageLogs);
        adapter.setDataCount(logs.size());
        // The last row's timestamp becomes the cursor. For example, 45 logs arrive as 20, 20 and
        // 5, and the short third page switches load-more off without another request.
        lastLoginTimestamp = nowPageLogs.get(nowPageLogs.size() - 1).getLoginTimestamp();
        if (nowPageLogs.size() < pageSize) {
            refreshLayout.setNoMore();
            refreshLayout.setLoadEnable(false);
        }
    }

    @Override
    public void onLogError(Throwable throwable) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Only the indicator matching the failed request is stopped, chosen by pageIndex; the
        // cursor is left unchanged, so the next attempt asks for the same entries.
        if (pageIndex != 0) {
            refreshLayout.setLoading(false);
        } else {
            refreshLayout.setRefreshing(false);
        }

        // The failure is shown only when the parsed error exists and asks for a toast; otherwise
        // it stays silent.
        ApiError error = ErrorHandler.getInstance().parse(throwable);
        if (error == null || !error.shouldShowToast()) {
            return;
        }
        showToast(error.getMessage());
    }

    /**
     * The timestamp is in seconds, to match nowTimestamp, and days are whole 86400-second blocks
     * of local time counted from the epoch. For example, in UTC 172800 and 259199 both fall on day 2.
     */
    private boolean isToday(long timestamp) {
        long nowTimestamp = System.currentTimeMillis() / 1000;
        int nowDay = localDay(nowTimestamp);
        int lastDay = localDay(timestamp);
        return nowDay == lastDay;
    }

    private static int localDay(long seconds) {
        // Shifts the epoch seconds by the zone offset in effect at that instant, converted from
        // milliseconds, then divides into days. For example, at UTC+8 the value 57600 becomes
        // 86400, which is day 1, where UTC would give day 0.
        return (int) ((seconds + TimeZone.getDefault().getOffset(seconds * 1000L) / 1000) / 3600 / 24);
    }
}
