/*
 * Listens to the barometer through SensorHub, keeps a capped, time-stamped history of scaled
 * readings and forwards each one to SensorCollector. start registers only when PressureConfig
 * enables it, while stop always unregisters. The history cap is read from PressureConfig on every
 * reading.
 */
package com.meituan.android.common.locate.context;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.Pair;

import com.meituan.android.common.locate.collect.SensorCollector;
import com.meituan.android.common.locate.config.PressureConfig;
import com.meituan.android.common.locate.sensor.SensorHub;

import java.util.LinkedList;
import java.util.List;

public class PressureProvider {
    private static volatile PressureProvider instance;

    /**
     * Only the context from the first call is kept; later arguments are ignored.
     */
    public static PressureProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (PressureProvider.class) {
                if (instance == null) {
                    instance = new PressureProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * Used as an upper clamp on the scaled pressure value, not as a sample count.
     */
    private final int maxSamples = 1000000;
    private Context context;
    /**
     * Oldest first, so trimming removes from the front.
     */
    private final List<Pair<Long, Float>> samples = new LinkedList<>();
    private boolean isStarted = false;

    private SensorHub.SensorListener sensorListener = new SensorHub.SensorListener() {
        @Override
        public int getSensorFlags() {
            return (1<<12);
        }

        @Override
        public long getInterval() {
            return 500;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event == null) {
                return;
            }
            if (event.sensor.getType() != Sensor.TYPE_PRESSURE) {
                return;
            }
            // Worked example: 1013.25 becomes round(101325.0) = 101325, then 101325 / 1000 =
            // 101.325.
            float pressure = Math.round(event.values[0] * 100.0f) / 1000.0f;
            if (pressure > maxSamples) {
                pressure = maxSamples;
            }
            int samplingLimit = PressureConfig.getInstance(context).getMaxSampleCount();
            Pair<Long, Float> valueElement = new Pair<>(System.currentTimeMillis(), pressure);
            samples.add(valueElement);
            // Drops the oldest entries until the size fits the limit; a lowered limit drops
            // several at once, and a limit of 0 or less empties the list.
            while (samples.size() > samplingLimit) {
                samples.remove(0);
            }
            SensorCollector.getInstance().addPressure(valueElement);
        }
    };

    private PressureProvider(Context context) {
        this.context = context;
    }

    public void start() {
        if (sensorListener == null || !PressureConfig.getInstance(context).isEnabled()) {
            return;
        }
        SensorHub.getInstance(context).register(sensorListener);
        // Set only after registration, so it stays false when the config disables pressure.
        isStarted = true;
    }

    public void stop() {
        SensorHub.getInstance(context).unregister(sensorListener);
        isStarted = false;
    }

    public boolean isStarted() {
        return isStarted;
    }
}
