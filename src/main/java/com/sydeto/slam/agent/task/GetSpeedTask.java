/*
 * Reads the current speed from the agent as a string, logs it and passes it to the listener. When
 * the agent is null the listener gets an empty string instead.
 */
package com.sydeto.slam.agent.task;

import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.util.SlamLogUtils;

public class GetSpeedTask implements Runnable{

    private final SlamAgent slamAgent;
    private final OnResultListener<String> resultListener;

    public GetSpeedTask(SlamAgent slamAgent, OnResultListener<String> resultListener) {
        this.slamAgent = slamAgent;
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        String speed = "";
        if (slamAgent != null) {
            speed = slamAgent.getSpeed();
            SlamLogUtils.i("get speed=" + speed);
        }
        if (resultListener != null) {
            resultListener.onResult(speed);
        }
    }
}
