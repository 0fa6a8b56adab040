/*
 * Runs a four-state extended Kalman filter (local x, local y, yaw, speed) over a stream of
 * location fixes and decides for each fix whether it is a drifting bad point. fuse is the entry
 * point. It resets the filter on the first point or after a gap of more than 60 s. Otherwise it
 * calls predict, then updateMeasurement, then updateState, and checks the filtered position and
 * the raw point-to-point speed against thresholds. All matrices, flags and thresholds are static,
 * so there is a single shared filter and points must reach fuse in time order. lastPointBad and
 * the FusionLocationManager counters carry each verdict into the next call.
 */
package com.meituan.android.common.locate.filter;

import android.util.Pair;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.config.LocateConfig;
import com.meituan.android.common.locate.context.ContextHolder;
import com.meituan.android.common.locate.fusion.FusionLocationManager;
import com.meituan.android.common.locate.fusion.gnss.GnssListenerManager;
import com.meituan.android.common.locate.fusion.matrix.Matrix;
import com.meituan.android.common.locate.fusion.state.GnssStatusHolder;
import com.meituan.android.common.locate.fusion.state.MotionStateHolder;
import com.meituan.android.common.locate.fusion.util.LocateUtils;
import com.meituan.android.common.locate.fusion.util.MathUtils;
import com.meituan.android.common.locate.gears.DebugLog;
import com.meituan.android.common.locate.util.LocationUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Kalman Filter For Fusion
 */
public class FusionFilter {

    // track vehicle state: [x, y, yaw, speed]
    private static Matrix state = new Matrix(1,4);
    /**
     * After reset or predict this refers to the same Matrix object as state, so a write through
     * either name changes both.
     */
    private static Matrix predictedState = new Matrix(1, 4);

    // the state measurement residual
    private static Matrix residual = new Matrix(1,4);

    // Jacobian is a matrix of all first-order partial derivatives of a vector- or scalar-valued function with respect to another vector.
    // It represents the derivative of the vehicle state after a single step time with regard to the original state
    private static Matrix stateJacobian = Matrix.identity(4, 4);

    // the state covariance
    private static Matrix covariance = Matrix.identity(4,4);
    private static Matrix predictedCovariance = Matrix.identity(4,4);

    // the system noise covariance (process noise)
    private static Matrix processNoise = Matrix.identity(4, 4);

    // the observation matrix H
    private static Matrix innovationCovariance = Matrix.identity(4, 4);

    // the measurement noise covariance R
    private static Matrix measurementNoise = Matrix.identity(4, 4);

    // the step time [ms]
    public static long timeInterval = 1000L;

    // whether the previous point was judged as a bad point
    public static boolean lastPointBad = false;

    // the moving speed from last input point to current point
    public static double speed = 0.0;

    // whether current point time maybe from background
    public static boolean timeGapExceeded = false;

    // whether current point is bad point in kalman filter bad point filter.
    public static boolean isBadPoint = false;
    /**
     * Overwritten by whichever rule decides last in fuse and written to the trace as the verdict's
     * explanation.
     */
    public static String reason = "默认非飘点";

    // if the gnss_status is invalid, we use the defaultVariance instead
    private static double defaultVariance = 10;

    // gnss variance threshold for determine whether add this gps point to the KF
    private static double indoorGnssThreshold = LocateConfig.getInstance(ContextHolder.getContext()).getIndoorGnssThreshold();
    private static double outdoorGnssThreshold = LocateConfig.getInstance(ContextHolder.getContext()).getOutdoorGnssThreshold();

    /**
     * Checked only against "gears" fixes in fuse.
     */
    private static int accuracyThreshold = LocateConfig.getInstance(ContextHolder.getContext()).getNetworkAccuracyThreshold();

    private static double indoorNetworkSpeedThreshold = LocateConfig.getInstance(ContextHolder.getContext()).getIndoorNetworkSpeedThreshold();
    private static double indoorGpsSpeedThreshold = LocateConfig.getInstance(ContextHolder.getContext()).getIndoorGpsSpeedThreshold();

    private static double indoorDistanceThreshold = LocateConfig.getInstance(ContextHolder.getContext()).getIndoorDistanceThreshold();
    private static double outdoorDistanceThreshold = LocateConfig.getInstance(ContextHolder.getContext()).getOutdoorDistanceThreshold();

    /**
     * Origin of the local x/y frame. Only reset assigns it, so every later fix is an offset from
     * the first point or from the point taken after the last long gap.
     */
    private static double lastLatitude = 0;
    private static double lastLongitude = 0;

    /**
     * Keys into GnssStatusHolder's status map; gnssScoreKey also names the score entry in the
     * trace.
     */
    private static String gnssTimeStampKey = "gnssStatusTimeStamp";
    private static String gnssScoreKey = "gnssStatusScore";
    private static String totalSateCountKey = "totalSateCount";
    private static String usedGpsSateCountKey = "usedGpsSateCount";
    /**
     * Set to 1 in a fix's extras when a network fix is rejected for accuracy.
     */
    private static String naviInstantKey = "navi_instant";
    /**
     * 计算新的State与Covariance
     */
    public static void updateState() {

        // calculate Kalman gain
        Matrix kalmanGain = covariance.times(innovationCovariance.transpose()).times(innovationCovariance.times(covariance).times(innovationCovariance.transpose()).plus(measurementNoise).inverse());

        // The gain on the line above has column form K = P Hᵀ (H P Hᵀ + R)⁻¹ while the state is a
        // row vector, so the correction below applies K transposed. This residual is the
        // measurement minus the predicted observation state·H.
        Matrix measurementResidual = residual.minus(state.times(innovationCovariance));
        // Wraps the yaw difference into [-π, π] so headings on either side of the ±π seam are not
        // treated as almost a full turn apart. For example, a measured 3.1 against a state of -3.1
        // gives 6.2, which becomes about -0.08.
        if (measurementResidual.get(0, 2) > Math.PI) {
            measurementResidual.set(0, 2, measurementResidual.get(0, 2) - 2 * Math.PI);
        }

        if (measurementResidual.get(0, 2) < -Math.PI) {
            measurementResidual.set(0, 2, measurementResidual.get(0, 2) + 2 * Math.PI);
        }

        state = state.plus(measurementResidual.times(kalmanGain.transpose()));
        // The correction can push yaw outside its range, so it is normalized again.
        state.set(0, 2, MathUtils.normalizeAngle(state.get(0, 2)));

        Matrix identity = Matrix.identity(4, 4);
        // Joseph form (I−KH)P(I−KH)ᵀ + KRKᵀ, which keeps the covariance symmetric even when rows
        // of H are zeroed and R holds huge values.
        covariance = identity.minus(kalmanGain.times(innovationCovariance)).times(covariance).times(identity.minus(kalmanGain.times(innovationCovariance)).transpose()).plus(kalmanGain.times(measurementNoise).times(kalmanGain.transpose()));
    }

    /**
     * reset the filters
     * @param firstPoint first point
     */
    public static void reset(MtLocation firstPoint) {
        // The first point becomes the frame origin, which is why the initial position below is (0,
        // 0).
        lastLatitude = firstPoint.getLatitude();
        lastLongitude = firstPoint.getLongitude();
        // initial position
        state.set(0, 0, 0);
        state.set(0, 1, 0);
        // Turns a compass bearing (degrees clockwise from north) into an angle measured so that
        // predict can use cos(yaw) for x and sin(yaw) for y: bearing 90 gives π/2 − π/2 = 0, and
        // bearing 0 gives π/2.
        state.set(0, 2, MathUtils.normalizeAngle(Math.PI / 2 - MathUtils.toRadians(firstPoint.getBearing())));
        state.set(0, 3, firstPoint.getSpeed());


        predictedState = state;

        // state covariance
        covariance = Matrix.identity(4, 4);
        // Wide initial uncertainty (500 std on x and y, π on yaw, 50 on speed) lets the first
        // measurements dominate the estimate.
        covariance.set(0, 0, 500 * 500);
        covariance.set(1, 1, 500 * 500);
        covariance.set(2, 2, Math.PI * Math.PI);
        covariance.set(3, 3, 50 * 50);

        predictedCovariance = covariance;

        // predict noise
        processNoise = Matrix.identity(4, 4);
        // Added once per predict whatever the length of timeInterval: std 8 on position and speed,
        // π/4 on yaw.
        processNoise.set(0, 0, 8 * 8);
        processNoise.set(1, 1, 8 * 8);
        processNoise.set(2, 2, (Math.PI / 4) * (Math.PI / 4));
        processNoise.set(3, 3, 8 * 8);
    }

    /**
     * update measurement noise using the sensor covariance
     */
    public static void updateMeasurement(MtLocation mtLocation, boolean indoor, String movement) {
        // Offset of the new fix from the frame origin; this is the measured x and y.
        Pair<Double, Double> deltaXY = MathUtils.toLocalXY(mtLocation.getLatitude(),
                mtLocation.getLongitude(), lastLatitude, lastLongitude, 0);

        residual.set(0, 0, deltaXY.first);
        residual.set(0, 1, deltaXY.second);
        residual.set(0, 2,  MathUtils.normalizeAngle(Math.PI / 2 - MathUtils.toRadians(mtLocation.getBearing())));
        residual.set(0, 3,  mtLocation.getSpeed());

        // Rebuilt on every call so entries zeroed for the previous fix do not carry over.
        innovationCovariance = Matrix.identity(4, 4);
        measurementNoise = Matrix.identity(4, 4);
        if (indoor) {
            // For network fixes, yaw and speed are removed from the update three ways: the H entry
            // is zeroed, the measured value is set to 0, and the noise is set to 1e15. Only
            // position updates, with a std of 50 indoors.
            if ("gears".equals(mtLocation.getProvider())) {
                measurementNoise.set(0, 0, 50 * 50);
                measurementNoise.set(1, 1, 50 * 50);
                innovationCovariance.set(2, 2, 0.0);
                residual.set(0, 2, 0.0);
                measurementNoise.set(2, 2, 1e15);
                innovationCovariance.set(3, 3, 0.0);
                residual.set(0, 3, 0.0);
                measurementNoise.set(3, 3, 1e15);
            } else {
                if (GnssListenerManager.getInstance().isGnssStatusAvailable()) {
                    // Noise is accuracy² × GNSS score; for example, accuracy 10 and score 2 give
                    // 200. A missing score falls back to 10.
                    measurementNoise.set(0, 0, mtLocation.getAccuracy() * mtLocation.getAccuracy() * LocateUtils.getDouble(GnssStatusHolder.getStatusMap().get(gnssScoreKey), defaultVariance));
                    measurementNoise.set(1, 1, mtLocation.getAccuracy() * mtLocation.getAccuracy() * LocateUtils.getDouble(GnssStatusHolder.getStatusMap().get(gnssScoreKey), defaultVariance));

                } else {
                    measurementNoise.set(0, 0, mtLocation.getAccuracy() * mtLocation.getAccuracy() * defaultVariance);
                    measurementNoise.set(1, 1, mtLocation.getAccuracy() * mtLocation.getAccuracy() * defaultVariance);
                }
                measurementNoise.set(2, 2, Math.PI * Math.PI);//180度 的方差
                measurementNoise.set(3, 3, 500 * 500);
            }

            // 如果是静止且移动速度还很大，则说明是乱飞点，进行抑制
            if ("静止".equals(movement) && mtLocation.getSpeed() > 3) {
                // These overrides replace the provider-specific values above. If the motion state
                // is "静止" but the fix reports more than 3 m/s, position std becomes 50 and the
                // speed is measured as 0 with negligible weight. If the speed is above 5
                // regardless of motion, position std becomes 500 and speed weight is even lower.
                measurementNoise.set(0, 0, 50 * 50);
                measurementNoise.set(1, 1, 50 * 50);
                residual.set(0, 3, 0.0);
                measurementNoise.set(3, 3, 1e15);
            } else if (mtLocation.getSpeed() > 5) {
                // 如果速度变得很大，则说明这是一个drop的点，进行抑制
                measurementNoise.set(0, 0, 500 * 500);
                measurementNoise.set(1, 1, 500 * 500);
                residual.set(0, 3, 0.0);
                measurementNoise.set(3, 3, 1e30);
            }
        } else {
            // Same as the indoor network case, but with a position std of 500.
            if ("gears".equals(mtLocation.getProvider())) {
                measurementNoise.set(0, 0, 500 * 500);
                measurementNoise.set(1, 1, 500 * 500);
                innovationCovariance.set(2, 2, 0.0);
                residual.set(0, 2, 0.0);
                measurementNoise.set(2, 2, 1e15);
                innovationCovariance.set(3, 3, 0.0);
                residual.set(0, 3, 0.0);
                measurementNoise.set(3, 3, 1e15);
            } else {
                if (GnssListenerManager.getInstance().isGnssStatusAvailable()) {
                    // 室外卫星观测数比较好，默认是晴天，则给较小的方差
                    double gnssScore = LocateUtils.getDouble(GnssStatusHolder.getStatusMap().get(gnssScoreKey), defaultVariance);

                    // At a score of 3 or less the score itself is the multiplier. Above 3 a fixed
                    // 5 is used, so accuracy 10 with score 4 gives 100 × 5 = 500.
                    if (gnssScore <= 3) {
                        measurementNoise.set(0, 0, mtLocation.getAccuracy() * mtLocation.getAccuracy() * LocateUtils.getDouble(GnssStatusHolder.getStatusMap().get(gnssScoreKey), defaultVariance));
                        measurementNoise.set(1, 1, mtLocation.getAccuracy() * mtLocation.getAccuracy() * LocateUtils.getDouble(GnssStatusHolder.getStatusMap().get(gnssScoreKey), defaultVariance));
                        // 0.12184696791468343 为20度的方差
                        measurementNoise.set(2, 2, (mtLocation.getSpeed() >= 3f ? 0.12184696791468343 : Math.PI * Math.PI));
                        // At 3 m/s or more, heading and speed are trusted much more (speed std 3
                        // instead of 10).
                        measurementNoise.set(3, 3, (mtLocation.getSpeed() >= 3f ? 3 * 3 : 10 * 10));
                    } else {
                        measurementNoise.set(0, 0, mtLocation.getAccuracy() * mtLocation.getAccuracy() * defaultVariance / 2);
                        measurementNoise.set(1, 1, mtLocation.getAccuracy() * mtLocation.getAccuracy() * defaultVariance / 2);
                        measurementNoise.set(2, 2, (mtLocation.getSpeed() >= 3f ? 0.12184696791468343 : Math.PI * Math.PI / 2));
                        measurementNoise.set(3, 3, (mtLocation.getSpeed() >= 3f ? 3 * 3 : 10 * 10));
                    }
                } else {
                    // Without GNSS status, the noise matches the score-above-3 case.
                    measurementNoise.set(0, 0, mtLocation.getAccuracy() * mtLocation.getAccuracy() * defaultVariance / 2);
                    measurementNoise.set(1, 1, mtLocation.getAccuracy() * mtLocation.getAccuracy() * defaultVariance / 2);
                    measurementNoise.set(2, 2, (mtLocation.getSpeed() >= 3 ? 0.12184696791468343 : Math.PI * Math.PI / 2));
                    measurementNoise.set(3, 3, (mtLocation.getSpeed() >= 3 ? 3 * 3 : 10 * 10));
                }
            }
        }

        // Runs after the indoor and outdoor branches, so for "mars" fixes with GNSS status it
        // replaces all four noise values set above, including the indoor suppression; measured
        // values zeroed above stay zero. Fewer than 4 used GPS satellites (a missing count counts
        // as 0) gets the full multiplier of 10, otherwise it is halved. Without GNSS status, the
        // earlier values stand.
        if ("mars".equals(mtLocation.getProvider())) {
            if (GnssListenerManager.getInstance().isGnssStatusAvailable()
                    && LocateUtils.getInt(GnssStatusHolder.getStatusMap().get(usedGpsSateCountKey), 0) < 4) {
                measurementNoise.set(0, 0, mtLocation.getAccuracy() * mtLocation.getAccuracy() * defaultVariance);
                measurementNoise.set(1, 1, mtLocation.getAccuracy() * mtLocation.getAccuracy() * defaultVariance);
                // 0.27415567780803773 为30度的方差
                measurementNoise.set(2, 2, (mtLocation.getSpeed() >= 3f ? 0.27415567780803773 : (Math.PI / 2) * (Math.PI / 2)));
                measurementNoise.set(3, 3, (mtLocation.getSpeed() >= 3f ? 10 * 10 : 50 * 50));
            } else if (GnssListenerManager.getInstance().isGnssStatusAvailable()) {
                measurementNoise.set(0, 0, mtLocation.getAccuracy() * mtLocation.getAccuracy() * defaultVariance / 2);
                measurementNoise.set(1, 1, mtLocation.getAccuracy() * mtLocation.getAccuracy() * defaultVariance / 2);
                measurementNoise.set(2, 2, (mtLocation.getSpeed() >= 3f ? 0.12184696791468343 : Math.PI * Math.PI / 2));
                measurementNoise.set(3, 3, (mtLocation.getSpeed() >= 3f ? 3 * 3 : 10 * 10));
            }
        }
    }

    /**
     * @param indoor whether is currently indoor
     */
    public static void predict(boolean indoor) {
        // Indoors, position is held and the speed state is divided by 10 on every step (4 becomes
        // 0.4), with an identity Jacobian. Because predictedState aliases state, the division
        // changes state directly.
        if (indoor) {
            predictedState = state;
            predictedState.set(0, 3, predictedState.get(0, 3) / 10);
            stateJacobian = Matrix.identity(4, 4);
        } else {
            // Outdoors a constant-velocity model moves the position along yaw. All reads happen
            // before the writes, so the shared object is safe to update in place.
            predictedState = state;

            // constant velocity model
            double x = predictedState.get(0, 0);
            double y = state.get(0, 1);
            double yaw = state.get(0, 2);
            double speed = state.get(0, 3);

            // timeInterval is in ms, so it is divided by 1000: speed 10, yaw 0 and 1500 ms move x
            // by 15.
            predictedState.set(0, 0, x + timeInterval * speed * Math.cos(yaw) / 1000);
            predictedState.set(0, 1, y + timeInterval * speed * Math.sin(yaw) / 1000);
            // Partial derivatives of the new x and y with respect to yaw and speed; diagonal
            // entries stay 1.
            stateJacobian.set(0, 2, -Math.sin(yaw) * speed * timeInterval / 1000);
            stateJacobian.set(0, 3, timeInterval * Math.cos(yaw) / 1000);
            stateJacobian.set(1, 2, Math.cos(yaw) * speed * timeInterval / 1000);
            stateJacobian.set(1, 3, timeInterval * Math.sin(yaw) / 1000);
        }

        // P = F P Fᵀ + Q, using the Jacobian built above.
        predictedCovariance = stateJacobian.times(covariance).times(stateJacobian.transpose()).plus(processNoise);

        // The predicted values become the current ones that updateState corrects.
        state = predictedState;
        covariance = predictedCovariance;
    }


    /**
     * the detail validity check
     * 返回是否是飘点
     * @param fusionLoc input kalman measurement location
     */
    public static boolean fuse(MtLocation fusionLoc, Boolean indoor, JSONObject kfTrace, FusionLocationManager fusionLoactionManager) {



        // 经纬度不合理
        if (!LocationUtils.isValidLatLon(fusionLoc)) {
            // Returns before the per-call flags are reset, so isBadPoint, reason, lastPointBad,
            // the counters and kfTrace all keep their previous values.
            return true;
        }
        // reset
        timeGapExceeded = false;
        // Per-call flags start as a pass.
        isBadPoint = false;
        reason = "默认非飘点";
        try {
            double movingDistance = 0;

            // A lastFusionTime of 0 means no earlier fusion, and timeInterval keeps its old value.
            if (fusionLoactionManager.lastFusionTime != 0) {
                timeInterval = fusionLoactionManager.clientTime - fusionLoactionManager.lastFusionTime;

                kfTrace.put("时间间隔", timeInterval);
                // A gap of more than 60 s triggers the reset below instead of a filter step.
                if (timeInterval > 60000) { // 超过一分钟间隔直接重置
                    timeGapExceeded = true;
                }

            }

            // A repeated timestamp returns the previous verdict without touching the filter or the
            // counters, before a zero interval could be used as a divisor for speed.
            if (fusionLoactionManager.clientTime == fusionLoactionManager.lastFusionTime) {
                reason = "和上一个点为同一个点";

                kfTrace.put("当前点是否飘点", lastPointBad);
                kfTrace.put("判断原因", reason);
                return lastPointBad;
            }

            // 首点或后台返回时重置滤波器
            if (fusionLoactionManager.pointSeq == 1 || timeGapExceeded) {
                // The first point or the first point after a long gap always passes and counts as
                // a passed point.
                reset(fusionLoc);

                reason = timeGapExceeded ? "放-后台返回,距上一个点:" + LocateUtils.formatDecimal(timeInterval / 1000.0) + "s" : "放-主流程首点冷启动";
                kfTrace.put("当前点是否飘点", isBadPoint);
                kfTrace.put("判断原因", reason);
                lastPointBad = isBadPoint;
                fusionLoactionManager.fusionStatus ++;
                fusionLoactionManager.fallbackCount = 0;

                return isBadPoint;
            }

            // continue sensor fusion

            /**
             * 动静
             */
            String movement = LocateUtils.getString(MotionStateHolder.getStateMap().get("motionState"), "");
            // Uses "" when no motion state is stored; updateMeasurement compares it against "静止".
            kfTrace.put("动静", movement);
            kfTrace.put("室内静止",  "静止".equals(movement) && indoor);

            // Order matters: predict advances the state by timeInterval, updateMeasurement fills
            // the measurement, H and R, and updateState consumes them.
            predict(indoor);
            updateMeasurement(fusionLoc, indoor, movement);

            /**
             * 飘点过滤
             */
            // calculate post-fusion point by using extended Kalman Filter
            if (fusionLoactionManager.lastInputLocation != null) {
                // Raw distance between this input and the previous input, not the filtered
                // position; it stays 0 when there is no previous input.
                movingDistance = MathUtils.distance(fusionLoc.getLongitude(), fusionLoc.getLatitude(), fusionLoactionManager.lastInputLocation.getLongitude(), fusionLoactionManager.lastInputLocation.getLatitude());
            }
            // Distance per ms × 1000: 30 over 1500 ms gives 20, which triggers the speed rule
            // below.
            speed = movingDistance / timeInterval * 1000;

            kfTrace.put("前后点距离", LocateUtils.formatDecimal(movingDistance));
            kfTrace.put("前后点速度", LocateUtils.formatDecimal(speed));

            updateState();
            // output matched location(post fusion) : state[0], state[1]
            Pair<Double, Double> latlng = MathUtils.toLatLng(state.get(0, 0), state.get(0, 1), lastLatitude, lastLongitude, 0);
            // Gap between the filtered and raw positions; a large value means the fix disagrees
            // with the track.
            double fixObserveDistance = MathUtils.distance(latlng.second, latlng.first, fusionLoc.getLongitude(), fusionLoc.getLatitude());

            kfTrace.put("mFusionMarsLat", LocateUtils.formatCoordinate(latlng.first));
            kfTrace.put("mFusionMarsLon", LocateUtils.formatCoordinate(latlng.second));
            kfTrace.put("kfUpdateAndObserveDistance", LocateUtils.formatDecimal(fixObserveDistance));

            // 预测和观测的反算与GPS的距离

            // 启动主流程基础的缺点过滤
            if (!indoor && fixObserveDistance >= outdoorDistanceThreshold) {
                // Only the first matching rule in this else-if chain applies, so the distance
                // thresholds take priority over the speed thresholds.
                isBadPoint = true;
                reason = "卡-室外预测和观测距离" + LocateUtils.formatDecimal(fixObserveDistance) + "ge" + outdoorDistanceThreshold + "米";
            } else if (indoor && fixObserveDistance >= indoorDistanceThreshold) {
                isBadPoint = true;
                reason = "卡-室内预测和观测距离" + LocateUtils.formatDecimal(fixObserveDistance) + "ge" + indoorDistanceThreshold + "米";
            } else if (fusionLoc.getAccuracy() >= accuracyThreshold && "gears".equals(fusionLoc.getProvider())) {
                isBadPoint = true;
                reason = "卡-network-acc" + LocateUtils.formatDecimal(fusionLoc.getAccuracy()) + "-ge" + accuracyThreshold;
                fusionLoc.getExtras().putInt(naviInstantKey, 1);
            } else if (speed >= 20 && !lastPointBad) {
                // Skipped when the previous point was bad, so a point at 25 m/s right after a
                // rejected one passes this rule.
                isBadPoint = true;
                reason = "卡-前后两点间speed" + LocateUtils.formatDecimal(speed) + "-ge20m/s";
            } else if (movingDistance >= 20 && timeInterval < 1000) {
                // A jump of 20 or more in less than one second.
                isBadPoint = true;
                reason = "卡-前后两点间dis" + LocateUtils.formatDecimal(movingDistance) + "-ge20米";
            } else if (indoor && speed >= 5 && !lastPointBad) {
                isBadPoint = true;
                reason = "卡-室内点speed-ge5m/s";
            } else if (indoor && speed >= indoorNetworkSpeedThreshold && "gears".equals(fusionLoc.getProvider())) {
                isBadPoint = true;
                reason = "卡-室内网络点speed-ge15m/s";
            } else if (indoor && speed >= indoorGpsSpeedThreshold && "mars".equals(fusionLoc.getProvider())) {
                isBadPoint = true;
                reason = "卡-室内gps点speed-ge20m/s";
            }

            if ("mars".equals(fusionLoc.getProvider())) {
                // This check runs after the chain and can overturn it either way. GPS speed 0.5
                // with spatial speed 5 differs by only 4.5, so the second branch rejects it. GPS
                // speed 3 with spatial speed 6 reaches the third branch and clears an earlier
                // rejection.
                if (Math.abs(speed - fusionLoc.getSpeed()) >= 5) {
                    isBadPoint = true;
                    reason = "卡-前后两点间speed和gps速度差异-ge5m/s";
                } else if (fusionLoc.getSpeed() < 1 && speed >= 5) {
                    isBadPoint = true;
                    reason = "卡-gps自身0速度但空间速度大于5";
                } else if (fusionLoc.getSpeed() >= 1 && Math.abs(speed - fusionLoc.getSpeed()) < 5) {
                    isBadPoint = false;
                    reason = "放-gps-speed=gt1-absdiff小于5m/s";
                }
            }

            /**
             * 针对gps,根据gps的质量调整过滤策略
             */
            if ("mars".equals(fusionLoc.getProvider()) && !isBadPoint && GnssListenerManager.getInstance().isGnssStatusAvailable()) {
                // Quality check only for "mars" fixes still passing; a missing score is treated as
                // 10.
                HashMap<String, Object> currStaticsMap = GnssStatusHolder.getStatusMap();
                int totalSateCount = LocateUtils.getInt(currStaticsMap.get(totalSateCountKey), 0);
                long currGgsStaus = LocateUtils.getLong(currStaticsMap.get(gnssTimeStampKey), 0L);
                double currGnssStatusScore = LocateUtils.getDouble(currStaticsMap.get(gnssScoreKey), 10.0D);
                kfTrace.put(gnssScoreKey, LocateUtils.formatDecimal(currGnssStatusScore));
                //方差小于阈值主流程放点
                if (totalSateCount > 0 && System.currentTimeMillis() - currGgsStaus <= 10000) {
                    // Applies only when satellites are counted and the status is no more than 10 s
                    // older than the wall clock; otherwise the verdict is unchanged.
                    if (indoor) {
                        if (currGnssStatusScore <= indoorGnssThreshold) {
                            reason = "放-室内gnss" + LocateUtils.formatDecimal(currGnssStatusScore) + "-le" + indoorGnssThreshold;
                        } else {
                            isBadPoint = true;
                            reason = "卡-室内gnss" + LocateUtils.formatDecimal(currGnssStatusScore) + "-gt" + indoorGnssThreshold;
                        }
                    } else {
                        if (currGnssStatusScore <= outdoorGnssThreshold) {
                            reason = "放-室外gnss" + LocateUtils.formatDecimal(currGnssStatusScore) + "-le" + outdoorGnssThreshold;
                        } else {
                            isBadPoint = true;
                            reason = "卡-室外gnss" + LocateUtils.formatDecimal(currGnssStatusScore) + "-gt" + outdoorGnssThreshold;
                        }
                    }
                }

            }

            // 支持步行和驾车跳转放点策略
            if ("mars".equals(fusionLoc.getProvider()) && fusionLoactionManager.gpsStabilityResult != -1) {
                // Overrides every rule above: any "mars" fix passes when gpsStabilityResult is not
                // -1.
                isBadPoint = false;
                reason = "放-驾车或步行";
            }

            if (isBadPoint) {
                // fusionStatus counts consecutive passes and fallbackCount counts consecutive
                // rejects, so a reject zeroes one and increments the other.
                fusionLoactionManager.fusionStatus = 0;
                fusionLoactionManager.fallbackCount ++;

                // 记录卡点log
                DebugLog.logLocation(fusionLoc, "bad_point", "");
                // When consecutive rejects reach the configured maximum, this point is passed and
                // the counters restart, which caps how long a run of rejects can last.
                if (fusionLoactionManager.fallbackCount >= LocateConfig.getInstance(ContextHolder.getContext()).getMaxConsecutiveBadPoints()) {
                    isBadPoint = false;
                    reason = "放-主流程连续卡点>60";
                    fusionLoactionManager.fusionStatus++;
                    fusionLoactionManager.fallbackCount = 0;
                }
            } else {
                fusionLoactionManager.fusionStatus ++;
                fusionLoactionManager.fallbackCount = 0;

            }

            // Stored for the next call's speed rules and for the repeated-timestamp case.
            lastPointBad = isBadPoint;

            kfTrace.put("连续放点个数", fusionLoactionManager.fusionStatus);
            kfTrace.put("连续卡点个数", fusionLoactionManager.fallbackCount);
            kfTrace.put("当前点是否飘点", isBadPoint);
            kfTrace.put("判断原因", reason);
            return isBadPoint;

        } catch (Exception e) {
            // Any exception, such as from kfTrace.put, returns isBadPoint as set so far.
            // lastPointBad and the counters are not updated, and the filter may already be partly
            // advanced.
            DebugLog.log("fusionLocation:" + e.getMessage());
            return isBadPoint;

        }
    }
}
