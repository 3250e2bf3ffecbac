/*
 * Runnable that asks the agent to set its speed from a string, logs the result and passes it to
 * the listener.
 */
package com.sydeto.slam.agent.task;

import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.util.SlamLogUtils;

public class SetSpeedTask implements Runnable {
    private final SlamAgent agent;
    private final String speed;
    private final OnResultListener<Boolean> listener;
    public SetSpeedTask(SlamAgent slamAgent, String speed, OnResultListener<Boolean> listener){
       this.agent = slamAgent;
       this.speed = speed;
       this.listener = listener;
    }

    @Override
    public void run() {
        // A null agent yields false and nothing is logged. With a null listener the result is only
        // logged.
        boolean isSuccess = false;
        if (agent != null) {
            isSuccess = agent.setSpeed(speed);
            SlamLogUtils.i("set speed isSuccess="+isSuccess);
        }
        if(listener!=null){
            listener.onResult(isSuccess);
        }
    }
}
