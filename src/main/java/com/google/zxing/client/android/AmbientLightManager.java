/*
 * Turns light sensor readings into flashlight triggers while the camera is open. start() registers
 * this listener for the default light sensor, onSensorChanged() compares each reading with the
 * torch state, and stop() unregisters and drops the camera manager so later readings are ignored.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.camera.FlashlightTrigger;

/**
 * Watches the light sensor while the camera runs and triggers the flashlight when it gets too dark
 * with the torch off, or bright enough with it on.
 */
final class AmbientLightManager implements SensorEventListener {

    /**
     * Between this and BRIGHT_ENOUGH_LUX nothing is triggered, so light hovering near one
     * threshold does not toggle the torch back and forth.
     */
    private static final float TOO_DARK_LUX = 45.0f;

    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final Context context;

    private CameraManager cameraManager;

    private Sensor lightSensor;

    AmbientLightManager(Context context) {
        this.context = context;
    }

    void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // On a device without a light sensor this is null, nothing is registered, and stop() then
        // only clears the camera manager.
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    void stop() {
        if (lightSensor != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            lightSensor = null;
        }
        cameraManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float lux = sensorEvent.values[0];
        // Readings that arrive before start(), after stop() or while the camera is closed are
        // dropped.
        if (cameraManager == null || !cameraManager.isOpen()) {
            return;
        }
        boolean torchOn = cameraManager.isTorchOn();
        // With the torch off, a reading of 30 lux triggers and 200 lux does not; with the torch
        // on, 200 lux does not trigger and 500 lux does.
        if ((lux <= TOO_DARK_LUX && !torchOn) || (lux >= BRIGHT_ENOUGH_LUX && torchOn)) {
            // The trigger reaches only the listener that was last registered with this same
            // context.
            FlashlightTrigger.trigger(context);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
