/*
 * Runs a camera localization request on its own thread: it sends the six position and yaw bytes to
 * the agent once, then repeats command code 13 every two seconds until it succeeds or the agent's
 * cameraLocating flag is cleared, and finally passes the outcome to the listener.
 */
package com.sydeto.slam.agent;

import com.sydeto.slam.agent.listener.OnResultListener;

class CameraLocationThread extends Thread {

    private final SlamAgent agent;
    private final byte xHigh;
    private final byte xLow;
    private final byte zHigh;
    private final byte zLow;
    private final byte yawHigh;
    private final byte yawLow;
    private final OnResultListener<Boolean> listener;

    protected CameraLocationThread(SlamAgent agent, byte xHigh, byte xLow, byte zHigh, byte zLow, byte yawHigh, byte yawLow, OnResultListener<Boolean> listener) {
        this.agent = agent;
        this.xHigh = xHigh;
        this.xLow = xLow;
        this.zHigh = zHigh;
        this.zLow = zLow;
        this.yawHigh = yawHigh;
        this.yawLow = yawLow;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        // Stays false when agent is null, so the listener then receives false.
        boolean isSuccess = false;
        if (agent != null) {
            isSuccess = agent.setDefinedCameraLocation(xHigh, xLow, zHigh, zLow, yawHigh, yawLow);
            if (isSuccess) {
                // 循环发送自定义命令直到成功或被取消
                while (agent.cameraLocating) {
                    isSuccess = agent.sendDefinedCmd((byte) 13);
                    if (isSuccess) {
                        break;
                    } else if (!agent.cameraLocating) {
                        // Cancelled after a failed send: the thread returns without resetting the
                        // flag or calling the listener.
                        return;
                    }
                    try {
                        // An interrupt during this wait clears cameraLocating and ends the thread
                        // without notifying the listener.
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        agent.cameraLocating = false;
                        return;
                    }
                }
            }
            // Reached after a success or when the loop finds the flag already cleared, and the
            // flag is reset in both cases.
            agent.cameraLocating = false;
        }
        if (listener != null) {
            listener.onResult(isSuccess);
        }
    }
}
