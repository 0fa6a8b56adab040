/*
 * Obtains network-provider positions from the platform location API and keeps the latest one for
 * callers. A lazily built singleton owns its own looper thread, whose handler receives the updates
 * registered in start(). When that thread or handler is not ready, or settings turn it off,
 * updates are delivered on the WorkExecutor looper instead. Each accepted point is
 * offset-corrected, stamped with the current time, tagged in its extras, held for
 * getCachedLocation(), and appended to the LocationStore on a background executor. isNlpEnabled()
 * gates both start() and the cache, and also refreshes the flag that makes a delivered point
 * trigger stop().
 */
package com.meituan.android.common.locate.nlp;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.common.locate.LocationService;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.config.LocateFlags;
import com.meituan.android.common.locate.config.LocatePrefs;
import com.meituan.android.common.locate.config.LocateSettings;
import com.meituan.android.common.locate.context.ContextHolder;
import com.meituan.android.common.locate.extra.LocationExtraHelper;
import com.meituan.android.common.locate.gears.DebugLog;
import com.meituan.android.common.locate.gears.SnapshotLogger;
import com.meituan.android.common.locate.model.LocationInfo;
import com.meituan.android.common.locate.sniffer.SnifferDispatcher;
import com.meituan.android.common.locate.sniffer.SnifferReporter;
import com.meituan.android.common.locate.store.LocationStore;
import com.meituan.android.common.locate.util.BackgroundExecutor;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.OffsetCorrector;
import com.meituan.android.common.locate.util.PermissionUtils;
import com.meituan.android.common.locate.util.WorkExecutor;
import com.meituan.android.privacy.interfaces.LocationApi;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.meituan.mapfoundation.thread.ThreadFactoryHelper;

public class NlpLocator implements LocationListener, LocationService {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile NlpLocator instance;
    private final LocationApi locationManager;
    private final LocationStore locationStore;
    /**
     * Written by onLocationChanged on the delivery looper and read or cleared by
     * getCachedLocation; null means there is no usable point.
     */
    private MtLocation cachedLocation;
    /**
     * Refreshed from preferences on every isNlpEnabled() call; while true, each delivered point
     * schedules stop().
     */
    private boolean onlyFirstPoint = true;
    private Thread looperThread;
    /**
     * Assigned inside the looper thread after Looper.prepare, so it can still be null for a short
     * time after that thread is started.
     */
    private Handler handler;

    private NlpLocator() {
        locationManager = Privacy.createLocationManager(ContextHolder.getContext(), "pt-c140c5921e4d3392");
        locationStore = LocationStore.getInstance();
        // The looper thread is started here and again in start(), so a thread ended by stop() is
        // recreated on the next start.
        startLooperThread();
    }

    /**
     * Builds a track point from the platform Location given to onLocationChanged, with its time,
     * coordinates and accuracy, and appends it to the store; it runs on the BackgroundExecutor.
     */
    private void recordPoint(Location location) {
        if (null == locationStore) return;
        MtLocation mtLocation = new MtLocation(location);

        LocationInfo.NlpLocation nlpTrackLocation = new LocationInfo.NlpLocation(mtLocation.getTime(),
                mtLocation.getLatitude(), mtLocation.getLongitude(), mtLocation.getAccuracy());

        if (LocateFlags.getInstance().altitudeEnabled) {
            // Rounds altitude to one decimal: 12.36 becomes 123.6, rounds to 124, and gives 12.4.
            nlpTrackLocation.setAltitude(Math.round(mtLocation.getAltitude() * 10d) / 10d);
        }
        SnapshotLogger.logNlpPoint("NLPLocator -> SET-LOCATE-POINT: NLP 点存入 last_points", mtLocation);
        locationStore.add(nlpTrackLocation);
    }

    public static NlpLocator getInstance() {
        if (instance == null) {
            synchronized (NlpHelper.class) {
                // The second null check inside the lock keeps two racing callers from building two
                // instances.
                if (instance == null) {
                    instance = new NlpLocator();
                    SnapshotLogger.logNlpPoint("NLPLocator -> CREATE: 构建 NLPLocator 实例, instance: " + instance.toString());
                }
            }
        }
        return instance;
    }

    private void startLooperThread() {
        // A new thread is created only when none exists or the previous one has ended, for example
        // after stop() quit its looper.
        if (looperThread == null || !looperThread.isAlive()) {
            looperThread = ThreadFactoryHelper.createThread(new Runnable() {
                @Override
                public void run() {
                    // Looper.prepare must come before the no-argument Handler, which binds to this
                    // thread's looper; Looper.loop then blocks until the looper is quit.
                    Looper.prepare();
                    handler = new Handler();
                    Looper.loop();
                }
            }, "on_nlp_location_changed");
            looperThread.start();
        }
    }

    /**
     * Returns true, meaning fall back to the WorkExecutor looper, when the thread or handler is
     * missing, the thread has died, or the useLooperThread setting is off. The first null check
     * also keeps isAlive from being called on a null thread.
     */
    private boolean shouldUseFakeMainThread() {
        boolean useFakeMainThread = false;
        if (looperThread == null || handler == null) {
            useFakeMainThread = true;
        }
        if (!useFakeMainThread && (!looperThread.isAlive()
                || !LocateSettings.getInstance().useLooperThread)) {
            useFakeMainThread = true;
        }
        DebugLog.log("NLPLocator useFakeMainThread: " + useFakeMainThread);

        return useFakeMainThread;
    }


    /**
     * 注册nlp 回调
     */
    @Override
    public void start() {
        boolean isNlpEnabled = isNlpEnabled();
        DebugLog.log("NLPLocator start ENABLE_NLP_DEFAULT_STRATEGY isNlpEnabled: " + isNlpEnabled);
        // Nothing is registered unless the preference, fine-permission and network-provider checks
        // all pass.
        if (!isNlpEnabled) {
            return;
        }
        startLooperThread();
        boolean isEnabled = locationManager.isProviderEnabled("network");
        if (isEnabled) {
            // Updates are requested at most every 30000 ms (30 s), with no distance filter.
            float MIN_DISTANCE_NLP = 0f;
            DebugLog.log("NLPLocator NETWORK_PROVIDER enabled MIN_TIME_NLP:" + 30000L + " MIN_DISTANCE_NLP:" + MIN_DISTANCE_NLP, 3);
            try {
                SnapshotLogger.logNlpPoint("NLPLocator -> START: NLPLocator 启动");
                // The handler is read once so the null check and getLooper() see the same
                // reference even if stop() clears the field in between.
                Handler currentHandler = handler;
                locationManager.requestLocationUpdates("network", 30000L, MIN_DISTANCE_NLP,
                        this, (shouldUseFakeMainThread() || currentHandler == null) ? WorkExecutor.getInstance().getLooper() : currentHandler.getLooper());
            } catch (Exception e) {
                // A registration failure is reported and logged, not thrown, and leaves the
                // locator unregistered.
                SnifferReporter.report(new SnifferReporter.SnifferEvent("sniffer_mt_nlp", "sniffer_mt_nlp", "onStart", "onStart:" + e.toString()));
                DebugLog.log("NLPLocator onStart is exception = " + e.getMessage(), 3);
            }
        }
    }

    /**
     * Interval, distance and callback are fixed or unused here; points reach callers only through
     * getCachedLocation and the LocationStore.
     */
    @Override
    public void setMinDistance(float minDistance) {
        // do nothing
    }

    @Override
    public void setInterval(long interval) {
        // do nothing
    }

    @Override
    public void setCallback(LocationService.LocationCallback callback) {
        // do nothing
    }

    @Override
    public void stop() {
        try {
            // Quitting the looper ends Looper.loop so the thread finishes; clearing both fields
            // lets the next start() build a fresh thread. Any exception is caught and only logged.
            if (handler != null) {
                handler.getLooper().quit();
                handler = null;
            }
            looperThread = null;
            DebugLog.log("NLPLocator 清空 handlerThread  Looper");
            locationManager.removeUpdates(this);
            SnapshotLogger.logNlpPoint("NLPLocator -> STOP: NLPLocator 停止");
        } catch (Exception e) {
            DebugLog.log("NLPLocator stop exception = " + e.getMessage(), 3);
        }
    }

    @Override
    public void destroy() {
        // do nothing
    }

    /**
     * Returns the cached point only if it has valid coordinates, is under 120000 ms old by wall
     * clock and NLP is still enabled; otherwise it clears the cache and returns null. For a point
     * stamped at 1000000, a call at 1119999 returns it, while a call at 1120000 discards it.
     */
    public MtLocation getCachedLocation() {
        String logMessage;
        if (cachedLocation == null) {
            logMessage = "NLPLocator -> GET-CACHED-LOCATION: 获取缓存变量中的 NLP 点, cachedLocation is null";
        } else {
            boolean isValidLocation = LocationUtils.isValidLatLon(cachedLocation);
            boolean isInTime = System.currentTimeMillis() - cachedLocation.getTime() < 120000L;
            // Calling isNlpEnabled here also refreshes onlyFirstPoint as a side effect.
            boolean isNlpEnabled = isNlpEnabled();
            if (isValidLocation && isInTime && isNlpEnabled) {
                DebugLog.log("NLPLocator NLPLocator getCachedLocation: " + (cachedLocation == null ? "" : cachedLocation.toString()));
                SnapshotLogger.logNlpPoint("NLPLocator -> GET-CACHED-LOCATION: 获取缓存变量中的 NLP 点", cachedLocation);
                return cachedLocation;
            } else {
                DebugLog.log("NLPLocator getCachedLocation isValidLocation: " + isValidLocation + " isInTime: " + isInTime + " isNlpEnabled: " + isNlpEnabled);
                cachedLocation = null;
                logMessage = "NLPLocator -> GET-CACHED-LOCATION: 获取缓存变量中的 NLP 点, cachedLocation is inValid or not inTime or nlp unEnable";
            }
        }
        SnapshotLogger.logNlpPoint(logMessage);
        return null;
    }

    /**
     * True only when the preference flag is set (default false), fine location permission is held
     * and the network provider is on; missing preferences disable it.
     */
    public boolean isNlpEnabled() {
        final SharedPreferences prefs = LocatePrefs.getPrefs();
        boolean isHornOpen = prefs != null && prefs.getBoolean("enable_nlp_default_strategy", false);
        boolean hasFinePermission = PermissionUtils.hasFinePermission(ContextHolder.getContext());
        boolean isProviderEnabled = false;
        if (locationManager != null && locationManager.isProviderEnabled("network")) {
            isProviderEnabled = true;
        }
        // Defaults to true when preferences are missing or the key is absent, so single-point mode
        // is the default.
        final boolean isHornOnlyFirstPointOpen = prefs == null || prefs.getBoolean("enable_nlp_only_first_point_strategy", true);
        onlyFirstPoint = isHornOnlyFirstPointOpen;
        DebugLog.log("NLPLocator isHornOpen: " + isHornOpen + " hasFinePermission： " + hasFinePermission
                + " isProviderEnabled: " + isProviderEnabled + " isHornOnlyFirstPointOpen: " + isHornOnlyFirstPointOpen, 3);
        return isHornOpen && hasFinePermission && isProviderEnabled;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // stop() runs later on the WorkExecutor, so this point is still processed below.
        if (onlyFirstPoint) {
            // Only the first point is wanted: unregister after it arrives
            WorkExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            });
        }
        MtLocation mtLocation = new MtLocation(location);
        LogUtils.log("NLPLocator onLocationChanged " + location.toString());
        SnapshotLogger.logNlpPoint("NLPLocator -> ON-LOCATION-CHANGED: NLP 产点", mtLocation);
        SnifferDispatcher.dispatch(new SnifferReporter.SnifferEvent("sniffer_module_perm_count", "type_location_get_nlp_default"));
        // A point reporting any provider other than network is logged and dropped without touching
        // the cache or the store.
        if (!"network".equals(mtLocation.getProvider())) {
            LogUtils.log("NLPLocator gps location got");
            SnapshotLogger.logNlpPoint("NLPLocator -> ON-LOCATION-CHANGED: NLP 产点为 GPS 点, return");
            return;
        }
        OffsetCorrector.correct(mtLocation, mtLocation.getLatitude(), mtLocation.getLongitude());
        mtLocation.setProvider(mtLocation.getProvider());
        mtLocation.setStatusCode(0);
        // The timestamp is replaced with the current wall-clock time, which is what the 120000 ms
        // freshness test in getCachedLocation measures from.
        mtLocation.setTime(System.currentTimeMillis());

        // Extras are created when absent so the puts below never hit a null bundle.
        if (mtLocation.getExtras() == null) {
            mtLocation.setExtras(new Bundle());
        }
        Bundle extras = mtLocation.getExtras();
        // 有扩展信息记录到extra里
        extras.putString("locationType", "network");
        extras.putString("from", "network");
        // gpslat and gpslng are read from the platform Location argument, not from mtLocation.
        extras.putDouble("gpslat", location.getLatitude());
        extras.putDouble("gpslng", location.getLongitude());
        LogUtils.log("NLPLocator System nlp coordinates: " + extras.getDouble("gpslat") + " " + extras.getDouble("gpslng"));
        extras.putLong("time_got_location", System.currentTimeMillis());

        LocationExtraHelper.getInstance().addExtras(mtLocation, extras);
        // The point is published to the cache only after all of its extras are set.
        cachedLocation = mtLocation;
        SnapshotLogger.logNlpPoint("NLPLocator -> ON-LOCATION-CHANGED: 设置缓存变量", cachedLocation);

        // Store writes go to the background executor, off the delivery looper; recordPoint
        // receives the original Location.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                recordPoint(location);
            }
        });
    }

    @Override
    public void onProviderDisabled(String provider) {
        //do nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        //do nothing
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        //do nothing
    }
}
