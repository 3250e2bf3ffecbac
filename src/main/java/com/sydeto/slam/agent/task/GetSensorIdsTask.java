/*
 * Asks the agent for the IDs of sensors of the given type and passes the list to the listener
 * unchanged. The sensorType is forwarded as stored, even when null. Without an agent the listener
 * receives null.
 */
package com.sydeto.slam.agent.task;

import com.dorrinia.slamware.robot.SensorType;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;

import java.util.List;

public class GetSensorIdsTask implements Runnable{

    private final SlamAgent slamAgent;
    private final OnResultListener<List<Integer>> resultListener;
    private final SensorType sensorType;

    public GetSensorIdsTask(SlamAgent slamAgent, SensorType sensorType, OnResultListener<List<Integer>> resultListener) {
        this.slamAgent = slamAgent;
        this.sensorType = sensorType;
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        List<Integer> sensorIdList = null;
        if (slamAgent != null) {
            sensorIdList = slamAgent.getSensorIds(sensorType);
        }
        if (resultListener != null) {
            resultListener.onResult(sensorIdList);
        }
    }
}
