/*
 * Turns map updating on or off through the agent and passes on the boolean the agent returns; with
 * no agent the listener gets false. An exception from setMapUpdate is not caught here and would
 * skip the listener.
 */
package com.sydeto.slam.agent.task;

import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;

public class SetMapUpdateTask implements Runnable{

    private final SlamAgent slamAgent;
    private final boolean isUpdate;
    private final OnResultListener<Boolean> resultListener;

    public SetMapUpdateTask(SlamAgent slamAgent, boolean isUpdate, OnResultListener<Boolean> resultListener) {
        this.slamAgent = slamAgent;
        this.isUpdate = isUpdate;
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        if (slamAgent != null) {
            isSuccess = slamAgent.setMapUpdate(isUpdate);
        }
        if (resultListener != null) {
            resultListener.onResult(isSuccess);
        }
    }
}
