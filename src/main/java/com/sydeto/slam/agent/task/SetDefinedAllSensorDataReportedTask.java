/*
 * Calls the agent's setDefinedAllSensorDataReported with the given IdType and flag, then passes
 * the boolean result to the listener. An exception from the agent is caught and printed only, so
 * the listener then gets false, just as it does when the agent is null.
 */
package com.sydeto.slam.agent.task;

import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.firmware.IdType;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.util.SlamLogUtils;

public class SetDefinedAllSensorDataReportedTask implements Runnable{

    private final SlamAgent slamAgent;
    private final OnResultListener<Boolean> resultListener;
    private final IdType idType;
    private final boolean isEnabled;

    public SetDefinedAllSensorDataReportedTask(SlamAgent slamAgent,
                                               IdType idType,
                                               boolean isEnabled,
                                               OnResultListener<Boolean> resultListener) {
        this.slamAgent = slamAgent;
        this.idType = idType;
        this.isEnabled = isEnabled;
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        if (slamAgent != null) {
            try {
                isSuccess = slamAgent.setDefinedAllSensorDataReported(idType,isEnabled);
                SlamLogUtils.i("setDefinedAllSensor isSuccess=" + isSuccess);
            } catch (Exception e) {
                // Unlike LoadMapTask and SaveMapTask, the error is not forwarded to
                // callbackException.
                e.printStackTrace();
            }
        }
        if (resultListener != null) {
            resultListener.onResult(isSuccess);
        }
    }
}
