package com.sankuai.meituan.mtmallbiz.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;

import com.dianping.titans.ui.TitansUIManager;
import com.meituan.metrics.speedmeter.b;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.KNBWebFragment;
import com.sankuai.meituan.android.knb.listener.OnWebClientListener;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.AppEnv.AppVersion;
import com.sankuai.meituan.mtmallbiz.AppEnv.NetworkConfig;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.account2.DevConfig;
import com.sankuai.meituan.mtmallbiz.message.PageNoticeManager;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.meituan.mtmallbiz.utils.UrlUtils;

import java.util.HashMap;

public class DataCenterFragment extends KNBWebFragment implements OnWebClientListener {

    private b speedMeter;
    private BroadcastReceiver updateReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        speedMeter = b.a("mtf_page_data_center");
        speedMeter.e("page_load_init");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onWebCompatCreated() {
        super.onWebCompatCreated();
        TitansUIManager uiManager = new TitansUIManager();
        uiManager.setBackIconId(0);
        uiManager.setShareIconId(0);
        Drawable drawable = ActivityCompat.getDrawable(AppContextHolder.getAppContext(), R.drawable.web_navigation_bar_bg);
        uiManager.setBackgoundDrawable(drawable);
        KNBWebCompat.WebSettings publicWebSettings = getWebSettings();
        if (publicWebSettings == null) {
            return;
        }
        publicWebSettings.setUIManager(uiManager);
        knbWebCompat.setOnWebViewClientListener(this);
    }

    public static Fragment newInstance() {
        String url = UrlUtils.appendCommonParams(buildUrl());
        url = UrlUtils.appendEnvHost(url);
        HashMap<String, String> params = new HashMap<>();
        params.put("from", "tab");
        if (!AppVersion.isRelease()) {
            String slid = DevConfig.getInstance().getSwimLane();
            params.put("swimlane", slid);
        }
        url = UrlUtils.appendParams(url, params);
        Bundle args = new Bundle();
        args.putString("url", url);
        return Fragment.instantiate(AppContextHolder.getAppContext(), DataCenterFragment.class.getName(), args);
    }

    private static String buildUrl() {
        if (AppVersion.isRelease()) {
            return Uri.encode("https://mall.example/datacenter/index.html#/main");
        }

        if (NetworkConfig.getThreadCount() == 4) {
            return Uri.encode("https://mall.example/datacenter/index.html#/main");
        }

        if (NetworkConfig.getThreadCount() == 3) {
            return Uri.encode("https://shop-staging.example/datacenter/index.html#/main");
        }

        return Uri.encode("http://shop-test.example/datacenter/index.html#/main");
    }

    @Override
    public boolean shouldOverrideUrlLoading(String str) {
        return false;
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error) {
    }

    @Override
    public void onPageStarted(String url, Bitmap bitmap) {
        if (speedMeter != null) {
            speedMeter.e("page_load_data_start");
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (speedMeter != null) {
            speedMeter.e("page_load_data_end");
            speedMeter.c();
            speedMeter = null;
        }
    }

    @Override
    public void onDestroy() {
        if (updateReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Logger.d("DataCenterFragment", "onHiddenChanged() called with: hidden = [" + hidden + "]");

        if (getActivity() == null) {
            return;
        }

        if (hidden) {
            if (updateReceiver != null) {
                getActivity().unregisterReceiver(updateReceiver);
                updateReceiver = null;
            }
        } else {
            PageNoticeManager.getInstance().checkNoticeAndShow("dataCenter");

            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    PageNoticeManager.getInstance().checkNoticeAndShow("dataCenter");
                }
            };
            getActivity().registerReceiver(updateReceiver, new IntentFilter("page_notice_update"), Context.RECEIVER_NOT_EXPORTED);
        }
    }
}
