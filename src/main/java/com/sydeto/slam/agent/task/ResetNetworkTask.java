/*
 * Runnable that calls the SlamAgent's configureNetwork with 0 and an empty option map, reporting
 * the boolean outcome to the optional listener; a null agent reports false.
 */
package com.sydeto.slam.agent.task;

import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;

import java.util.HashMap;

public class ResetNetworkTask implements Runnable {
    private final SlamAgent slamAgent;
    private final OnResultListener<Boolean> listener;

    public ResetNetworkTask(SlamAgent slamAgent, OnResultListener<Boolean> listener) {
        this.slamAgent = slamAgent;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        if (slamAgent != null) {
            // This call gets an empty options map rather than null.
            HashMap<String, String> options = new HashMap<>();
            isSuccess = slamAgent.configureNetwork(0, options);
        }
        if (listener != null) {
            listener.onResult(isSuccess);
        }
    }
}
