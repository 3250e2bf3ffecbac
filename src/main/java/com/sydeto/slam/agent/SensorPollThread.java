/*
 * Every intervalMillis, this thread reads the agent's sensor list and current values and calls
 * onSensorTrigger with the kind and id of each sensor whose reading counts as triggered. There is
 * no edge detection, so a sensor is reported again on every round while its reading stays
 * triggered. startPolling sets the running flag and starts the thread, so it can be called only
 * once per instance. stopPolling clears the flag and interrupts the sleep, which ends the loop.
 */
package com.sydeto.slam.agent;

import com.dorrinia.slamware.robot.ImpactSensorInfo;
import com.dorrinia.slamware.robot.ImpactSensorValue;
import com.dorrinia.slamware.robot.SensorType;
import com.sydeto.slam.agent.listener.OnSensorListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorPollThread extends Thread {

    private final SlamAgent agent;
    private final long intervalMillis;
    private final OnSensorListener listener;

    private boolean running;

    public SensorPollThread(SlamAgent agent, long intervalMillis, OnSensorListener listener) {
        this.agent = agent;
        // An interval of 0 falls back to 150 ms.
        if (intervalMillis == 0) {
            intervalMillis = 150;
        }
        this.intervalMillis = intervalMillis;
        this.listener = listener;
    }

    /**
     * Skips the whole round when the sensor list or the value map is null or empty.
     */
    private void pollSensors() {
        List<ImpactSensorInfo> sensorInfo = agent.getSensors();
        if (sensorInfo != null && !sensorInfo.isEmpty()) {
            HashMap<Integer, ImpactSensorValue> sensorValues = agent.getSensorValues();
            if (sensorValues != null && !sensorValues.isEmpty()) {
                for (ImpactSensorInfo info : sensorInfo) {
                    if (info == null) continue;
                    int sensorId = info.getSensorId();
                    float value = findSensorValue(sensorId, sensorValues);
                    // -1 marks a missing id or a null value; any negative reading is skipped the
                    // same way.
                    if (value < 0) continue;
                    SensorType sensorType = info.getKind();
                    boolean isTrigger = isTriggered(sensorType, value);
                    if (isTrigger && listener != null) {
                        listener.onSensorTrigger(sensorType, sensorId);
                    }
                }
            }
        }
    }

    /**
     * Walks the entries and stops at the first key equal to sensorId, returning -1 when none
     * matches or its value is null.
     */
    private float findSensorValue(int sensorId, HashMap<Integer, ImpactSensorValue> sensorValues) {
        float value = -1;
        for (Map.Entry<Integer, ImpactSensorValue> entry : sensorValues.entrySet()) {
            int key = entry.getKey();
            if (sensorId == key) {
                ImpactSensorValue sensorValue = entry.getValue();
                if (sensorValue != null) {
                    value = sensorValue.getValue();
                }
                break;
            }
        }
        return value;
    }

    /**
     * Sonar, wall sensor and depth camera trigger on any nonzero reading. Bumper, cliff and
     * magnetic tape trigger on exactly 0, so a cliff reading of 0.0 triggers and 1.0 does not.
     * Other kinds never trigger.
     */
    private boolean isTriggered(SensorType sensorType, float value) {
        boolean isTrigger = false;
        switch (sensorType) {
            case Sonar:
            case WallSensor:
            case DepthCamera:
                if (value != 0.0) {
                    isTrigger = true;
                }
                break;
            case Bumper:
            case Cliff:
            case MagTapeDetector:
                if (value == 0.0) {
                    isTrigger = true;
                }
                break;
            default:
                break;
        }
        return isTrigger;
    }

    @Override
    public void run() {
        super.run();
        while (running) {
            try {
                // A null agent ends the thread on its first pass.
                if (agent == null) {
                    break;
                } else {
                    pollSensors();
                    Thread.sleep(intervalMillis);
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    public void startPolling() {
        this.running = true;
        this.start();
    }

    public void stopPolling() {
        this.running = false;
        this.interrupt();
    }
}
