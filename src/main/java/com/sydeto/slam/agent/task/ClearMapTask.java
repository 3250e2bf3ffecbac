/*
 * Runnable that clears the map through the SlamAgent and reports success to the optional listener.
 */
package com.sydeto.slam.agent.task;

import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;

public class ClearMapTask implements Runnable {
    private final SlamAgent slamAgent;
    private final OnResultListener<Boolean> listener;

    public ClearMapTask(SlamAgent slamAgent, OnResultListener<Boolean> listener) {
        this.slamAgent = slamAgent;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        if (slamAgent != null) {
            isSuccess = slamAgent.clearMap();
            // The sensor area is reset to null only after a successful clear; a failed clear
            // leaves it as it was.
            if (isSuccess) {
                slamAgent.setSensorArea(null);
            }
        }
        if (listener != null) {
            listener.onResult(isSuccess);
        }
    }
}
