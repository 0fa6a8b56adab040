/*
 * Builds one task executor when the singleton is created. start feeds it every startup task in a
 * fixed sequence: the UI group first, then the async group, then a(-1) on the executor. Each task
 * is constructed with a string name and handed over with -1 as the second argument. Most go
 * through method b, while ImMessageTask, UpgradeTask and MtLiveTask go through method a. The
 * executor is built with a flag that is true on non-release builds.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.initial.async.KeepAliveTask;
import com.sankuai.meituan.mtmallbiz.initial.async.MercuryTask;
import com.sankuai.meituan.mtmallbiz.initial.async.MonitorTask;
import com.sankuai.meituan.mtmallbiz.initial.async.MtLiveTask;
import com.sankuai.meituan.mtmallbiz.initial.async.NetworkInfoTask;
import com.sankuai.meituan.mtmallbiz.initial.async.NoOpTask;
import com.sankuai.meituan.mtmallbiz.initial.async.ServiceLoaderTask;
import com.sankuai.meituan.mtmallbiz.initial.async.UpgradeTask;
import com.sankuai.meituan.mtmallbiz.initial.async.ZxingTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.ActivityCallbackTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.BadgeTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.CacheInitTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.ChannelInitTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.DebugToolsTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.EPassportTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.HornConfigTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.ImMessageTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.ImageLoaderTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.LoganTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.MacAddressTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.MtGuardTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.NetworkInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.NvGlobalInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.OneIdInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.PikeInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.PrivacyInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.ProfileTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.PushInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.StatisticsInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.UuidInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.YodaInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.flutter.FlutterInitTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.monitor.AnalyticsInitTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.monitor.CrashReportInitTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.monitor.MetricsInitTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.monitor.MetricxInitTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.monitor.SnifferInitTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.router.RouterInitTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.titans.TitansInitializer;

public class InitTaskScheduler {
    private static final LazySingleton<InitTaskScheduler> instanceHolder =
            new LazySingleton<InitTaskScheduler>() {
                @Override
                protected InitTaskScheduler newInstance() {
                    return new InitTaskScheduler();
                }
            };

    /**
     * Built once per scheduler in the field initializer. The argument is !isRelease(), so
     * non-release builds pass true.
     */
    private final com.meituan.android.aurora.b taskExecutor = com.meituan.android.aurora.b.a()
            .a(!AppEnv.AppVersion.isRelease())
            .c();

    private InitTaskScheduler() {
    }

    public static InitTaskScheduler getInstance() {
        return instanceHolder.get();
    }

    /**
     * Registers thirty UI-group tasks in the order written, all through b except ImMessageTask,
     * which goes through a. A task's place in this list is the order in which the executor
     * receives it, so insert new tasks with that sequence in mind.
     */
    private void registerUiTasks() {
        // The string passed to each constructor does not always match the class. E.g. ProfileTask
        // gets "ActivityManagerUITask" and CacheInitTask gets "CIPStorageUITask".
        taskExecutor.b(new ProfileTask("ActivityManagerUITask"), -1);
        taskExecutor.b(new CacheInitTask("CIPStorageUITask"), -1);
        taskExecutor.b(new ActivityCallbackTask("LifecycleUITask"), -1);

        // Horn
        taskExecutor.b(new HornConfigTask("HornUITask"), -1);

        // MetricxTask
        taskExecutor.b(new MetricxInitTask("MetricXUITask"), -1);

        // BaBelTask
        taskExecutor.b(new AnalyticsInitTask("BaBelUITask"), -1);

        // WMRouterTask
        taskExecutor.b(new RouterInitTask("WMRouterUITask"), -1);

        // FlutterRouteTask
        taskExecutor.b(new FlutterInitTask("FlutterRouteUITask"), -1);

        // 调试工具
        taskExecutor.b(new DebugToolsTask("DevUITask"), -1);

        // 初始化Logan
        taskExecutor.b(new LoganTask("LoganUITask"), -1);

        // Shark
        taskExecutor.b(new NvGlobalInitializer("SharkUITask"), -1);

        // channel
        taskExecutor.b(new ChannelInitTask("BuildUITask"), -1);

        // uuid
        taskExecutor.b(new UuidInitializer("UUIDUITask"), -1);

        // UnionIdManager
        taskExecutor.b(new OneIdInitializer("UnionIdUITask"), -1);

        // PrivacyManager
        taskExecutor.b(new PrivacyInitializer("PrivacyUITask"), -1);

        // mtguard
        taskExecutor.b(new MtGuardTask("MTGuardUITask"), -1);

        // yoda
        taskExecutor.b(new YodaInitializer("YodaUITask"), -1);

        // ePassport
        taskExecutor.b(new EPassportTask("EPassportUITask"), -1);

        // Metrics
        taskExecutor.b(new MetricsInitTask("MetricsUITask"), -1);

        // CrashReport
        taskExecutor.b(new CrashReportInitTask("WMCrashUITask"), -1);

        // sniffer
        taskExecutor.b(new SnifferInitTask("SnifferUITask"), -1);

        // statistics
        taskExecutor.b(new StatisticsInitializer("StatisticsUITask"), -1);

        // network
        taskExecutor.b(new NetworkInitializer("NetworkUITask"), -1);

        // titans
        taskExecutor.b(new TitansInitializer("KNBUITask"), -1);

        // MacAddressTask
        taskExecutor.b(new MacAddressTask("TaskMacAddress"), -1);

        // push
        taskExecutor.b(new PushInitializer("DianpingPushTask"), -1);

        // pike
        taskExecutor.b(new PikeInitializer("PikeTask"), -1);

        // IM
        taskExecutor.a(new ImMessageTask("IMUITask"), -1);

        // 角标
        taskExecutor.b(new BadgeTask("BadgeUITask"), -1);

        // ImageLoader
        taskExecutor.b(new ImageLoaderTask("ImageLoaderUITask"), -1);
    }

    /**
     * The async group has nine tasks, all handed over after every UI task. UpgradeTask and
     * MtLiveTask use a rather than b.
     */
    private void registerAsyncTasks() {
        // NoOpTask is named "WMRouterAsyncTask", while the UI group registers RouterInitTask as
        // "WMRouterUITask".
        taskExecutor.b(new NoOpTask("WMRouterAsyncTask"), -1);

        // keep alive
        taskExecutor.b(new KeepAliveTask("KeepAliveAsyncTask"), -1);

        // ServiceLoaderTask
        taskExecutor.b(new ServiceLoaderTask("ServiceLoaderAsyncTask"), -1);

        // NetworkInfoTask
        taskExecutor.b(new NetworkInfoTask("NetworkInfoAsyncTask"), -1);

        // DynamicLoadManagerTask
        taskExecutor.b(new MercuryTask("DynLoaderAsyncTask"), -1);

        // ZXingTask
        taskExecutor.b(new ZxingTask("ZXingAsyncTask"), -1);

        // ddupdate
        taskExecutor.a(new UpgradeTask("DDUpdateAsyncTask"), -1);

        // ProcessAliveMonitorTask
        taskExecutor.b(new MonitorTask("ProcessAliveMonitorAsyncTask"), -1);

        // liveMeituan
        taskExecutor.a(new MtLiveTask("mtLiveTask"), -1);
    }

    /**
     * Both groups are registered before a(-1) is called. A second start hands every task to the
     * same executor again.
     */
    public void start() {
        registerUiTasks();
        registerAsyncTasks();
        // The -1 matches the value passed with every task above.
        taskExecutor.a(-1);
    }
}
