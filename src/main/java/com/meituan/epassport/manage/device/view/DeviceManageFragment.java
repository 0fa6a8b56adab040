/*
 * Lists the account's logged-in devices in a paged, pull-to-refresh list and lets the user sign
 * out any device other than the current one. onRefresh and loadMore set the paging state and call
 * DeviceManagePresenter.fetchManageInfo. Results come back through onManageInfoLoaded or
 * onManageInfoError, which fill the shared devices list, move the timestamp cursor, update the
 * online-count header and toggle load-more. A tap on a row's offline button opens a confirmation
 * dialog and calls logoutDevice, after which onLogoutSuccess reloads from the first page.
 * Load-more stays off until a non-empty page arrives.
 */
package com.meituan.epassport.manage.device.view;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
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
import com.meituan.epassport.manage.device.contract.DeviceManageView;
import com.meituan.epassport.manage.device.model.DeviceManageInfo;
import com.meituan.epassport.manage.device.presenter.DeviceManagePresenter;

import java.util.ArrayList;
import java.util.List;

public class DeviceManageFragment extends EPassportBaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadListener, DeviceManageView {

    /**
     * Page size requested; fewer rows than this marks the last page.
     */
    private static int pageSize = 20;

    private DeviceManagePresenter presenter;
    private EpassportRecyclerRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Header holding the online-device count; it is hidden when the first page comes back empty.
     */
    private ConstraintLayout header;
    private TextView onlineCountView;
    private DeviceAdapter adapter;
    /**
     * Backing list read by position in the adapter, which receives only its size, through
     * setDataCount.
     */
    private List<DeviceManageInfo.loginDeviceInfo> devices = new ArrayList<>();
    /**
     * Cursor sent with each request: the login timestamp of the last device received, or 0 for the
     * newest.
     */
    private long lastLoginTimestamp = 0L;
    /**
     * Only checked against 0, to tell first-page responses from load-more ones.
     */
    private int pageIndex = 0;
    private String tips;

    public static DeviceManageFragment newInstance() {
        return new DeviceManageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DeviceManagePresenter(this);
        // Banner text from the hosting activity's intent extra; this line requires the fragment to
        // be attached.
        tips = getActivity().getIntent().getStringExtra("device_manage_tips");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_device_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleActionBar actionBar = view.findViewById(R.id.action_bar);// SimpleActionBar
        actionBar.init();
        TextView tipsText = view.findViewById(R.id.device_manage_tips);
        if (TextUtils.isEmpty(tips)) {
            tipsText.setVisibility(View.GONE);
        } else {
            tipsText.setText(tips);
            tipsText.setVisibility(View.VISIBLE);
        }
        header = view.findViewById(R.id.cl_device_title);// ConstraintLayout
        onlineCountView = view.findViewById(R.id.tv_online_size);// TextView
        refreshLayout = view.findViewById(R.id.device_swipe_refresh);// EpassportRecyclerRefreshLayout
        recyclerView = view.findViewById(R.id.device_recyclerview);// RecyclerView
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // 设置适配器
        adapter = new DeviceAdapter();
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
        // Forwards the hidden flag as it is: true when the fragment becomes hidden.
        presenter.onUserVisibleChanged(hidden);
    }

    @Override
    public void onRefresh() {
        // Resetting both values makes the next response replace the list and re-read the online
        // count.
        pageIndex = 0;
        lastLoginTimestamp = 0L;
        presenter.fetchManageInfo(EPassportSdkManager.getToken(), lastLoginTimestamp, pageSize);
    }

    @Override
    public void loadMore() {
        // Continues after the last device received, using the cursor stored by onManageInfoLoaded.
        pageIndex += 1;
        refreshLayout.setLoadEnable(true);
        presenter.fetchManageInfo(EPassportSdkManager.getToken(), lastLoginTimestamp, pageSize);
    }

    // adapter
    private class DeviceAdapter extends LoadRefreshAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
            return new DeviceViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.epassport_device_manage_item, parent, false));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // If a bind happens while the list is empty, the holder is left as it was.
            if (devices != null && devices.size() > 0) {
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
                DeviceManageInfo.loginDeviceInfo deviceInfo = devices.get(position);
                deviceViewHolder.nameView.setText(TextUtils.isEmpty(deviceInfo.getDeviceModel()) ? "未知设备" : deviceInfo.getDeviceModel());
                // Platform and login time are filled into placeholders of string resources rather
                // than shown raw.
                deviceViewHolder.typeView.setText(getString(R.string.epassport_device_manage_type, deviceInfo.getPlatform()));
                deviceViewHolder.timeView.setText(getString(R.string.epassport_device_manage_time, deviceInfo.getLoginTime()));
                if (deviceInfo.getDeviceType() == 1) {
                    deviceViewHolder.iconView.setBackgroundResource(R.drawable.epassport_device_phone);
                } else {
                    deviceViewHolder.iconView.setBackgroundResource(R.drawable.epassport_device_mac);
                }
                // 设置下线或者当前设备
                if (deviceInfo.isCurrentDevice()) {
                    deviceViewHolder.offlineButton.setVisibility(View.GONE);
                    deviceViewHolder.currentDeviceView.setVisibility(View.VISIBLE);
                    // The tag's background must be a GradientDrawable for the cast below to
                    // succeed; its text and 1-pixel border take the theme colour.
                    deviceViewHolder.currentDeviceView.setTextColor(ThemeConfig.ThemeColors.getThemeColor());
                    ((GradientDrawable) deviceViewHolder.currentDeviceView.getBackground()).setStroke(1, ThemeConfig.ThemeColors.getThemeColor());
                } else {
                    deviceViewHolder.currentDeviceView.setVisibility(View.GONE);
                    deviceViewHolder.offlineButton.setVisibility(View.VISIBLE);
                }
                // 设置下线点击事件
                deviceViewHolder.offlineButton.setOnClickListener(view -> {
                            // The listener is replaced on every bind and captures this row's
                            // deviceInfo, so a recycled holder signs out the device now shown. The
                            // button labelled confirm is set as the negative button and is the
                            // only one that triggers logout; the other only dismisses the dialog.
                            new AlertDialog
                                    .Builder(getContext())
                                    .setTitle("确认下线该设备吗？")
                                    .setMessage("下线后，对应设备需要重新登录才可使用，请知晓。")
                                    .setNegativeButton("确认", (dialog, which) -> {
                                        // Sends the device's uuid; the outcome arrives in
                                        // onLogoutSuccess or onLogoutError.
                                        presenter.logoutDevice(EPassportSdkManager.getToken(), deviceInfo.getUuid());
                                    })
                                    .setPositiveButton("取消", null)
                                    .show();
                        });
            }
        }

        private class DeviceViewHolder extends RecyclerView.ViewHolder {
            LinearLayout topLayout;
            TextView currentDeviceView;
            TextView nameView;
            TextView typeView;
            TextView timeView;
            TextView offlineButton;
            ImageView iconView;

            DeviceViewHolder(View view) {
                super(view);
                topLayout = view.findViewById(R.id.ll_device_top);// LinearLayout
                currentDeviceView = view.findViewById(R.id.tv_current_device);// TextView
                nameView = view.findViewById(R.id.tv_device_name);// TextView
                typeView = view.findViewById(R.id.tv_device_type);// TextView
                timeView = view.findViewById(R.id.tv_login_time);// TextView
                offlineButton = view.findViewById(R.id.tv_offline_btn);// TextView
                iconView = view.findViewById(R.id.iv_device_icon);// ImageView
            }
        }
    }

    @Override
    public void onManageInfoLoaded(DeviceManageInfo result) {
        // Skips all view work when the response outlives the activity.
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Both indicators are cleared because this callback answers refresh and load-more alike.
        refreshLayout.setLoading(false);
        refreshLayout.setRefreshing(false);
        // 设置数据
        if (result == null || result.getLoginDevices() == null || result.getLoginDevices().size() <= 0) {
            // Empty data on a later page means the last page was exactly full; on the first page
            // the list and the header are cleared instead.
            if (pageIndex != 0) {
                refreshLayout.setNoMore();
                refreshLayout.setLoadEnable(false);
            } else {
                showToast("暂无数据");
                header.setVisibility(View.GONE);
                devices.clear();
                adapter.setDataCount(devices.size());
            }
            return;
        }
        refreshLayout.setLoadEnable(true);
        // The total is read from the first page only; later pages leave the count as it was.
        if (pageIndex == 0) {
            devices.clear();
            onlineCountView.setText(getString(R.string.epassport_device_manage_num, result.getTotal()));
        }
        header.setVisibility(View.VISIBLE);
        List<DeviceManageInfo.loginDeviceInfo> nowPageDevices = result.getLoginDevices();

        devices.addAll(nowPageDevices);
        adapter.setDataCount(devices.size());
        // The last device's timestamp becomes the cursor. For example, 25 devices arrive as 20
        // then 5, and the short second page turns load-more off without a further request.
        lastLoginTimestamp = nowPageDevices.get(nowPageDevices.size() - 1).getLoginTimestamp();
        if (nowPageDevices.size() < pageSize) {
            refreshLayout.setNoMore();
            refreshLayout.setLoadEnable(false);
        }
    }

    @Override
    public void onManageInfoError(Throwable throwable) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Only the indicator of the failed request is stopped; the cursor and the list are left as
        // they were.
        if (pageIndex != 0) {
            refreshLayout.setLoading(false);
        } else {
            refreshLayout.setRefreshing(false);
        }
        // The failure stays silent unless the parsed error exists and asks for a toast.
        ApiError error = ErrorHandler.getInstance().parse(throwable);
        if (error == null || !error.shouldShowToast()) {
            return;
        }
        showToast(error.getMessage());
    }

    @Override
    public void onLogoutSuccess() {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        showToast("踢出设备成功");
        // Reloads from the first page, so the signed-out device drops out and the online count is
        // fetched again.
        onRefresh();
    }

    @Override
    public void onLogoutError(Throwable throwable) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }

        // Logout does not touch the refresh layout, so only the error toast needs handling here.
        ApiError error = ErrorHandler.getInstance().parse(throwable);
        if (error == null || !error.shouldShowToast()) {
            return;
        }
        showToast(error.getMessage());
    }
}
