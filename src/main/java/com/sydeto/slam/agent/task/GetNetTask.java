/*
 * Queries the agent for a NetBean on the calling thread and passes it to the listener. A null
 * agent gives the listener null, and a null listener means the result is fetched and dropped.
 */
package com.sydeto.slam.agent.task;

import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.data.NetBean;

public class GetNetTask implements Runnable{

    private final SlamAgent slamAgent;
    private final OnResultListener<NetBean> resultListener;

    public GetNetTask(SlamAgent slamAgent, OnResultListener<NetBean> resultListener) {
        this.slamAgent = slamAgent;
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        NetBean netBean = null;
        if (slamAgent != null) {
            netBean = slamAgent.getNet();
        }
        if (resultListener != null) {
            resultListener.onResult(netBean);
        }
    }
}
