/*
 * Resolves implementation classes for an interface by name and creates instances of them
 * reflectively. init fills serviceMap (interface name to service name to implementation class
 * name) from a hard-coded table and falls back to parsing an assets file only when that table ends
 * up empty; both paths also record singleton markers in singletons. loadServices runs init lazily
 * when needed, picks class names from serviceMap, and either reuses a cached singleton or calls
 * createInstance2. Failures do not propagate: they go to the optional ErrorHandler, or to the log,
 * and the caller gets fewer or no instances.
 */
package com.sankuai.meituan.serviceloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.mmpaas.annotation.AutoWired;
import com.meituan.android.mmpaas.annotation.Init;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 加载自定义service（该service不是Android开发中通常所说的service）
 * 
 * 原理：
 * 优先使用代码中插入的service（“接口实现”）映射表；若为空，则读取 assets 下的 serviceloader/services 文件,
 * 其格式为（每个接口一行，扩展功能为singleton）：
 * serviceName:[null,com.class.Name][name1,className][name2,className2,singleton]
 * 
 * 加载时需要告诉此类一个service对应的接口，调用loadServices方法后，
 * 再根据service name得到service对应的实现类名，使用类装载器装载并实例化此类，最后将得到的实例对象返回。
 */
public class ServiceLoader {

    // Log
    private static final String TAG = "ServiceLoader";

    /**
     * 错误处理接口，调用者可以实现自己的错误处理
     */
    public interface ErrorHandler {
        /**
         * Receives a RuntimeException whose message names the failing step and whose cause is the
         * original throwable; called from init, loadServices and createInstance2.
         */
        void onError(Throwable e);
    }

    // appContext，用来获取ClassLoader和上下文
    private static Context appContext;

    private static volatile boolean ready = false;

    // ServiceLoader是否初始化的标志，避免重复加载
    private static volatile boolean initialized = false;

    // 错误处理
    private static ErrorHandler errorHandler;

    // 初始化次数
    private static int initCount = 0;

    // 线程池
    private static ExecutorService executor;

    /**
     * Service映射表
     * serviceMap = {
     * "com.dianping.titans.js.jshandler.BaseJsHandler": {
     * "getOfflineBundle": "com.dianping.titans.offline.bridge.GetOfflineBundleJsHandler"
     * }
     * };
     */
    private static Map<String, Map<String, String>> serviceMap;

    /**
     * 需要特殊处理的单例的类集合，在serviceloader/services文件中添加singleton字段后，
     * 无论调用多少次loadService方法，得到的集合都只有一个实例
     */
    private static Map<String, Object> singletons;

    private static Object lock = new Object();

    /**
     * Becomes true only after one init run has finished one of its two loading paths; it is read
     * without taking the class lock.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 初始化ServiceLoader
     */
    @Init
    public static synchronized void init(final Context context,
                                         @AutoWired final ErrorHandler errorHandler0) {
        // The handler is replaced on every call, even when already initialized, so a later init
        // can swap the handler without reloading anything.
        errorHandler = errorHandler0;
        if (initialized) {
            return;
        }
        // Only the application context is kept, and it also supplies the ClassLoader used by
        // loadServices; a null context throws NullPointerException here.
        appContext = context.getApplicationContext();
        long start = System.currentTimeMillis();
        // Counts attempts that got past the initialized check; the number appears in error
        // messages to tell repeated attempts apart.
        initCount++;
        // Drops entries left by an earlier attempt that did not set initialized; initServiceMap
        // then assigns a new map in any case.
        if (serviceMap != null && !serviceMap.isEmpty()) {
            serviceMap.clear();
        }
        try {
            // initServiceMap runs first, so if it throws, singletons may still hold the previous
            // map or null, which the assets branch below handles.
            initServiceMap();
            initSingletons();
        } catch (Throwable e) {
            if (errorHandler != null) {
                errorHandler.onError(new RuntimeException("ServiceLoader init error from inserted map, init time : " + initCount, e));
            }
            e.printStackTrace();
        }
        // initServiceMap always adds entries before returning, so this branch is taken unless it
        // threw, and the assets file is read only after such a failure.
        if (serviceMap != null && !serviceMap.isEmpty()) {
            initialized = true;
            long costTime = System.currentTimeMillis() - start;
            Log.i(TAG, "init succeeded from inserted map, cost time: " + costTime + " ms");
            return;
        }
        // 如果插入式配置出错，那就从文件中加载配置
        if (serviceMap == null) {
            serviceMap = new HashMap<>();
        }
        if (singletons == null) {
            singletons = new HashMap<>();
        }
        BufferedReader reader = null;
        try {
            // The stream is decoded with the platform default charset; a missing asset throws and
            // lands in the catch below.
            InputStream inputStream = appContext.getAssets().open(
                    "serviceloader/services");
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream);
            reader = new BufferedReader(inputStreamReader);
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                // A line must contain exactly one colon: "a.B:[x,c.D]" gives two parts and is
                // kept, while "a.B:" gives one part after split drops the trailing empty string
                // and is skipped.
                String[] arr = tempString.split(":");
                if (arr.length != 2 || TextUtils.isEmpty(arr[0])
                        || TextUtils.isEmpty(arr[1])) {
                    continue;
                }
                String configs = arr[1];

                // Splits on "[", "][" and "]"; "[null,c.X][n1,c.Y,singleton]" yields "",
                // "null,c.X" and "n1,c.Y,singleton", and the leading empty token is skipped below.
                String[] tokens = configs.split("\\[|\\]\\[|\\]");
                Map<String, String> map = new HashMap<>(tokens.length);
                for (String token : tokens) {
                    if (TextUtils.isEmpty(token)) {
                        continue;
                    }
                    // Each token is name, class name, then optional flags; the name "null" is
                    // stored as that literal string key.
                    String[] values = token.split(",");
                    if (values.length < 2 || TextUtils.isEmpty(values[0])
                            || TextUtils.isEmpty(values[1])) {
                        continue;
                    }
                    String name = values[0];
                    String className = values[1];
                    // A repeated name on the same line overwrites the earlier class name.
                    map.put(name, className);
                    for (int j = 2; j < values.length; j++) {
                        String valueIn = values[j];
                        if (!TextUtils.isEmpty(valueIn)
                                && "singleton".equals(valueIn.trim())) {
                            // The flag is matched after trimming, but the class name is stored
                            // untrimmed, so it must match the loaded name exactly; Void.class
                            // marks a singleton that has no instance yet.
                            singletons.put(className, Void.class);
                        }
                    }
                }
                if (!map.isEmpty()) {
                    // A repeated interface line replaces the earlier line's whole map rather than
                    // merging it.
                    serviceMap.put(arr[0], map);
                }
            }

            // Set even when no line was valid, leaving serviceMap empty; loadServices then reports
            // an empty map on each call instead of retrying init.
            initialized = true;
            long costTime = System.currentTimeMillis() - start;
            Log.i(TAG, "init succeeded from assets, cost time: " + costTime + " ms");
        } catch (Throwable e) {
            if (errorHandler != null) {
                errorHandler.onError(new RuntimeException("ServiceLoader init error from assets, init time : " + initCount, e));
            }
            // Keeping the flag false makes the next loadServices call run init again.
            initialized = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * 加载Service
     *
     * @param serviceClass 用户加载的service对应的接口
     * @param name         service名
     * @return Service列表
     */
    public static <T> List<T> loadServices(Class<T> serviceClass, String name) {
        // The cast passes a null array rather than an array holding one null, so createInstance2
        // sees length 0 and uses the no-argument path.
        return loadServices(serviceClass, name, (Object[]) null);
    }

    /**
     * 加载Service，优先考虑用ServiceLoader.loadServices(serviceClass, name)，参数支持不完善
     *
     * @param args 构造函数的参数
     */
    @Deprecated
    public static <T> List<T> loadServices(Class<T> serviceClass, String name,
                                           Object... args) {
        // A null class gives an immutable empty list and does not trigger init.
        if (serviceClass == null) {
            return Collections.emptyList();
        }

        // Relies on an earlier init call having stored appContext; while appContext is still null,
        // this call throws NullPointerException inside init.
        if (!initialized) {
            init(appContext, errorHandler);
        }

        if (serviceMap == null || serviceMap.isEmpty()) {
            if (errorHandler != null) {
                errorHandler.onError(new RuntimeException("load (" + serviceClass.getName() + ", "
                        + name + ") service error, serviceMap is empty"));
            }
            return Collections.emptyList();
        }

        // serviceMap 以接口名为键
        String interfaceName = serviceClass.getName();
        // Keys are Class.getName values, so a nested interface must be listed as "Outer$Inner".
        Map<String, String> serviceImplClass = serviceMap.get(interfaceName);

        if (serviceImplClass == null || serviceImplClass.isEmpty()) {
            return Collections.emptyList();
        }

        // An empty or null name returns every implementation in HashMap iteration order, which is
        // unspecified; an unknown name yields a single null entry that is skipped below.
        Collection<String> classNames = TextUtils.isEmpty(name) ? serviceImplClass.values() :
                Collections.singleton(serviceImplClass.get(name));

        List<T> instances = new ArrayList<>(classNames.size());

        ClassLoader classLoader = appContext.getClassLoader();
        // Locking on the Class object serializes loads of the same interface, so a singleton
        // placeholder is swapped for an instance only once; loads of other interfaces do not share
        // the lock.
        synchronized (serviceClass) {
            Object single;
            for (String className : classNames) {
                if (TextUtils.isEmpty(className)) {
                    continue;
                }
                // Three cases: absent means a new instance on every call, Void.class means create
                // now and cache, and any other value is the cached instance, which is returned
                // without using args.
                single = singletons.get(className);
                boolean inMap = single != null;
                boolean isVoid = single == Void.class;
                // Example: INetFactoryImpl starts as Void.class, so the first call creates it and
                // stores it at the next step, and later calls return that same object.
                Object instance = inMap && !isVoid ? single : createInstance2(classLoader, className, args);
                // Void 为单例占位，首次创建后用实例替换，之后直接复用
                if (inMap && isVoid && instance != null) {
                    // A failed creation leaves the placeholder, so the next call tries again.
                    singletons.put(className, instance);
                }
                if (instance != null) {
                    instances.add((T) instance);
                } else {
                    Log.w(TAG, "load class failed, className:" + className);
                }
            }
        }
        // The list is a new mutable ArrayList and is empty when no class could be created.
        return instances;
    }

    /**
     * 创建实例2
     *
     * @param classLoader 类装载器
     * @param className   需要实例化的类名
     */
    private static <T> T createInstance2(ClassLoader classLoader, String className, Object... args) {
        // Null or empty args both take the no-argument path.
        int length = args == null ? 0 : args.length;
        T instance = null;
        if (length == 0) {
            // 如果无参，直接执行newInstance，实现应该有无参构造方法
            try {
                // Class.newInstance needs an accessible no-argument constructor; on any failure
                // the error is reported and null is returned.
                instance = (T) classLoader.loadClass(className).newInstance();
            } catch (Throwable e) {
                if (errorHandler != null) {
                    errorHandler.onError(new RuntimeException("appContext.getClassLoader().createInstance("
                            + className + ").createInstance() error", e)
                    );
                }
            }
        } else {
            // Every element of args must be non-null, since getClass on a null element throws
            // here, outside any try.
            Class[] paramTypes = new Class[length];
            for (int i = 0; i < length; i++) {
                paramTypes[i] = args[i].getClass();
            }
            Throwable throwable0 = null;
            // 第一轮尝试，直接用传入的class作为构建出的paramTypes，并查找对应的构造函数进行加载；
            // 第二轮会对基本数据类型的装箱类进行拆箱再装载构建函数
            try {
                // Only public constructors are considered; each one needs the same number of
                // parameters, with each declared type assignable from the argument's runtime
                // class, so an Integer argument matches an Integer, Number or Object parameter but
                // not int.
                Constructor[] constructors = classLoader.loadClass(className).getConstructors();
                for (Constructor constructor : constructors) {
                    Class[] paramType = constructor.getParameterTypes();
                    if (paramTypes.length != paramType.length) {
                        continue;
                    }
                    for (int x = 0; x < paramTypes.length; x++) {
                        if (!paramType[x].isAssignableFrom(paramTypes[x])) {
                            break;
                        }
                        // The constructor is invoked only once the last parameter has matched, so
                        // a mismatch at any position skips it.
                        if (x == paramTypes.length - 1) {
                            instance = (T) classLoader.loadClass(className)
                                    .getConstructor(paramType).newInstance(args);
                        }
                    }
                }
            } catch (Throwable throwable) {
                throwable0 = throwable;
            }
            // The second round runs only when the first created nothing, whether because no
            // constructor matched or because something threw.
            if (instance == null) {
                boolean success = false;
                for (int i = 0; i < length; i++) {
                    Class clazz = paramTypes[i];
                    try {
                        // Wrapper classes expose a public static TYPE field holding their
                        // primitive class; other classes throw NoSuchFieldException, which is
                        // ignored and leaves their type unchanged. Example: (String, Integer)
                        // becomes (String, int).
                        Field field = clazz.getField("TYPE");
                        Class type = (Class) field.get(null);
                        if (type != null && type.isPrimitive()) {
                            success = true;
                            paramTypes[i] = type;
                        }
                    } catch (Throwable e) {
                    }
                }
                // success is true if at least one argument type was converted; otherwise the
                // second round would repeat the first and is skipped.
                if (success) {
                    // 参数中有装箱类型可换成基本数据类型，用换后的类型再尝试一次；这一轮的异常不上报
                    try {
                        Constructor[] constructors = classLoader.loadClass(className).getConstructors();
                        for (Constructor constructor : constructors) {
                            Class[] paramType = constructor.getParameterTypes();
                            if (paramTypes.length != paramType.length) {
                                continue;
                            }
                            for (int x = 0; x < paramTypes.length; x++) {
                                if (!paramType[x].isAssignableFrom(paramTypes[x])) {
                                    break;
                                }
                                if (x == paramTypes.length - 1) {
                                    // Constructor.newInstance unboxes wrapper arguments for
                                    // primitive parameters, so args can be passed unchanged.
                                    instance = (T) classLoader.loadClass(className)
                                            .getConstructor(paramType).newInstance(args);
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                    }
                }
            }
            if (instance == null) {
                // Only a throwable from the first round is reported; if no constructor matched and
                // nothing threw, null is returned silently and loadServices logs a warning.
                if (errorHandler != null && throwable0 != null) {
                    errorHandler.onError(new RuntimeException("appContext.getClassLoader().createInstance("
                            + className + ").createInstance() error", throwable0)
                    );
                }
            }
        }
        return instance;
    }

    /**
     * 初始化ServiceMap
     */
    private static void initServiceMap() {
        // Rebuilt from scratch on every call; the numbers passed to HashMap are only initial
        // capacities and do not limit the size.
        serviceMap = new HashMap<>(13);
        Map<String, String> baseJsHandlerImpls = new HashMap<>(29);

        baseJsHandlerImpls.put("getAccessibilityStatus", "com.dianping.titans.js.jshandler.GetAccessibilityStatusJsHandler");
        baseJsHandlerImpls.put("getOfflineBundle", "com.dianping.titans.offline.bridge.GetOfflineBundleJsHandler");
        baseJsHandlerImpls.put("location.getLocationFingerprint", "com.meituan.android.common.locate.util.LocationFingerprintJsHandler");
        baseJsHandlerImpls.put("location.getLocationFingerprintWithGzip", "com.meituan.android.common.locate.util.LocationFingerprintWithGzipJsHandler");
        baseJsHandlerImpls.put("meituan.changeUserWithDeleUser", "com.meituan.passport.changeuser.DeleteUserJSHandler");
        baseJsHandlerImpls.put("meituan.changeUserWithGetList", "com.meituan.passport.changeuser.GetUserListJSHandler");
        baseJsHandlerImpls.put("meituan.changeUserWithLogin", "com.meituan.passport.changeuser.UserLoginJSHandler");
        baseJsHandlerImpls.put("meituan.getUIConfig", "com.meituan.passport.jsbridge.UIConfigJSHandler");
        baseJsHandlerImpls.put("meituan.otherLoginType", "com.meituan.passport.otherlogintype.OtherTypeLoginJsHandler");
        baseJsHandlerImpls.put("meituan.updateUserInfo", "com.meituan.passport.jsbridge.UpdateUserInfo");
        baseJsHandlerImpls.put("meituan.uploadPortrait", "com.meituan.passport.jsbridge.uploadportrait.UploadPortraitJSHandler");
        baseJsHandlerImpls.put("mlive.liveNetFlowInfoReport", "com.sankuai.meituan.mtlive.core.jsbrige.LiveNetFlowInfoJsHandler");
        baseJsHandlerImpls.put("privacy.getHistories", "com.meituan.android.privacy.histories.PrivacyHistoriesJsHandler");
        baseJsHandlerImpls.put("unregisterServiceWorker", "com.dianping.titans.offline.bridge.UnregisterServiceWorkerJsHandler");
        baseJsHandlerImpls.put("uuid.getoaid", "com.meituan.android.common.unionid.oneid.OaidJsHandler");
        baseJsHandlerImpls.put("yoda.getSensorData", "com.meituan.android.yoda.bridge.knb.GetSensorDataJsHandler");
        baseJsHandlerImpls.put("yoda.resizeDialogVerifySize", "com.meituan.android.yoda.bridge.knb.PopWindowResizeJsHandler");
        baseJsHandlerImpls.put("yoda.startPickSensorData", "com.meituan.android.yoda.bridge.knb.StartPickSensorDataJsHandler");
        baseJsHandlerImpls.put("yoda.stopPickSensorData", "com.meituan.android.yoda.bridge.knb.StopPickSensorDataJsHandler");
        baseJsHandlerImpls.put("yoda.useMobileNetRequest", "com.meituan.android.yoda.bridge.knb.UseMobileNetRequestJsHandler");
        baseJsHandlerImpls.put("yoda.yodaInfo", "com.meituan.android.yoda.bridge.knb.YodaInfoJsHandler");
        // Many handler names share one interface key, so loadServices with an empty name returns
        // instances of all of them in one list.
        serviceMap.put("com.dianping.titans.js.jshandler.BaseJsHandler", baseJsHandlerImpls);

        // Each remaining interface has exactly one named implementation, so a lookup by that name
        // or by an empty name yields the same single class.
        Map<String, String> checkLogoutProviderImpl = new HashMap<>(2);
        checkLogoutProviderImpl.put("passport.check.logout.service", "com.meituan.passport.moduleinterface.CheckLogoutServiceProviderImpl");
        serviceMap.put("com.meituan.passport.api.CheckLogoutServiceProvider", checkLogoutProviderImpl);

        Map<String, String> passportProviderImpl = new HashMap<>(2);
        passportProviderImpl.put("passport.status.debug", "com.meituan.passport.moduleinterface.PassportProviderImpl");
        serviceMap.put("com.meituan.passport.api.IPassportProvider", passportProviderImpl);

        Map<String, String> reportExChangeLoginProviderImpl = new HashMap<>(2);
        reportExChangeLoginProviderImpl.put("passport.exchange.report", "com.meituan.passport.moduleinterface.ReportExChangeLoginImpl");
        serviceMap.put("com.meituan.passport.api.ReportExChangeLoginProvider", reportExChangeLoginProviderImpl);

        Map<String, String> ipredownloadImpl = new HashMap<>(2);
        ipredownloadImpl.put("titansx", "com.dianping.titans.offline.predownload.OfflinePreDownload");
        serviceMap.put("com.sankuai.meituan.ipredownload.IPreDownload", ipredownloadImpl);

        Map<String, String> ipredownloadDddImpl = new HashMap<>(2);
        ipredownloadDddImpl.put("ddd", "com.meituan.met.mercury.load.preload.DDLoaderPreload");
        serviceMap.put("com.sankuai.meituan.ipredownload.IPreDownloadDDD", ipredownloadDddImpl);

        Map<String, String> netFactoryImpl = new HashMap<>(2);
        // This class name must match the key in initSingletons exactly for it to be cached as a
        // singleton.
        netFactoryImpl.put("kernel", "com.sankuai.meituan.kernel.net.impl.INetFactoryImpl");
        serviceMap.put("com.sankuai.meituan.kernel.net.INetFactory", netFactoryImpl);

        Map<String, String> skyeyeMonitorImpl = new HashMap<>(2);
        skyeyeMonitorImpl.put("skyeye", "com.sankuai.meituan.skyeye.library.core.SkyeyeMonitorImpl");
        serviceMap.put("com.sankuai.meituan.skyeye.library.core.ISkyeyeMonitor", skyeyeMonitorImpl);

        Map<String, String> knbWebBridgeDelegateImpl = new HashMap<>(2);
        knbWebBridgeDelegateImpl.put("knb-web-bridge-delegate", "com.dianping.titans.js.jshandler.DelegateHandlerFactory");
        serviceMap.put("com.sankuai.titans.protocol.jsbridge.IKnbWebBridgeDelegate", knbWebBridgeDelegateImpl);

    }

    /**
     * Replacing the map on each init discards instances cached by earlier loads; Void.class is the
     * placeholder that loadServices swaps for the first created instance.
     */
    private static void initSingletons() {
        singletons = new HashMap<>(2);
        singletons.put("com.sankuai.meituan.kernel.net.impl.INetFactoryImpl", Void.class);
    }

}
