/*
 * Removes one line artifact, chosen by its usage and ID, through the agent and reports whether
 * that worked. The listener receives false when the agent is null, otherwise the value
 * removeLineById returns. Exceptions are not caught here, so one thrown by the agent leaves run
 * without calling the listener.
 */
package com.sydeto.slam.agent.task;

import com.dorrinia.slamware.robot.ArtifactUsage;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;

public class RemoveLineTask implements Runnable{

    private final SlamAgent slamAgent;
    private final OnResultListener<Boolean> resultListener;
    private final ArtifactUsage artifactUsage;
    private final int lineId;

    public RemoveLineTask(
            SlamAgent slamAgent,
            ArtifactUsage artifactUsage,
            int lineId,
            OnResultListener<Boolean> resultListener
    ) {
        this.slamAgent = slamAgent;
        this.artifactUsage = artifactUsage;
        this.lineId = lineId;
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        if (slamAgent != null) {
            isSuccess = slamAgent.removeLineById(artifactUsage, lineId);
        }
        if (resultListener != null) {
            resultListener.onResult(isSuccess);
        }
    }
}
