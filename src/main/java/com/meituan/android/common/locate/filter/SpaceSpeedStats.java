/*
 * Computes the maximum, minimum, mean and variance of the speeds between consecutive timestamped
 * fixes in a history queue and returns them in a map with a validity flag. Speeds are taken pair
 * by pair in queue order. The result is invalid when the queue has fewer than 30 entries or no
 * pair has a positive time step.
 */
package com.meituan.android.common.locate.filter;

import android.util.Pair;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.fusion.util.BoundedQueue;
import com.meituan.android.common.locate.fusion.util.MathUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SpaceSpeedStats {

    /**
     * Queues shorter than this yield invalid statistics.
     */
    private static int minPoints = 30;

    private static String maxKey = "spaceSpeedMax";
    private static String minKey = "spaceSpeedMin";
    private static String meanKey = "spaceSpeedMean";
    private static String varianceKey = "spaceSpeedVariance";

    /**
     * 统计相邻点间的空间速度
     * @param mtLocQueue history mt location queue
     */
    // 最基础的空间速度统计, 如果点数目不足, 返回的统计无效
    public static HashMap<String, Object> computeSpaceSpeedStats(BoundedQueue<Pair<Long, MtLocation>> mtLocQueue) {
        HashMap<String, Object> statics = new HashMap<>();
        boolean isValid;
        // Sentinel values remain in the map whenever the result is invalid: -1 for max, mean and
        // variance, and 100000 for min.
        double max = -1.0;
        double min = 100000.0;
        double mean = -1;
        double variance = -1;

        // 队列尺寸不能小于最小限制点数目
        if (mtLocQueue == null || mtLocQueue.size() < minPoints) {
            isValid = false;
        } else {
            isValid = true;
            // 前一个点
            Pair<Long, MtLocation> anchor = mtLocQueue.get(0);
            List<Double> spaceSpeedArray = new LinkedList<>();
            for (int i = 1; i < mtLocQueue.size(); i++) {
                Pair<Long, MtLocation> curPoint = mtLocQueue.get(i);
                // ms here
                long timeDelta = (curPoint.first - anchor.first);
                // A pair with a zero or negative time step is skipped without moving the anchor,
                // so the next speed is measured from the older point. Times 0, 0, 1000 give one
                // speed over 1000 ms from the first point.
                if (timeDelta <= 0) {
                    continue;
                }
                // Distance per ms × 1000 gives speed per second; 15 over 3000 ms gives 5.
                double spaceSpeed = MathUtils.distance(
                        anchor.second.getLongitude(), anchor.second.getLatitude(),
                        curPoint.second.getLongitude(), curPoint.second.getLatitude()) / timeDelta * 1000;

                max = spaceSpeed > max ? spaceSpeed : max;
                min = spaceSpeed < min ? spaceSpeed : min;
                spaceSpeedArray.add(spaceSpeed);
                anchor = curPoint;
            }
            // If every pair was skipped there is nothing to average, so the result is invalid.
            if (spaceSpeedArray.isEmpty()) {
                isValid = false;
            } else {
                mean = MathUtils.mean(spaceSpeedArray);
                variance = MathUtils.variance(spaceSpeedArray, mean);
            }
        }

        // All five keys are always present, whether or not the result is valid.
        statics.put(maxKey, max);
        statics.put(minKey, min);
        statics.put(meanKey, mean);
        statics.put(varianceKey, variance);
        statics.put("spaceSpeedIsValid", isValid);
        // 这里必须要判断一下是否有效，-1和0不易区分
        return statics;
    }
}
