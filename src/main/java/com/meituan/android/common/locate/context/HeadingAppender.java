/*
 * Supplies a compass heading in degrees from the latest accelerometer and magnetometer readings
 * and writes it into a location's extras under "heading". start and stop delegate to
 * RefCountedProvider's acquire and release, and onStart and onStop register and unregister the
 * listener with SensorHub. The listener only caches raw readings. The rotation matrix and angles
 * are computed only when getHeading is called.
 */
package com.meituan.android.common.locate.context;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.sensor.SensorHub;
import com.meituan.android.common.locate.util.RefCountedProvider;

public class HeadingAppender extends RefCountedProvider {

    private static HeadingAppender instance = null;


    /**
     * For example, π/2 radians gives 90.
     */
    public static float toDegrees(float radians) {
        return (float) (radians * 180.0F / Math.PI);
    }

    public static synchronized HeadingAppender getInstance() {
        if (instance == null) {
            instance = new HeadingAppender();
        }
        return instance;
    }

    private MtLocation lastLocation = null;
    private boolean running = false;

    /**
     * Null until the first event of its sensor arrives; no heading can be computed until both
     * arrays are set.
     */
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * SensorManager accepts a 9- or 16-element rotation matrix, and getOrientation reads either
     * size.
     */
    private float[] rotationMatrix = new float[16];
    private float[] orientationAngles = new float[3];


    private HeadingAppender() {
    }

    private SensorHub.SensorListener sensorListener = new SensorHub.SensorListener() {
        @Override
        public int getSensorFlags() {
            return 17;
        }

        @Override
        public long getInterval() {
            return 0;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event == null) {
                return;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Copied so that later events reusing the values array do not change the stored
                // reading.
                gravity = event.values.clone();
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values.clone();
            }
        }
    };

    private boolean updateOrientation() {
        if (gravity == null) {
            return false;
        }
        if (geomagnetic == null) {
            return false;
        }
        // If getRotationMatrix fails, for example in free fall, orientationAngles keeps the result
        // of the last successful call.
        if (!SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            return false;
        }
        SensorManager.getOrientation(rotationMatrix, orientationAngles);
        return true;
    }


    @Override
    public String getTag() {
        return "GearsHeadingForceAppender ";
    }

    public void attachHeading(MtLocation location) {
        if (location == null) {
            return;
        }
        // Extras are created and attached when absent, so the heading is always stored.
        Bundle bundle = location.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
            location.setExtras(bundle);
        }
        bundle.putFloat("heading", getHeading());
    }

    @Override
    public void onStop() {
        SensorHub.getInstance(ContextHolder.getContext()).unregister(sensorListener);
    }

    @Override
    public void onStart() {
        SensorHub.getInstance(ContextHolder.getContext()).register(sensorListener);
    }

    public synchronized void start() {
        super.acquire();
    }

    /**
     * Returns the azimuth, orientationAngles[0], in degrees from -180 to 180; for example -π/2
     * gives -90. Before any successful computation the zeroed array gives 0.
     */
    public synchronized float getHeading() {
        updateOrientation();
        if (orientationAngles == null) {
            return 0;
        }
        return toDegrees(orientationAngles[0]);
    }

    public synchronized void stop() {
        super.release();
    }


}
