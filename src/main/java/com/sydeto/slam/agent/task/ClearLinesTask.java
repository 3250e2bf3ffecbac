/*
 * Runnable that asks the SlamAgent to remove the lines of one artifact usage and reports the
 * outcome to the optional listener; a missing agent reports false.
 */
package com.sydeto.slam.agent.task;

import com.dorrinia.slamware.robot.ArtifactUsage;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;

public class ClearLinesTask implements Runnable {
    private final SlamAgent slamAgent;
    private final ArtifactUsage artifactUsage;
    private final OnResultListener<Boolean> listener;

    public ClearLinesTask(SlamAgent slamAgent, ArtifactUsage artifactUsage, OnResultListener<Boolean> listener) {
        this.slamAgent = slamAgent;
        this.artifactUsage = artifactUsage;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        if (slamAgent != null) {
            // The agent's result is passed on unchanged, with no retry.
            isSuccess = slamAgent.clearLines(artifactUsage);
        }
        if (listener != null) {
            listener.onResult(isSuccess);
        }
    }
}
