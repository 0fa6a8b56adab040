/*
 * Keeps the logged-in merchant's info, ids and settlement status, and routes the user once the
 * status is known. requestMerchantInfo fetches the merchant info once, shares the result among all
 * callbacks that arrive while the request runs, and caches it in memory afterwards.
 * validateEntryStatus first trusts a complete status stored for the merchant id and otherwise asks
 * the server. It then records the merchant and account ids, stores the status and opens either the
 * home page or the settlement web page, while bad responses and network failures force a logout.
 * The ids live in memory and in the merchant_channel storage, and clearCache drops both.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.AppEnv.AppVersion;
import com.sankuai.meituan.mtmallbiz.AppEnv.NetworkConfig;
import com.sankuai.meituan.mtmallbiz.bean.MechatEntryStatus;
import com.sankuai.meituan.mtmallbiz.bean.MerchatInfoData;
import com.sankuai.meituan.mtmallbiz.im.manager.IMManager;
import com.sankuai.meituan.mtmallbiz.monitor.ImReportManager;
import com.sankuai.meituan.mtmallbiz.net.BaseResult;
import com.sankuai.meituan.mtmallbiz.utils.JsonUtils;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.f_2;
import com.sankuai.mtnetwork.ApiClientCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * 商家信息
 * */
public class MerchantInfoManager {

    private static final LazySingleton<MerchantInfoManager> instanceProvider = new LazySingleton<MerchantInfoManager>() {
        @Override
        protected MerchantInfoManager newInstance() {
            return new MerchantInfoManager();
        }
    };

    /**
     * Holds the callbacks waiting for the running info request; all of them are answered and the
     * list is emptied when the request ends.
     */
    private final List<ResultCallback> pendingCallbacks = new ArrayList<>();

    /**
     * The storage center is looked up on each call rather than held in a field.
     */
    private CIPStorageCenter getStorage() {
        return CipStorageManager.getInstance().getCenter("merchant_channel");
    }

    /**
     * Filled only by a successful info request and cleared by clearCache.
     */
    private MerchatInfoData merchantInfo;
    private MechatEntryStatus entryStatus;

    private String merchantId;
    private String accountId;

    /**
     * True while an info request is out, so later callers queue instead of sending another
     * request.
     */
    private boolean requestingInfo;
    /**
     * Set from the stored or fetched settlement status, and only the value 2 makes it true.
     */
    private boolean entryComplete;

    private final Set<MerchantIdChangeListener> merchantIdListeners = new HashSet<>();

    private MerchantInfoManager() {}

    public static MerchantInfoManager getInstance() {
        return instanceProvider.get();
    }

    /**
     * Falls back to the stored value, or an empty string, without copying it into the field.
     */
    public String getAccountId() {
        if (!TextUtils.isEmpty(accountId)) {
            return accountId;
        }
        return getStorage().getString("key_account_id", "");
    }

    /**
     * Only the first non-empty value sticks. For example, with the field null, "42" is kept and
     * stored, but a later "43" returns early and "42" stays until clearCache. Storage is written
     * only when the new value differs from the field.
     */
    private void setAccountId(String accountId) {
        Logger.info("MerchantInfoSingleton", "setAccountId accountId: " + accountId + " mAccountId: " + this.accountId);
        final boolean changed = !TextUtils.equals(accountId, this.accountId);
        if (!TextUtils.isEmpty(this.accountId)) {
            return;
        }
        this.accountId = accountId;
        Logger.info("MerchantInfoSingleton", "setAccountId changed: " + changed);
        if (changed) {
            getStorage().setString("key_account_id", this.accountId);
        }
    }

    public String getMerchantId() {
        if (!TextUtils.isEmpty(merchantId)) {
            return merchantId;
        }
        return getStorage().getString("key_merchant_id", "");
    }

    /**
     * Follows the same first-value-sticks rule as setAccountId. A value equal to the current one
     * calls ImReportManager.markDisconnecting, and listeners are told only when a new value is
     * taken, skipping null entries in the set.
     */
    private void setMerchantId(String merchantId) {
        Logger.info("MerchantInfoSingleton", "setMerchantId merchantId: " + merchantId + " mMerchantId: " + this.merchantId);
        final boolean changed = !TextUtils.equals(merchantId, this.merchantId);
        if (!changed) {
            ImReportManager.getInstance().markDisconnecting();
        }
        if (!TextUtils.isEmpty(this.merchantId)) {
            return;
        }
        this.merchantId = merchantId;
        Logger.info("MerchantInfoSingleton", "setMerchantId changed: " + changed);
        if (changed) {
            getStorage().setString("key_merchant_id", this.merchantId);
            for (final MerchantIdChangeListener listener : merchantIdListeners) {
                if (listener == null) {
                    continue;
                }
                listener.onMerchantIdChanged();
            }
        }
    }

    public MerchatInfoData getMerchantInfo() {
        if (merchantInfo == null) {
            return null;
        }
        return merchantInfo;
    }

    /**
     * The set is a HashSet, so registering the same listener twice keeps one copy, and nothing
     * here removes a listener.
     */
    public void addMerchantIdListener(MerchantIdChangeListener listener) {
        Logger.info("MerchantInfoSingleton", "registerMerchantIdChangeListener: ");
        this.merchantIdListeners.add(listener);
    }

    /**
     * The list is emptied before each waiting callback is told once, so a callback may start a
     * fresh request.
     */
    private void notifyPendingFailure() {
        if (pendingCallbacks.isEmpty()) {
            return;
        }
        final List<ResultCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (final ResultCallback callback : callbacks) {
            if (callback == null) {
                continue;
            }
            callback.onFailure2("请求失败");
        }
    }

    /**
     * merchantInfo is already set when this runs, so a callback that calls requestMerchantInfo
     * again is answered from the cache and adds nothing to the list being walked.
     */
    private void notifyPendingSuccess(Object data) {
        if (pendingCallbacks.isEmpty()) {
            return;
        }
        for (final ResultCallback callback : pendingCallbacks) {
            if (callback == null) {
                continue;
            }
            callback.onSuccess(data);
        }
        pendingCallbacks.clear();
    }

    /**
     * Answers at once from the cache; otherwise the callback is queued and at most one request is
     * sent until it ends. A null callback is ignored and starts no request.
     */
    @UiThread
    public void requestMerchantInfo(final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        final MerchatInfoData cachedMerchantInfo = getMerchantInfo();
        Logger.info("MerchantInfoSingleton", "getMerchantInfo: " + cachedMerchantInfo);
        if (cachedMerchantInfo != null) {
            callback.onSuccess(cachedMerchantInfo);
            return;
        }
        pendingCallbacks.add(callback);
        if (requestingInfo) {
            return;
        }
        requestingInfo = true;
        Logger.info("MerchantInfoSingleton", "request merchantInfo: ");
        final Context appContext = AppContextHolder.getAppContext();
        ApiClientCache.getClient(appContext, "thh", "https://merchant-api.example")
                .getRequest(null, "api/thh/app/merchant/v1/home/merchant/info", null)
                .enqueue(new f_2<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Logger.info("MerchantInfoSingleton", "request merchantInfo onResponse: " + response);
                        // The flag is cleared before any callback runs, so a callback may start a
                        // new request.
                        requestingInfo = false;
                        if (response == null) {
                            notifyPendingFailure();
                            return;
                        }
                        final JsonObject body = response.body();
                        if (body == null) {
                            notifyPendingFailure();
                            return;
                        }
                        Logger.info("MerchantInfoSingleton", "request merchantInfo onResponse: " + response.body());
                        try {
                            final BaseResult<MerchatInfoData> result = JsonUtils.fromJson(body.toString(), new TypeToken<BaseResult<MerchatInfoData>>() {
                            }.getType());
                            // A null result, a non-success code or missing data all count as
                            // failure, and because the cache stays empty the next call sends a new
                            // request.
                            if (result == null || !result.isSuccess() || result.data == null) {
                                notifyPendingFailure();
                                return;
                            }
                            merchantInfo = result.data;
                            notifyPendingSuccess(merchantInfo);
                        } catch (Exception e) {
                            Logger.error("MerchantInfoSingleton", e.getMessage(), e);
                            notifyPendingFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Logger.info("MerchantInfoSingleton", "request merchantInfo onFailure: " + (t == null ? null : t.getMessage()));
                        requestingInfo = false;
                        notifyPendingFailure();
                    }
                });
    }

    /**
     * Every entry-check error ends in a forced logout whose message carries a retry hint, and a
     * trace is started first.
     */
    private void reportEntryError(final String errorMsg) {
        Logger.info("MerchantInfoSingleton", "errorExecute: " + errorMsg);
        PerformanceMonitor.getInstance().startTrace("validateMerchantEntryStatus+");
        UserCenter2.getInstance().forceLogout(errorMsg + "，请尝试重新登录");
    }

    private String buildSettleUrl() {
        // Release builds always get the production page. Other builds pick by
        // NetworkConfig.getThreadCount(), with 4, 3 and any other value each giving their own
        // page. The link is encoded because it goes in as the url parameter of a router link.
        if (AppVersion.isRelease()) {
            return Uri.encode("https://shop.example/settleinh5?source=7#/shop-nav");
        }
        if (NetworkConfig.getThreadCount() == 4) {
            return Uri.encode("https://shop.example/settleinh5?source=7#/shop-nav");
        } else if (NetworkConfig.getThreadCount() == 3) {
            return Uri.encode("http://shop-staging.example/settleinh5?source=7#/shop-nav");
        } else {
            return Uri.encode("http://shop-test.example/settleinh5?source=7#/shop-nav");
        }
    }

    public boolean isEntryComplete() {
        return entryComplete;
    }

    private boolean validatingEntry = false;

    public void validateEntryStatus(final Context activity) {
        // The trace and the ImReportManager connecting mark start before any check is made.
        PerformanceMonitor.getInstance().startTrace("validateMerchantEntryStatus-");
        ImReportManager.getInstance().markConnecting();
        final String merchantId = getMerchantId();
        final String accountId = getAccountId();
        Logger.info("MerchantInfoSingleton", "validateMerchantEntryStatus merchantId: " + merchantId);
        Logger.info("MerchantInfoSingleton", "validateMerchantEntryStatus accountId: " + accountId);
        if (!TextUtils.isEmpty(merchantId)) {
            // The status is stored per merchant id and reads as -1 when absent, and -1 or any
            // value other than 2 falls through to the network check.
            int cacheStatus = getStorage().getInteger("key_entry_complete_status_" + merchantId, -1);
            Logger.info("MerchantInfoSingleton", "validateMerchantEntryStatus: cache status: " + cacheStatus);
            entryComplete = isEntryCompleteStatus(cacheStatus);
            if (isEntryComplete()) {
                // The ids were read from memory or storage, so setting them here fills empty
                // in-memory fields and fires the merchant-id listeners on the first set. The
                // network request is skipped.
                setMerchantId(merchantId);
                setAccountId(accountId);
                routeAfterValidation(activity, true);
                return;
            }
        }
        Logger.info("MerchantInfoSingleton", "mIsValidateEntryStatusFromNet: " + validatingEntry);
        // While a check is already in flight, this call returns without routing, and the running
        // check routes with the activity it was given.
        if (validatingEntry) {
            return;
        }
        validatingEntry = true;
        final Context appContext = AppContextHolder.getAppContext();
        ApiClientCache.getClient(appContext, "thh", "https://merchant-api.example")
                .getRequest(null, "api/thh/app/merchant/v1/entry/status", null).enqueue(new f_2<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Logger.info("MerchantInfoSingleton", "validateMerchantEntryStatus onResponse: " + response);
                validatingEntry = false;
                if (response == null) {
                    reportEntryError(AppContextHolder.getAppContext().getString(R.string.entry_status_data_error));
                    return;
                }
                final JsonObject body = response.body();
                if (body == null) {
                    reportEntryError(AppContextHolder.getAppContext().getString(R.string.entry_status_data_error));
                    return;
                }
                try {
                    final BaseResult<MechatEntryStatus> result = JsonUtils.fromJson(body.toString(), new TypeToken<BaseResult<MechatEntryStatus>>() {
                    }.getType());
                    // codes 100 and 300 are ignored without reporting an error
                    if (result.code == 100 || result.code == 300) {
                        return;
                    }
                    if (result.isSuccess() && result.data != null && result.data.entryCompleteStatus != null) {
                        entryStatus = result.data;
                        final long merchantId = result.data.merchantId;
                        // Ids are applied only when positive, so a zero id from the server leaves
                        // the current one in place.
                        if (merchantId > 0) {
                            setMerchantId(String.valueOf(merchantId));
                        }
                        final long accountId = result.data.accountId;
                        if (accountId > 0) {
                            setAccountId(String.valueOf(accountId));
                        }
                        entryComplete = isEntryCompleteStatus(result.data.entryCompleteStatus);
                        // Routing starts before the status is stored.
                        routeAfterValidation(activity, entryComplete);
                        // The key uses the merchant id as held after the update above, which
                        // matches the cache lookup at the start of the next check.
                        getStorage().setInteger("key_entry_complete_status_" + getMerchantId(), result.data.entryCompleteStatus);
                        PerformanceMonitor.getInstance().startTrace("validateMerchantEntryStatus+");
                    } else {
                        // The server message is shown if there is one, and otherwise the generic
                        // data-error string.
                        reportEntryError(TextUtils.isEmpty(result.msg) ? AppContextHolder.getAppContext().getString(R.string.entry_status_data_error) : result.msg);
                    }
                } catch (Exception e) {
                    Logger.error("MerchantInfoSingleton", "api/thh/app/merchant/v1/entry/status :" + e.getMessage(), e);
                    reportEntryError(AppContextHolder.getAppContext().getString(R.string.entry_status_data_error));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.warn("MerchantInfoSingleton", "validateMerchantEntryStatus onFailure: " + (t == null ? null : t.getMessage()));
                validatingEntry = false;
                reportEntryError("当前网络状况不好");
            }
        });
    }

    private void routeAfterValidation(final Context activity, final boolean isEntryCompleteStatus) {
        Logger.debug("MerchantInfoSingleton", "onValidateEntryStatus activity: " + activity + " isEntryCompleteStatus: " + isEntryCompleteStatus);
        // With no activity, nothing is opened and no activities are finished.
        if (activity == null) {
            return;
        }
        final String url;
        if (isEntryCompleteStatus) {
            url = Uri.parse("meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/index").toString();
        } else {
            url = Uri.parse("meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/web?url=" + buildSettleUrl()).toString();
        }
        com.sankuai.waimai.router.Router.startUri(activity, url);
        ActivityStackManager.getInstance().finishActivities(isEntryCompleteStatus);
    }

    /**
     * entryComplete, requestingInfo, the per-merchant status keys and the listeners are left as
     * they are.
     */
    public void clearCache() {
        merchantInfo = null;
        entryStatus = null;
        merchantId = null;
        accountId = null;
        getStorage().remove("key_merchant_id");
        getStorage().remove("key_account_id");
    }

    /**
     * Only 2 counts as complete; for example, the -1 default for a status that was never stored
     * returns false.
     */
    private boolean isEntryCompleteStatus(final int entryCompleteStatus) {
        return entryCompleteStatus == 2;
    }

    public interface ResultCallback {

        void onSuccess(Object obj);

        void onFailure2(@Nullable String message);
    }

    public interface MerchantIdChangeListener {

        void onMerchantIdChanged();
    }

    /**
     * Passes loaded merchant info to IMManager and ignores failures.
     */
    public static class ImMerchantCallback implements ResultCallback {

        @Override
        public void onSuccess(Object merchantInfo) {
            IMManager.getInstance().onMerchantInfoLoaded(merchantInfo);
        }

        @Override
        public void onFailure2(@Nullable String message) {

        }
    }
}
