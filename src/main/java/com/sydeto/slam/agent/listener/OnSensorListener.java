package com.sydeto.slam.agent.listener;

import com.dorrinia.slamware.robot.SensorType;

/**
 * Reports which sensor type triggered, together with the sensor's id.
 */
public interface OnSensorListener {
    void onSensorTrigger(SensorType sensorType, int sensorId);
}
