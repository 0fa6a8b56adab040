/*
 * Runs each incoming location fix through a fusion pipeline and returns either the fix itself, an
 * earlier fix, or null. processLocation calls fuse, which returns a cached answer for a repeated
 * input object and otherwise calls doFusion. doFusion gathers space-speed statistics, GPS
 * stability and an indoor/outdoor score, and asks FusionFilter whether to drop the point. It then
 * applies an accuracy correction, keeps short time-windowed histories, and may hold back a poor
 * first point while waiting for a better one. Each call's decisions are written into one
 * JSONObject, which logResult sends to toast, debug log and cloud report as configured.
 */
package com.meituan.android.common.locate.fusion;

import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.config.LocateConfig;
import com.meituan.android.common.locate.context.AppInfo;
import com.meituan.android.common.locate.context.ContextHolder;
import com.meituan.android.common.locate.engine.FusionEngine;
import com.meituan.android.common.locate.engine.QualityConfig;
import com.meituan.android.common.locate.filter.FusionFilter;
import com.meituan.android.common.locate.filter.GpsStabilityCalculator;
import com.meituan.android.common.locate.filter.SpaceSpeedStats;
import com.meituan.android.common.locate.fusion.gnss.GnssListenerManager;
import com.meituan.android.common.locate.fusion.gnssstatus.GnssStatusHolder;
import com.meituan.android.common.locate.fusion.history.LocationHistory;
import com.meituan.android.common.locate.fusion.util.BoundedQueue;
import com.meituan.android.common.locate.fusion.util.LocateUtils;
import com.meituan.android.common.locate.fusion.util.MathUtils;
import com.meituan.android.common.locate.gears.DebugLog;
import com.meituan.android.common.locate.strategy.LocationInfoSource;
import com.meituan.android.common.locate.strategy.preset.NaviInstantStrategy;
import com.meituan.android.common.locate.strategy.preset.TimerStrategy;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton, so the histories, the sequence counter and the delay-candidate state
 * carry over from one processLocation call to the next.
 */
public class FusionLocationManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built object.
     */
    private static volatile FusionLocationManager instance = null;
    /**
     * Capacity of both recentOutputs and marsHistory; entries are also dropped by age in doFusion.
     */
    private static int queueCapacity = 6;
    /**
     * Capacity of spaceSpeedHistory, which buildSpaceSpeedMap also trims to the fusion time
     * window.
     */
    private static int spaceSpeedCapacity = 30;
    private static final String manufacturer = Build.MANUFACTURER;//手机制造商
    private static final String model = Build.MODEL;//手机型号
    private List<LocationSegment> segments;
    private LocationSegment lastSegment;

    private BoundedQueue<Pair<Long, MtLocation>> recentOutputs;
    private BoundedQueue<Pair<Long, MtLocation>> marsHistory;
    private BoundedQueue<Pair<Long, MtLocation>> spaceSpeedHistory;
    private LocationHistory locationHistory;

    /**
     * These public fields are updated at the end of each successful doFusion; the manager itself
     * is passed to FusionFilter.fuse, which can read them there.
     */
    public MtLocation lastOutputLocation;
    public MtLocation lastInputLocation;
    public int fusionStatus = 0;
    public int fallbackCount = 0;
    public int gpsStabilityResult = -1;
    public long lastFusionTime = System.currentTimeMillis();
    public long lastReturnTime = System.currentTimeMillis();
    public long clientTime = System.currentTimeMillis();
    public long returnTime = System.currentTimeMillis();

    private long candidateTime = System.currentTimeMillis();
    private MtLocation firstPointCandidate;
    /**
     * Incremented once per valid point reaching doFusion, so a value of 1 marks the first point
     * since the singleton was created.
     */
    public int pointSeq = 0;
    /**
     * Delay-candidate state: set when a poor first point, or a poor point after a time gap, is
     * emitted with a delay, and cleared once a better point replaces it.
     */
    private boolean hasCandidate = false;
    private boolean isFirstFix = false;
    private boolean isBackgroundFix = false;

    /**
     * Configuration values read once in the constructor; changes in LocateConfig after that are
     * not seen by these fields.
     */
    private long windowMs;
    private boolean selectByAccuracy;
    private boolean delayEnabled;
    private long delayMs;
    private int marsAccThreshold;
    private int gearsAccThresholdOnline;
    private int gearsAccThresholdOffline;

    private boolean spaceSpeedEnabled;
    private double spaceSpeedVarLimit;
    private double spaceSpeedMeanLimit;
    private double maxModifiedAcc;
    private double accFactor;

    /**
     * Tracks an accuracy correction in progress; applySpaceSpeed ends it once clientTime is more
     * than 15000 ms past accModifyStart.
     */
    private boolean accModified = false;
    private long accModifyStart = System.currentTimeMillis();

    /**
     * Must run with ContextHolder already holding a context, since every threshold comes from
     * LocateConfig at this point.
     */
    private FusionLocationManager() {
        segments = new CopyOnWriteArrayList<>();
        recentOutputs = new BoundedQueue<>(queueCapacity);
        marsHistory = new BoundedQueue<>(queueCapacity);
        spaceSpeedHistory = new BoundedQueue<>(spaceSpeedCapacity);
        locationHistory = new LocationHistory();

        windowMs = LocateConfig.getInstance(ContextHolder.getContext()).getFusionWindowMs();
        selectByAccuracy = LocateConfig.getInstance(ContextHolder.getContext()).isSelectByAccuracy();
        delayEnabled = LocateConfig.getInstance(ContextHolder.getContext()).isDelayEnabled();
        delayMs = LocateConfig.getInstance(ContextHolder.getContext()).getDelayMs();
        marsAccThreshold = LocateConfig.getInstance(ContextHolder.getContext()).getMarsAccThreshold();
        gearsAccThresholdOnline = LocateConfig.getInstance(ContextHolder.getContext()).getGearsAccThresholdOnline();
        gearsAccThresholdOffline = LocateConfig.getInstance(ContextHolder.getContext()).getGearsAccThresholdOffline();
        spaceSpeedEnabled = LocateConfig.getInstance(ContextHolder.getContext()).isSpaceSpeedEnabled();
        spaceSpeedVarLimit = LocateConfig.getInstance(ContextHolder.getContext()).getSpaceSpeedVarLimit();
        spaceSpeedMeanLimit = LocateConfig.getInstance(ContextHolder.getContext()).getSpaceSpeedMeanLimit();
        maxModifiedAcc = LocateConfig.getInstance(ContextHolder.getContext()).getMaxModifiedAcc();
        accFactor = LocateConfig.getInstance(ContextHolder.getContext()).getAccFactor();

    }

    /**
     * Invalid coordinates clear the history and give null. When the same object as the last input
     * arrives again and an output exists, that output is returned without running doFusion a
     * second time, so the sequence counter and the histories do not advance twice.
     */
    private MtLocation fuse(MtLocation location, JSONObject jsonObject) {
        if (!LocationUtils.isValidLatLon(location)) {
            locationHistory.clear();
            return null;
        }
        MtLocation input = location;
        MtLocation result = getCachedResult(input);
        if (result != null) {
            return result;
        }

        locationHistory.recordInput(input);
        MtLocation output = doFusion(input, jsonObject);
        if (output != null) {
            locationHistory.lastOutput = output;
        }
        return output;

    }

    /**
     * Lazily creates the singleton; the lock is taken only while instance is still null.
     */
    public static FusionLocationManager getInstance() {
        if (instance == null) {
            synchronized (FusionLocationManager.class) {
                if (instance == null) {
                    instance = new FusionLocationManager();
                }
            }
        }
        return instance;
    }


    /**
     * Inflates the accuracy of a "mars" point when the space-speed statistics or other signals
     * show the track is unreliable. It needs clientTime from the current doFusion call and must
     * run after the extras defaults are reset there, because it overwrites modify_acc and
     * is_modified_acc.
     */
    private void applySpaceSpeed(MtLocation location, JSONObject jsonObject, HashMap<String, Object> spaceSpeedStats) throws JSONException {
        if (!spaceSpeedEnabled) return;
        // A correction lasts 15 s. For example, if it started at clientTime 100000, a call at
        // 115001 clears the flag and a new ramp may begin.
        if (accModified && clientTime - accModifyStart > 15000) {
            accModified = false;
        }
        // Without valid statistics nothing is logged or modified; missing values in the map fall
        // back to -1.0.
        boolean isValid = LocateUtils.toBoolean(spaceSpeedStats.get("spaceSpeedIsValid"), false);
        if (!isValid) return;

        double max = LocateUtils.toDouble(spaceSpeedStats.get("spaceSpeedMax"), -1.0);
        double min = LocateUtils.toDouble(spaceSpeedStats.get("spaceSpeedMin"), -1.0);
        double mean = LocateUtils.toDouble(spaceSpeedStats.get("spaceSpeedMean"), -1.0);
        double variance = LocateUtils.toDouble(spaceSpeedStats.get("spaceSpeedVariance"), -1.0);

        jsonObject.put("spaceSpeedMax", LocateUtils.roundDouble(max));
        jsonObject.put("spaceSpeedMin", LocateUtils.roundDouble(min));
        jsonObject.put("spaceSpeedMean", LocateUtils.roundDouble(mean));
        jsonObject.put("spaceSpeedVariance", LocateUtils.roundDouble(variance));

        // Continues only for a "mars" point with at least one trigger: variance or max-mean spread
        // above its configured limit, a speed gap of more than 10 between FusionFilter and the
        // point, that filter reason, or an active GNSS listener with a status score of at least
        // 4.5 (10.0 when the score is missing).
        if (!"mars".equals(location.getProvider()) || !(
                variance > spaceSpeedVarLimit ||
                        Math.abs(max - mean) > spaceSpeedMeanLimit ||
                        Math.abs(FusionFilter.speed - location.getSpeed()) > 10.0 ||
                        "放-主流程连续卡点>60".equals(FusionFilter.reason) ||
                        (GnssListenerManager.getInstance().isListening() && LocateUtils.toDouble(GnssStatusHolder.getStatus().get("gnssStatusScore"), 10.0) >= 4.5))) {
            return;
        }

        float acc = location.getAccuracy();
        float modAcc;

        // The first triggering point starts the ramp at elapsed time 0 and stamps its start. Later
        // points pass the elapsed seconds since then, so the factor follows the 15 s span, and the
        // result is always capped at maxModifiedAcc.
        if (!accModified) {
            modAcc = (float) Math.min(acc * MathUtils.rampFactor(0.0, accFactor, 15.0, 1.0), maxModifiedAcc);
            accModifyStart = clientTime;
            accModified = true;
        } else {
            modAcc = (float) Math.min(acc * MathUtils.rampFactor(Math.abs(clientTime - accModifyStart) / 1000.0, accFactor, 15.0, 1.0), maxModifiedAcc);
        }

        // The point's own accuracy is left as it is; the corrected value travels in extras, and
        // the log records both as "old->new".
        location.getExtras().putFloat("modify_acc", modAcc);
        location.getExtras().putInt("is_modified_acc", 1);
        jsonObject.put("modify_acc", LocateUtils.formatFloat(acc) + "->" + LocateUtils.formatFloat(modAcc));
    }

    /**
     * The readable toast appears only inside the comparison app package; the debug log and the
     * cloud report each depend on their own config switch, and both receive the raw JSON text.
     */
    private void logResult(JSONObject jsonObject) {
        String logText = LocateUtils.toReadableString(jsonObject);

        if ("com.meituan.mars.compareapp".equals(AppInfo.getPackageName())) {
            LogUtils.log("FusionLocationManager" + "\t" + "toast" + "\t" + logText);

            ToastUtils.show(logText);
        }

        if (LocateConfig.getInstance(ContextHolder.getContext()).isDebugLogEnabled()) {
            DebugLog.log(jsonObject.toString());
        }
        if (LocateConfig.getInstance(ContextHolder.getContext()).isCloudReportEnabled()) {
            CloudReporter.getInstance().report(jsonObject.toString());
        }

    }

    /**
     * Compares object references, not coordinates: a new MtLocation holding the same position is
     * not treated as a cache hit.
     */
    private MtLocation getCachedResult(MtLocation location) {
        LocationHistory lh = locationHistory;
        if (lh.lastInput != null && lh.lastInput == location && lh.lastOutput != null) {
            return lh.lastOutput;
        }
        return null;
    }


    /**
     * Main decision step, kept in one try block: any exception is logged and the caller gets the
     * original input unfiltered. The order matters: statistics and stability feed the filter, the
     * filter result picks the output, and the delay logic may then replace that output.
     */
    private MtLocation doFusion(MtLocation location, JSONObject jsonObject) {

        MtLocation input = location;
        MtLocation output = null;

        if (input == null || !LocationUtils.isValidLatLon(input)) {
            return null;
        }

        try {
            // Taken once here and used as the timestamp for every history entry and window check
            // in this call.
            clientTime = System.currentTimeMillis();
            pointSeq++;

            jsonObject.put("fusionVersion", "v9");
            jsonObject.put("model", model);
            jsonObject.put("carrier", manufacturer);
            jsonObject.put("clientTS", clientTime);
            jsonObject.put("点类型", "gears".equals(input.getProvider()) ? "NetWork" : "GPS");
            jsonObject.put("点序列", pointSeq);

            StringBuilder inputLocation = new StringBuilder();
            if (LocateConfig.getInstance(ContextHolder.getContext()).isLogLatLng()) {
                // Coordinates go into the log only when the config allows it; the other fields are
                // always logged.
                inputLocation.append("lat-").append(LocateUtils.formatDouble(input.getLatitude())).append("|").append("lng-").append(LocateUtils.formatDouble(input.getLongitude()));
            }
            inputLocation.append("|").append("provider-").append(input.getProvider()).append("|").append("orgtime-").append(input.getTime()).append("|").append("acc-").append(input.getAccuracy()).append("|").append("speed-").append(LocateUtils.roundFloat(input.getSpeed())).append("|").append("bear-").append(LocateUtils.roundFloat(input.getBearing())).append("|").append("from-").append(input.getExtras() != null ? input.getExtras().getString("from") : "null");
            jsonObject.put("inputLocation", inputLocation);

            jsonObject.put("isAllowHighQuality", QualityConfig.getInstance().isAllowHighQuality());


            //计算空间速度
            HashMap<String, Object> stats = buildSpaceSpeedMap(input);

            // Reset on every call and computed only for "mars" points, so any other provider
            // leaves it at -1.
            gpsStabilityResult = -1;

            if ("mars".equals(input.getProvider())) {
                Pair<Long, MtLocation> point = new Pair<>(clientTime, input);
                marsHistory.add(point);
                // Reads the window from config on each call, apart from the value stored at
                // construction.
                long windowMs = LocateConfig.getInstance(ContextHolder.getContext()).getFusionWindowMs();

                // Keeps only entries within the window relative to clientTime. With a 5000 ms
                // window, entries at 1000, 3000 and 7000, and clientTime 7000, the first entry
                // (age 6000) is dropped and the loop stops at 3000 (age 4000); the entry just
                // added has age 0, so the queue is not emptied.
                long timestamp = marsHistory.get(0).first;
                while (clientTime - timestamp > windowMs) {
                    marsHistory.remove(0);
                    if (marsHistory.size() > 0) {
                        timestamp = marsHistory.get(0).first;
                    } else {
                        break;
                    }
                }

                gpsStabilityResult = GpsStabilityCalculator.calculate(marsHistory, jsonObject);
            }

            //计算是否应该开启GnssListener
            jsonObject.put("gpsStabilityResult", gpsStabilityResult);
            // With high quality allowed and GNSS control on, a stable result (not -1) closes the
            // listener and -1 opens it, so a network point, whose result is always -1, opens it.
            // When high quality is not allowed, the listener is closed regardless of the GNSS
            // control switch.
            if (QualityConfig.getInstance().isAllowHighQuality()) {
                if (LocateConfig.getInstance(ContextHolder.getContext()).isGnssControlEnabled()) {
                    if (gpsStabilityResult != -1) {
                        if (GnssListenerManager.getInstance().isListening()) {
                            LogUtils.log("fusion::setGpsListenerState close");
                            GnssListenerManager.getInstance().setListening(false);
                            jsonObject.put("GnssStatus状态", "已关闭，室外稳定状态");
                        }
                    } else {
                        if (!GnssListenerManager.getInstance().isListening()) {
                            LogUtils.log("fusion::setGpsListenerState open");
                            GnssListenerManager.getInstance().setListening(true);
                            jsonObject.put("GnssStatus状态", "已重启，GPS点目前不稳定");
                        }
                    }
                }
            } else {
                if (GnssListenerManager.getInstance().isListening()) {
                    LogUtils.log("fusion::setGpsListenerState close");
                    GnssListenerManager.getInstance().setListening(false);
                    jsonObject.put("GnssStatus状态", "已关闭，离开打车首页");
                }
            }
            jsonObject.put("gnssStatusIsOpen", GnssListenerManager.getInstance().isListening());
            // Replaced on every call so the engine writes into this call's jsonObject and reads
            // the stability result just computed.
            FusionEngine.getInstance().setCallback(new FusionEngine.FusionCallback() {
                @Override
                public int getGpsStabilityResult() {
                    return instance.gpsStabilityResult;
                }

                @Override
                public void put(String key, Object value) {
                    try {
                        jsonObject.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The second element of the engine's pair is cast to Double; a score of 0.5 or more
            // counts as outdoor.
            boolean outdoor = (Double) FusionEngine.getInstance().detectIndoorOutdoor(input).second >= 0.5;
            jsonObject.put("融合室内外", outdoor);

            // Defaults are written before filtering so every point leaves with no delay and
            // unmodified accuracy unless a later step changes them.
            if (input.getExtras() == null) {
                input.setExtras(new Bundle());
            }
            input.getExtras().putLong("fusion_delay_time", 0);
            input.getExtras().putInt("is_modified_acc", 0);
            input.getExtras().putFloat("modify_acc", input.getAccuracy());
            // True means the point is dropped; the fallback branch below then re-emits an earlier
            // unfiltered point.
            boolean isFiltered = FusionFilter.fuse(input, outdoor, jsonObject, instance);
            if (!isFiltered) {
                output = input;


                //品质修正
                applySpaceSpeed(input, jsonObject, stats);

                //记录未被过滤的点，并移除超出时间窗口的点
                recentOutputs.add(new Pair<>(clientTime, input));
                long timeWindow = LocateConfig.getInstance(ContextHolder.getContext()).getFusionWindowMs();

                long timestamp = recentOutputs.get(0).first;
                while (clientTime - timestamp > timeWindow) {
                    recentOutputs.remove(0);
                    if (recentOutputs.size() > 0) {
                        timestamp = recentOutputs.get(0).first;
                    } else {
                        break;
                    }
                }
            } else if (recentOutputs.size() >= 1) {
                if (!selectByAccuracy) {
                    output = recentOutputs.get(recentOutputs.size() - 1).second;
                } else {
                    // With at least five recent points, the one with the smallest accuracy value
                    // wins, and ties go to the later one because of <=. For accuracies 20, 15, 30,
                    // 15 and 40, the entry at index 3 is chosen.
                    if (recentOutputs.size() >= 5) {
                        output = null;
                        double minAcc = Double.MAX_VALUE;

                        for (int i = 0; i < recentOutputs.size(); i++) {
                            Pair<Long, MtLocation> pair = recentOutputs.get(i);
                            if (pair.second.getAccuracy() <= minAcc) {
                                output = pair.second;
                                minAcc = pair.second.getAccuracy();
                            }
                        }
                        jsonObject.put("选点策略", true);
                    } else {
                        output = recentOutputs.get(recentOutputs.size() - 1).second;
                    }
                }
                // The re-emitted earlier point carries no delay, even if it had one when it was
                // first sent out.
                output.getExtras().putLong("fusion_delay_time", 0);
            }


            //首点或间隔过长后的点精度较差时，标记延迟时间

            if (delayEnabled && (pointSeq == 1 || FusionFilter.timeGapExceeded)) {
                this.isFirstFix = false;
                this.isBackgroundFix = false;
                // A poor point is a "mars" point at or above marsAccThreshold, or a "gears" point
                // at or above the online or offline threshold, chosen by the outdoor result. Such
                // a point is emitted even if it was filtered, and it carries the full delay.
                if (("mars".equals(input.getProvider()) && input.getAccuracy() >= marsAccThreshold)
                        || ("gears".equals(input.getProvider()) && outdoor && input.getAccuracy() >= gearsAccThresholdOnline)
                        || ("gears".equals(input.getProvider()) && !outdoor && input.getAccuracy() >= gearsAccThresholdOffline)) {

                    hasCandidate = true;
                    if (pointSeq == 1) {
                        this.isFirstFix = true;
                    } else if (FusionFilter.timeGapExceeded) {
                        this.isBackgroundFix = true;
                    }
                    input.getExtras().putLong("fusion_delay_time", delayMs);
                    candidateTime = clientTime;
                    firstPointCandidate = location;
                    output = location;
                }
            }

            // Not entered on the call that set the candidate, because clientTime equals
            // candidateTime then. It applies only to later calls within delayMs of the candidate.
            if (delayEnabled && hasCandidate && clientTime > this.candidateTime && clientTime - candidateTime <= delayMs) {
                /*
                延迟期内：acc更小且经纬度都变化的点替代原点；
                否则更新剩余延迟时间
                 */
                if ((input.getAccuracy() < firstPointCandidate.getAccuracy() && input.getLatitude() != firstPointCandidate.getLatitude() && input.getLongitude() != firstPointCandidate.getLongitude())) {

                    output = input;
                    hasCandidate = false;
                    if (isFiltered) {
                        recentOutputs.add(new Pair<>(clientTime, input));
                        jsonObject.put("飘点放行", true);
                    }

                    if (isFirstFix) {
                        jsonObject.put("首点修正", "全局" + pointSeq);
                        isFirstFix = false;
                    } else if (isBackgroundFix) {
                        jsonObject.put("首点修正", "后台" + pointSeq);
                        isBackgroundFix = false;
                    }
                } else {
                    // Otherwise the point carries the remaining delay: with delayMs 3000, a
                    // candidate at 1000 and clientTime 2200, the value is 1800. The point is
                    // emitted only if it passed the filter.
                    input.getExtras().putLong("fusion_delay_time", delayMs - (clientTime - candidateTime));
                    if (!isFiltered) {
                        output = input;
                    }

                }
            }


            if (output != null) {
                StringBuilder outputLocation = new StringBuilder();
                if (LocateConfig.getInstance(ContextHolder.getContext()).isLogLatLng()) {
                    outputLocation.append("lat-").append(LocateUtils.formatDouble(output.getLatitude())).append("|").append("lng-").append(LocateUtils.formatDouble(output.getLongitude()));
                }
                outputLocation.append("|").append("provider-").append(output.getProvider()).append("|").append("orgtime-").append(output.getTime()).append("|").append("acc-").append(output.getAccuracy()).append("|").append("speed-").append(LocateUtils.roundFloat(output.getSpeed())).append("|").append("bear-").append(LocateUtils.roundFloat(output.getBearing())).append("|").append("from-").append(output.getExtras() != null ? output.getExtras().getString("from") : "null");

                // Values are read from the output's extras, which may come from an earlier point
                // when a fallback was chosen.
                if (output.getExtras() != null) {
                    jsonObject.put("fusion_delay_time", output.getExtras().getLong("fusion_delay_time", 0));
                    jsonObject.put("is_modified_acc", output.getExtras().getInt("is_modified_acc", 0));
                }
                jsonObject.put("outputLocation", outputLocation);
            }
            returnTime = System.currentTimeMillis();
            jsonObject.put("returnTS", returnTime);
            // Stored only on the normal path; an exception skips this, so these fields keep their
            // previous values.
            lastFusionTime = clientTime;
            lastInputLocation = location;
            lastReturnTime = returnTime;
            lastOutputLocation = output;

            AppInfo.init(ContextHolder.getContext());
            // In the comparison app the input is always returned, with the filter decision and
            // readable log attached, so every point can be shown.
            if ("com.meituan.mars.compareapp".equals(AppInfo.getPackageName())) {
                input.getExtras().putBoolean("isFilterGpsPoint", isFiltered);
                input.getExtras().putString("fusion_toast", LocateUtils.toReadableString(jsonObject));
                return input;
            }

            return output;
        } catch (Exception e) {
            DebugLog.log("fusionLocationMain:" + e.getMessage());
        }
        return location;

    }

    /**
     * Returns a map holding only spaceSpeedIsValid=false when the feature is off, and
     * applySpaceSpeed then returns at its first check. Otherwise the point is added, the window is
     * trimmed the same way as marsHistory, and the statistics are computed over what remains.
     */
    private HashMap<String, Object> buildSpaceSpeedMap(MtLocation location) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("spaceSpeedIsValid", false);

        if (!spaceSpeedEnabled) {
            return result;
        }

        Pair<Long, MtLocation> pair = new Pair<>(clientTime, location);
        spaceSpeedHistory.add(pair);

        long timestamp = spaceSpeedHistory.get(0).first;
        while (clientTime - timestamp > windowMs) {
            spaceSpeedHistory.remove(0);
            if (spaceSpeedHistory.size() > 0) {
                timestamp = spaceSpeedHistory.get(0).first;
            } else {
                break;
            }
        }

        return SpaceSpeedStats.computeSpaceSpeedStats(spaceSpeedHistory);
    }

    /**
     * Gives 0 for a null location, missing extras or a missing key; otherwise it is the delay set
     * by doFusion in milliseconds.
     */
    public long getFusionDelay(MtLocation location) {
        if (location == null) {
            return 0;
        }
        return location.getExtras() != null ? location.getExtras().getLong("fusion_delay_time", 0) : 0;
    }


    /**
     * The location must not be null, since its extras are touched before anything else. The JSON
     * log is sent even when fuse fails with a JSONException.
     */
    public MtLocation processLocation(MtLocation location, LocationInfoSource strategy) {
        MtLocation out = null;
        JSONObject jsonObject = new JSONObject();
        try {
            if (location.getExtras() == null) {
                location.setExtras(new Bundle());
            }
            out = fuse(location, jsonObject);

            if (strategy instanceof NaviInstantStrategy) {
                // 导航即时模式返回原始点，仅标记是否被过滤
                location.getExtras().putBoolean("is_filter", out != location);
                out = location;
                jsonObject.put("mAdopter", "NaviInstant");
            } else if (strategy instanceof TimerStrategy) {
                jsonObject.put("mAdopter", "Timer");
            }
        } catch (JSONException e) {
            DebugLog.log("fusionLocationMain:" + e.getMessage());
        }

        logResult(jsonObject);
        return out;
    }


    /**
     * Closes the previous segment with the current time before appending the new one; the
     * copy-on-write list gives readers a snapshot while segments are added.
     */
    public void addSegment(long startTime, float accuracy) {
        if (lastSegment != null) {
            lastSegment.endTime = System.currentTimeMillis();
        }
        lastSegment = new LocationSegment(startTime, accuracy);
        segments.add(lastSegment);
    }


    /**
     * time holds the start passed in, while startTime records when the object was built; endTime
     * stays 0 until addSegment opens the next segment.
     */
    private static class LocationSegment {
        long time;
        float accuracy;
        long startTime = System.currentTimeMillis();
        long endTime;

        public LocationSegment(long startTime, float accuracy) {
            this.time = startTime;
            this.accuracy = accuracy;
        }
    }


}
