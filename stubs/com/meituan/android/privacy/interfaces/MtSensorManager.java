// Stand-in for the privacy SDK's MtSensorManager interface (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Handler;
import java.util.List;

public interface MtSensorManager {
    Sensor getDefaultSensor(int type);

    Sensor getDefaultSensor(int type, boolean wakeUp);

    boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs);

    boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, Handler handler);

    boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs);

    boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs, Handler handler);

    void unregisterListener(SensorEventListener listener);

    void unregisterListener(SensorEventListener listener, Sensor sensor);

    List<Sensor> getSensorList(int type);
}
