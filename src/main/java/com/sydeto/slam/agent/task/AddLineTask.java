/*
 * Runnable that asks the SlamAgent to add one line for the given artifact usage and passes the
 * boolean outcome to the listener. A null agent is reported as false, and the listener is
 * optional.
 */
package com.sydeto.slam.agent.task;

import com.dorrinia.slamware.geometry.Line;
import com.dorrinia.slamware.robot.ArtifactUsage;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;

public class AddLineTask implements Runnable {
    private final SlamAgent slamAgent;
    private final ArtifactUsage artifactUsage;
    private final Line line;
    private final OnResultListener<Boolean> listener;

    public AddLineTask(SlamAgent slamAgent, ArtifactUsage artifactUsage, Line line, OnResultListener<Boolean> listener) {
        this.slamAgent = slamAgent;
        this.artifactUsage = artifactUsage;
        this.line = line;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Stays false when there is no agent, so the listener is still called.
        boolean isSuccess = false;
        if (slamAgent != null) {
            isSuccess = slamAgent.addLine(artifactUsage, line);
        }
        if (listener != null) {
            listener.onResult(isSuccess);
        }
    }
}
