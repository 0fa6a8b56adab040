package com.meituan.epassport.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.yoda.plugins.UuidPlugin;
import com.meituan.android.yoda.plugins.YodaPluginManager;
import com.meituan.epassport.R;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.horn.HornConfig;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.theme.ButtonStyle;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.tracking.TrackAdapter;
import com.meituan.epassport.base.login.EPassportLoginActivity;
import com.meituan.epassport.base.loginandsignup.EPassportLoginOrSignUpActivity;
import com.meituan.epassport.base.network.BgSourcesCallback;
import com.meituan.epassport.base.network.BgSourcesRequest;
import com.meituan.epassport.base.network.ApiServiceFactory;
import com.meituan.epassport.base.network.EPassportBaseApiService;
import com.meituan.epassport.base.network.Environments;
import com.meituan.epassport.base.network.LogoutCallback;
import com.meituan.epassport.base.network.LogoutRequest2;
import com.meituan.epassport.base.network.NoSecretLoginCallback;
import com.meituan.epassport.base.network.ServerConfig;
import com.meituan.epassport.base.network.TokenFetcher;
import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NoSecretDataModel;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.libcore.modules.signup.EPassportSignUpActivity;
import com.meituan.epassport.base.util.Logger;
import com.sankuai.meituan.init.SdkInitializer;

import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@EPassportExposedAPI
public class EPassportSdkManager {

    private static int sThirdBindType;
    private static Uri sScanUri;
    private static boolean sIsTestTracker;
    private static String sSwimlane;
    private static boolean sIsDebug;
    private static boolean sIsSupportMultiProcess;
    /**
     * Holds the application context rather than the one passed to install, so an Activity handed
     * in is not kept alive by this static.
     */
    private static Context sContext;
    private static TrackAdapter sTrackAdapter;

    /**
     * 初始化SDK
     *
     * @param context 上下文
     * @param config  必要参数
     */
    public static void install(@NonNull Context context, @NonNull EPassportConfig config) {
        // Builds a default button style whose background is the SDK's default button drawable,
        // then runs the full install.
        install(context, new ButtonStyle.ButtonStyleBuilder(context)
                .backgroundRes(R.drawable.epassport_default_btn_bg)
                .build(),
                config);
    }

    /**
     * 初始化SDK
     *
     * @param context     上下文
     * @param buttonStyle 按钮样式
     * @param config      SDK初始化配置
     */
    public static void install(@NonNull Context context, @NonNull ButtonStyle buttonStyle, @NonNull EPassportConfig config) {
        // The config is stored before the UUID plugin is registered. That plugin reads the UUID
        // from ConfigHolder on each call, so it sees the current config rather than a copy taken
        // here.
        SdkInitializer.init(context, 5 * 1000L);
        // Logger output follows the config's debug flag. This is separate from sIsDebug, which
        // only setDebug changes.
        Logger.debugEnabled = config.isDebug();
        sContext = context.getApplicationContext();
        ThemeConfig.buttonStyle = buttonStyle;
        ConfigHolder.INSTANCE.setConfig(config);
        registerYodaPlugins();
        HornConfig.init(context);
    }

    /**
     * 注册yoda插件
     *
     */
    private static void registerYodaPlugins() {
        YodaPluginManager.getInstance().registerUuidPlugin(new UuidPlugin() {
            @Override
            public String getUuid() {
                return ConfigHolder.INSTANCE.getConfig().getYodaUuid();
            }
        });
    }

    @EPassportExposedAPI
    public static Context getContext() {
        // Before install runs, sContext is null, so the application context comes from
        // ContextProvider instead.
        Context context = sContext;
        if (context == null) {
            return ContextProvider.get().getApplicationContext();
        }
        return context;
    }

    @EPassportExposedAPI
    public static void setSupportMultiProcess(boolean isSupportMultiProcess) {
        EPassportSdkManager.sIsSupportMultiProcess = isSupportMultiProcess;
    }

    @EPassportExposedAPI
    public static boolean isSupportMultiProcess() {
        return sIsSupportMultiProcess;
    }

    @EPassportExposedAPI
    public static void setTrackAdapter(TrackAdapter trackAdapter) {
        EPassportSdkManager.sTrackAdapter = trackAdapter;
    }

    @EPassportExposedAPI
    public static TrackAdapter getTrackAdapter() {
        return sTrackAdapter;
    }

    @EPassportExposedAPI
    public static int getThirdBindType() {
        return sThirdBindType;
    }

    @EPassportExposedAPI
    public static void setThirdBindType(int thirdBindType) {
        EPassportSdkManager.sThirdBindType = thirdBindType;
    }

    @EPassportExposedAPI
    public static Uri getScanUri() {
        return sScanUri;
    }

    @EPassportExposedAPI
    public static void setScanUri(Uri scanUri) {
        EPassportSdkManager.sScanUri = scanUri;
    }

    /**
     * 打开埋点统计测试模式
     *
     */
    @EPassportExposedAPI
    public static void setTestTracker(boolean isTestTracker) {
        EPassportSdkManager.sIsTestTracker = isTestTracker;
    }

    @EPassportExposedAPI
    public static boolean isTestTracker() {
        return sIsTestTracker;
    }

    /**
     * 获取token
     *
     * @return token
     */
    @EPassportExposedAPI
    public static String getToken() {
        // Times are compared in seconds, and a refresh starts only when now lies strictly between
        // the stored start and end. For example, with start 1000 and end 2000, now 1500 triggers
        // refreshToken3, while now 1000 or 2000 does not. Either way, the stored access token is
        // read and returned right after.
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime > TokenStore.getRefreshStartTime()
                && currentTime < TokenStore.getRefreshEndTime()) {
            TokenFetcher.refreshToken3();
        }
        return TokenStore.getAccessToken();
    }

    /**
     * 使用默认flag起登录页开始登录流程
     *
     * @param context 上下文
     */
    @EPassportExposedAPI
    public static void startLoginActivity(@NonNull Context context) {
        // -1 tells createIntent to leave the intent's flags at their default.
        context.startActivity(createIntent(context, EPassportLoginActivity.class, -1));
    }

    /**
     * 使用自定义flag起登录页开始登录流程
     *
     * @param context 上下文
     * @param flags   启动flag
     */
    @EPassportExposedAPI
    public static void startLoginActivity(@NonNull Context context, int flags) {
        context.startActivity(createIntent(context, EPassportLoginActivity.class, flags));
    }

    /**
     * 使用默认flag起登录页开始登录流程，并传入额外参数
     *
     * @param context 上下文
     * @param bundle  额外参数
     */
    @EPassportExposedAPI
    public static void startLoginActivity(@NonNull Context context, Bundle bundle) {
        // Passes -1 so the default flags are kept while the bundle is still attached.
        startLoginActivity(context, -1, bundle);
    }

    /**
     * 使用自定义flag起登录页开始登录流程，并传入额外参数
     *
     * @param context 上下文
     * @param flags   自定义flag
     * @param bundle  额外参数
     */
    @EPassportExposedAPI
    public static void startLoginActivity(@NonNull Context context, int flags, Bundle bundle) {
        context.startActivity(createIntent(context, EPassportLoginActivity.class, flags, bundle));
    }

    /**
     * 起注册页
     *
     * @param context 上下文
     */
    @EPassportExposedAPI
    public static void startSignUpActivity(@NonNull Context context) {
        context.startActivity(createIntent(context, EPassportSignUpActivity.class, -1));
    }

    /**
     * 起登录或注册页开始登录流程
     *
     * @param context 上下文
     */
    @EPassportExposedAPI
    public static void startLoginSignupActivity(@NonNull Context context) {
        context.startActivity(createIntent(context, EPassportLoginOrSignUpActivity.class, -1));
    }

    @NonNull
    private static Intent createIntent(@NonNull Context context, Class<? extends Activity> clazz, int flags) {
        return createIntent(context, clazz, flags, null);
    }

    @NonNull
    private static Intent createIntent(@NonNull Context context, Class<? extends Activity> clazz, int flags, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (flags != -1) {
            intent.setFlags(flags);
        }
        return intent;
    }

    /**
     * 退出登录
     *
     * @param context  上下文
     * @param callback 回调
     */
    @EPassportExposedAPI
    public static void logout(@NonNull Context context, @NonNull LogoutCallback callback) {
        // Logout is delegated entirely to LogoutRequest2.logout2 with the callback.
        LogoutRequest2.logout2(callback);
    }

    @EPassportExposedAPI
    public static void noSecretLogin(final Context context, final String appSecret, final NoSecretLoginCallback callback) {
        if (TextUtils.isEmpty(appSecret) || context == null) {
            return;
        }
        EPassportBaseApiService
                .getInstance()
                .noSecretLoginAccountInfo(appSecret)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EPassportApiResponse<NoSecretDataModel>>() {
                    @Override
                    public void call(EPassportApiResponse<NoSecretDataModel> response) {
                        // A response without data is dropped silently: nothing is saved and the
                        // callback is not called.
                        if (null == response || null == response.getData()) {
                            return;
                        }
                        // Copies the verification flag. When an account is present, its fields are
                        // mapped into an AccountInfo, with the login phone going into maskMobile.
                        TokenBaseModel baseModel = new TokenBaseModel();
                        baseModel.setNeedVerity(response.getData().getNeedVerity());
                        NoSecretDataModel.NoSecretAccountInfo noSecretAccountInfo = response.getData().getBizAccount();
                        if (noSecretAccountInfo != null) {
                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.setId(noSecretAccountInfo.getId());
                            accountInfo.setLogin(noSecretAccountInfo.getLogin());
                            accountInfo.setName(noSecretAccountInfo.getName());
                            accountInfo.setContact(noSecretAccountInfo.getContact());
                            accountInfo.setMaskMobile(noSecretAccountInfo.getLoginPhone());
                            baseModel.setBizAcct(accountInfo);
                        }
                        // The token model is saved first, then the app secret is stored as the
                        // login value that getLogin later returns, and only then is success
                        // reported.
                        TokenStore.saveToken(baseModel);
                        TokenStore.saveLogin(appSecret);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures of the request chain reach the caller only when a callback was
                        // given.
                        if (callback != null) {
                            callback.onError(throwable);
                        }
                    }
                });
    }

    @EPassportExposedAPI
    public static void requestBgSourcesAsync(@NonNull BgSourcesCallback callback) {
        BgSourcesRequest.fetchBgSources(callback);
    }

    /**
     * 获取登录名
     *
     * @return 登录名
     */
    @EPassportExposedAPI
    public static String getLogin() {
        // Each getter below returns TokenStore's current value without caching it here.
        return TokenStore.getLogin();
    }

    /**
     * 获取当前登录账户
     *
     * @return 当前登录账户
     */
    @EPassportExposedAPI
    public static User getAccount() {
        return TokenStore.getAccount();
    }

    /**
     * 获取所有登录账户
     *
     * @return 当前登录过的所有账户
     */
    @EPassportExposedAPI
    public static Map<String, User> getAllAccounts() {
        return TokenStore.getAllAccounts();
    }

    /**
     * 获取联系方式
     *
     * @return 联系方式
     */
    @EPassportExposedAPI
    public static String getContact() {
        return TokenStore.getContact();
    }

    /**
     * 获取商户名字
     *
     * @return 商户名字
     */
    @EPassportExposedAPI
    public static String getBizName() {
        return TokenStore.getBizName();
    }

    /**
     * 获取bgSources列表
     *
     * @return bgSources列表
     */
    @EPassportExposedAPI
    public static List<Integer> getBgSources() {
        return TokenStore.getBgSources();
    }

    /**
     * 获取手机号
     *
     * @return 手机号
     */
    @EPassportExposedAPI
    public static String getMaskMobile() {
        return TokenStore.getMaskMobile();
    }

    @EPassportExposedAPI
    public static void switchUser(User user) {
        TokenStore.switchAccount(user);
    }

    /**
     * getTokenBaseModel
     *
     * @return TokenBaseModel
     */
    @EPassportExposedAPI
    public static TokenBaseModel getTokenBaseModel() {
        return TokenStore.getTokenBaseModel();
    }

    /**
     * setTokenBaseModel
     *
     * @param tokenBaseModel TokenBaseModel
     */
    @EPassportExposedAPI
    public static void setTokenBaseModel(TokenBaseModel tokenBaseModel) {
        TokenStore.saveToken(tokenBaseModel);
    }

    /**
     * 手动存储全量User
     *
     * @param user 输入User参数
     */
    @EPassportExposedAPI
    public static void setAccount(User user) {
        TokenStore.saveAccount(user);
    }

    /**
     * 手动存储token
     *
     * @param login 输入token
     */
    @EPassportExposedAPI
    public static void setToken(String login) {
        // Stored through saveLogin, so the value comes back from getLogin, not from getToken.
        TokenStore.saveLogin(login);
    }

    /**
     * 手动存储accessToken，慎用
     *
     * @param accessToken accessToken
     */
    @EPassportExposedAPI
    public static void setAccessToken(AccessToken accessToken) {
        TokenStore.saveAccessToken(accessToken);
    }

    /**
     * 打开Debug模式，默认关闭
     *
     * @param isDebug isDebug
     */
    @EPassportExposedAPI
    public static void setDebug(boolean isDebug) {
        // Only read back by isDebug here; Logger's flag is set from the config in install instead.
        EPassportSdkManager.sIsDebug = isDebug;
    }

    @EPassportExposedAPI
    public static boolean isDebug() {
        return sIsDebug;
    }

    /**
     * 设置独立部署环境，越界时使用0号环境
     *
     * @param env 环境下标
     * @see #setLaneEnv(String)
     */
    @EPassportExposedAPI
    public static void setEnv(int env) {
        // Out-of-range indices fall back to 0 before use; for example, -1 or a value equal to
        // hosts.length both become 0. Index 4 alone switches the scheme to https, and every other
        // index uses http. The scheme, host and index are set on ServerConfig and then recorded.
        if (env < 0 || env >= Environments.hosts.length) {
            env = 0;
        }
        ServerConfig.INSTANCE.setScheme(env == 4 ? "https" : "http");
        ServerConfig.INSTANCE.setHost(Environments.hosts[env]);
        ServerConfig.INSTANCE.setEnvironment(env);

        EnvRecorder.record(env);
    }

    /**
     * 设置泳道环境
     *
     * @param env 泳道地址
     * @see #setEnv(int)
     */
    @EPassportExposedAPI
    public static void setLaneEnv(String env) {
        if (TextUtils.isEmpty(env)) {
            return;
        }

        Uri uri = Uri.parse(env);
        if (uri == null) {
            return;
        }
        String scheme = TextUtils.isEmpty(uri.getScheme()) ? "http" : uri.getScheme();
        String host = TextUtils.isEmpty(uri.getHost()) ? Environments.hosts[1] : uri.getEncodedAuthority();
        ServerConfig.INSTANCE.setScheme(scheme);
        ServerConfig.INSTANCE.setHost(host);

        EnvRecorder.record(1);
    }

    @EPassportExposedAPI
    public static void disableShark() {
        ApiServiceFactory.getInstance().enableCache();
    }

    @EPassportExposedAPI
    public static void enableShark() {
        ApiServiceFactory.getInstance().disableCache();
    }

    public static String getSwimLane() {
        return sSwimlane;
    }

    public static void setSwimLane(String swimlane) {
        // Only stored here; setLaneEnv neither reads nor writes it.
        EPassportSdkManager.sSwimlane = swimlane;
    }
}
