/*
 * Keeps the list of server-pushed page notices for the current merchant and shows at most one of
 * them in a dialog when a page asks for it. refresh fetches the list, stores it in memory and on
 * disk under a per-merchant key, then sends a broadcast within the app. checkNoticeAndShow picks
 * the first notice whose page list contains the page token and fetches its text. It then shows the
 * dialog on the resumed activity and confirms the notice with the server. Each shown or empty
 * notice is dropped from the list, so later checks move on to the next one.
 */
package com.sankuai.meituan.mtmallbiz.message;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.account2.ActivityStackManager;
import com.sankuai.meituan.mtmallbiz.account2.CipStorageManager;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.lifecycle.AppStatusMonitor;
import com.sankuai.meituan.mtmallbiz.message.dialog.PageNoticeDialog;
import com.sankuai.meituan.mtmallbiz.message.bean.PageNoticeBean;
import com.sankuai.meituan.mtmallbiz.net.BaseResult;
import com.sankuai.meituan.mtmallbiz.utils.ActivityUtils2;
import com.sankuai.meituan.mtmallbiz.utils.JsonUtils;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listens for app foreground events so the notice list is refetched each time the app returns
 * while logged in.
 */
public class PageNoticeManager implements AppStatusMonitor.StatusListener {

    /**
     * Stays null until a refresh response arrives or loadNotices runs; after either it is
     * non-null, at worst an empty list.
     */
    private List<PageNoticeBean> notices;
    /**
     * Makes sure the foreground listener is added only on the first refresh, so later refreshes do
     * not register this instance again.
     */
    private boolean registered = false;

    private PageNoticeManager() {
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE lazily, on the first getInstance call, and
     * initializes it only once.
     */
    private static class InstanceHolder {
        static final PageNoticeManager INSTANCE = new PageNoticeManager();
    }

    public static PageNoticeManager getInstance() {
        return PageNoticeManager.InstanceHolder.INSTANCE;
    }

    public void refresh() {
        Logger.info("PageNoticeManager", "refreshData");

        if (!registered) {
            registered = true;
            AppStatusMonitor.getInstance().addListener(this);
        }

        com.sankuai.mtnetwork.RetrofitServiceImpl retrofitBizService = com.sankuai.mtnetwork.ApiClientCache.getClient(AppContextHolder.getAppContext(), "thh", "https://api.example");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("messageType", 1);

        retrofitBizService.postJsonRequest(null, "api/thh/app/merchant/v1/message/queryPageNoticeList", params, params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A failed HTTP status, a missing body or a transport error leaves both the cached
                // and the stored list as they were.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    Logger.info("PageNoticeManager", "refreshAllNotices onResponse: response failed");
                    return;
                }
                BaseResult<List<PageNoticeBean>> result = null;
                try {
                    Type type = new TypeToken<BaseResult<List<PageNoticeBean>>>() {
                    }.getType();
                    result = JsonUtils.fromJson(response.body().toString(), type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    Logger.info("PageNoticeManager", "refreshAllNotices onResponse: pageNoticeListBean is null");
                    return;
                }
                // A non-zero code is a server-side error; only code 0 replaces the list.
                if (result.code != 0) {
                    Logger.info("PageNoticeManager", "refreshAllNotices onResponse: error");
                    return;
                }
                // A successful reply with no data still clears the old notices, both in memory and
                // in storage, instead of keeping stale ones.
                notices = result.data == null ? new ArrayList<>() : result.data;
                saveNotices(notices);
                sendUpdateBroadcast();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.info("PageNoticeManager", "refreshAllNotices error: ", t);
            }
        });
    }

    public void checkNoticeAndShow(String pageToken) {
        Logger.info("PageNoticeManager", "checkNoticeAndShow: " + pageToken);
        // Restores the stored list after a process restart, before any refresh has answered.
        if (notices == null) {
            loadNotices();
        }
        if (notices == null || notices.isEmpty()) {
            return;
        }
        // Only the first matching notice is fetched per call; the dialog's button calls this again
        // to reach the next one.
        for (PageNoticeBean notice : notices) {
            if (notice.notifyPageUrls != null && notice.notifyPageUrls.contains(pageToken)) {
                fetchNoticeDetailAndShow(pageToken, notice.messageId);
                break;
            }
        }
    }

    private void fetchNoticeDetailAndShow(String pageToken, String messageId) {
        Logger.debug("PageNoticeManager", "getNoticeDetailAndShow() called with: pageToken = [" + pageToken + "], messageId = [" + messageId + "]");
        com.sankuai.mtnetwork.RetrofitServiceImpl service = com.sankuai.mtnetwork.ApiClientCache.getClient(AppContextHolder.getAppContext(), "thh", "https://api.example");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("messageIds", Collections.singletonList(messageId));

        service.postJsonRequest(null, "api/thh/app/merchant/v1/message/queryNoticeTextByMsgIds", params, params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    Logger.info("PageNoticeManager", "getNoticeDetailAndShow onResponse: response failed");
                    return;
                }
                BaseResult<List<PageNoticeBean>> result = null;
                try {
                    Type type = new TypeToken<BaseResult<List<PageNoticeBean>>>() {
                    }.getType();
                    result = JsonUtils.fromJson(response.body().toString(), type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    Logger.info("PageNoticeManager", "getNoticeDetailAndShow onResponse: result is null");
                    return;
                }
                if (result.code == 0) {
                    // The server has no text for this id, so it is removed locally and later
                    // checks on this page skip it.
                    if (result.data == null || result.data.isEmpty()) {
                        Logger.info("PageNoticeManager", "getNoticeDetailAndShow onResponse: no data");
                        removeMessage(messageId);
                        return;
                    }
                    // Only one id was requested, so only the first entry is used.
                    PageNoticeBean bean = result.data.get(0);
                    showDialog2(pageToken, bean);
                } else {
                    Logger.info("PageNoticeManager", "getNoticeDetailAndShow onResponse: error");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.info("PageNoticeManager", "getNoticeDetailAndShow error: ", t);
            }
        });
    }

    private void showDialog2(String pageToken, PageNoticeBean pageNoticeBean) {
        Logger.debug("PageNoticeManager", "showDialog() called with: pageToken = [" + pageToken + "], pageNoticeBean = [" + pageNoticeBean + "]");
        // If no resumed activity is alive, nothing is shown and the notice stays in the list for a
        // later check.
        Activity activity = ActivityStackManager.getInstance().getResumedActivity();
        if (ActivityUtils2.isActivityAlive(activity)) {
            PageNoticeDialog dialog = new PageNoticeDialog(activity, pageToken, pageNoticeBean);
            dialog.show();
            onPageNoticeDialogShowed2(pageToken, pageNoticeBean.messageId);
        }
    }

    private void onPageNoticeDialogShowed2(String pageToken, String messageId) {
        Logger.debug("PageNoticeManager", "onPageNoticeDialogShowed() called with: pageToken = [" + pageToken + "], messageId = [" + messageId + "]");
        // Removed before the confirm request, so the notice is not shown again even if confirming
        // fails; the response is ignored.
        removeMessage(messageId);
        com.sankuai.mtnetwork.RetrofitServiceImpl service = com.sankuai.mtnetwork.ApiClientCache.getClient(AppContextHolder.getAppContext(), "thh", "https://api.example");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("messageId", messageId);
        service.postJsonRequest(null, "api/thh/app/merchant/v1/message/confirmMsg", params, params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.info("PageNoticeManager", "onPageNoticeDialogShowed error: ", t);
            }
        });
    }

    private void removeMessage(String messageId) {
        Logger.info("PageNoticeManager", "removeMessage: " + messageId);
        // The list is still null if no refresh or check has run yet; this return also avoids
        // touching it then.
        if (notices == null || notices.isEmpty()) {
            return;
        }
        Iterator<PageNoticeBean> iterator = notices.iterator();
        while (iterator.hasNext()) {
            // messageId must be non-null because equals is called on it. Only the first matching
            // entry is removed, and the new list is saved at once.
            if (messageId.equals(iterator.next().messageId)) {
                iterator.remove();
                saveNotices(notices);
                return;
            }
        }
    }

    private void saveNotices(List<PageNoticeBean> notices) {
        String json = JsonUtils.toJson(notices);
        CipStorageManager.getInstance().getDefaultCenter().setString(getStorageKey(), json);
    }

    private void loadNotices() {
        String json = CipStorageManager.getInstance().getDefaultCenter().getString(getStorageKey(), "");
        // No stored value (the empty default) counts as no notices, as does JSON that fails to
        // parse or parses to null.
        if (TextUtils.isEmpty(json)) {
            notices = new ArrayList<>();
            return;
        }
        try {
            List<PageNoticeBean> list = JsonUtils.fromJson(json, new TypeToken<List<PageNoticeBean>>() {
            }.getType());
            notices = list == null ? new ArrayList<>() : list;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            notices = new ArrayList<>();
        }
    }

    private String getStorageKey() {
        // Keeps each merchant's stored list apart; merchant id "123" gives the key
        // "123_page_notice_list".
        return MerchantInfoManager.getInstance().getMerchantId() + "_page_notice_list";
    }

    @Override
    public void onForeground() {
        Logger.debug("PageNoticeManager", "onForeground");
        // Skips the network call when no user is logged in.
        if (UserCenter2.getInstance().isLoggedIn()) {
            refresh();
        }
    }

    @Override
    public void onBackground() {
        Logger.debug("PageNoticeManager", "onBackground");
    }

    private void sendUpdateBroadcast() {
        Intent intent = new Intent("page_notice_update");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(AppContextHolder.getAppContext().getPackageName());
        AppContextHolder.getAppContext().sendBroadcast(intent);
    }
}
