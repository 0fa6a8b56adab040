/*
 * Forwards sensor lookup, listener registration and unregistration to the system SensorManager
 * fetched from the context at construction. If the lookup throws, its stack trace is printed and
 * the field stays null. Every method then falls back: null sensors, false from registration, a new
 * empty list, and no action from the unregister calls.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtSensorManager;

import java.util.ArrayList;
import java.util.List;

public class SensorManagerProvider implements MtSensorManager {
    private SensorManager sensorManager;

    /**
     * The context is dereferenced without a check, so a null context throws NullPointerException,
     * which is caught and printed like any other lookup failure.
     */
    public SensorManagerProvider(@NonNull Context context) {
        try {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Sensor getDefaultSensor(int type) {
        return sensorManager == null ? null : sensorManager.getDefaultSensor(type);
    }

    @RequiresApi
    @Override
    public Sensor getDefaultSensor(int type, boolean wakeUp) {
        // The wake-up form of getDefaultSensor exists only from API 21.
        return sensorManager == null ? null : sensorManager.getDefaultSensor(type, wakeUp);
    }

    @Override
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
        // false can mean there is no manager or that the platform refused the registration, as it
        // does for a null sensor.
        return sensorManager == null ? false : sensorManager.registerListener(listener, sensor, samplingPeriodUs);
    }

    @Override
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, Handler handler) {
        return sensorManager == null ? false : sensorManager.registerListener(listener, sensor, samplingPeriodUs, handler);
    }

    @Override
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs) {
        // A nonzero maxReportLatencyUs lets the platform batch events, while 0 asks for delivery
        // without batching.
        return sensorManager == null ? false : sensorManager.registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs);
    }

    @Override
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs, Handler handler) {
        return sensorManager == null ? false : sensorManager.registerListener(listener,sensor,samplingPeriodUs,maxReportLatencyUs,handler);

    }

    @Override
    public void unregisterListener(SensorEventListener listener) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }

    @Override
    public void unregisterListener(SensorEventListener listener, Sensor sensor) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener, sensor);
        }
    }

    @Override
    public List<Sensor> getSensorList(int type) {
        // The null path returns a fresh mutable ArrayList.
        return sensorManager == null ? new ArrayList<Sensor>() : sensorManager.getSensorList(type);
    }
}
