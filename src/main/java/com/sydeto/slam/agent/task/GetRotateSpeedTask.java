/*
 * Reads the rotate speed from the agent, logs it and hands it to the listener as a string. When
 * the agent is null, the listener gets an empty string rather than null, unlike the tasks that
 * return beans or lists.
 */
package com.sydeto.slam.agent.task;

import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.util.SlamLogUtils;

public class GetRotateSpeedTask implements Runnable{

    private final SlamAgent slamAgent;
    private final OnResultListener<String> resultListener;

    public GetRotateSpeedTask(SlamAgent slamAgent, OnResultListener<String> resultListener) {
        this.slamAgent = slamAgent;
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        String rotateSpeed = "";
        if (slamAgent != null) {
            rotateSpeed = slamAgent.getRotateSpeed();
            SlamLogUtils.i("get rotate speed=" + rotateSpeed);
        }
        if (resultListener != null) {
            resultListener.onResult(rotateSpeed);
        }
    }
}
