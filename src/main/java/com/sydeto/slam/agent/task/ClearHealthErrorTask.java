/*
 * Runnable that reads the robot's current health errors and asks the SlamAgent to clear each one
 * whose level matches the requested level, then reports a boolean to the listener. Any exception
 * from the agent goes to callbackException, and the listener is still called afterwards.
 */
package com.sydeto.slam.agent.task;

import com.dorrinia.slamware.robot.HealthInfo;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.util.SlamLogUtils;

import java.util.List;

public class ClearHealthErrorTask implements Runnable {
    private final SlamAgent slamAgent;
    private final int errorLevel;
    private final OnResultListener<Boolean> listener;

    public ClearHealthErrorTask(SlamAgent slamAgent, int errorLevel, OnResultListener<Boolean> listener) {
        SlamLogUtils.i("clear errorLevel=" + errorLevel);
        this.slamAgent = slamAgent;
        this.errorLevel = errorLevel;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Holds only the result of the last clear call. It stays false when no error matched or
        // every matching code was 0 or below, and a later success replaces an earlier failure.
        boolean isSuccess = false;
        if (slamAgent != null) {
            try {
                HealthInfo healthInfo = slamAgent.getRobotHealthInfo();
                if (healthInfo != null) {
                    List<HealthInfo.BaseError> errorList = healthInfo.getErrors();
                    if (errorList != null && !errorList.isEmpty()) {
                        for (HealthInfo.BaseError baseError : errorList) {
                            int level = baseError.getErrorLevel();
                            SlamLogUtils.i("errorLevel=" + level);
                            // error level 0 clears errors of every level
                            if (errorLevel == 0 || errorLevel == level) {
                                int errorCode = baseError.getErrorCode();
                                if (errorCode > 0) {
                                    isSuccess = slamAgent.clearRobotHealthInfo(errorCode);
                                }
                            }
                        }
                    }
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                // slamAgent is non-null here because the whole try block sits inside the null
                // check.
                slamAgent.callbackException(exception);
            }
        }
        if (listener != null) {
            listener.onResult(isSuccess);
        }
    }
}
