/*
 * Polls the agent's stop state every intervalMillis (1000 ms when given 0) and reports only
 * changes: onSystemStop(true) when a stop begins and false when it ends. The two flags pick the
 * check: both use isSystemStop, one alone uses the brake or emergency check, and neither means
 * never stopped. startMonitoring may be called once; stopMonitoring interrupts the sleep to end
 * the loop.
 */
package com.sydeto.slam.agent;

import com.sydeto.slam.agent.listener.OnSystemStopListener;

public class SystemStopMonitor extends Thread {

    private final SlamAgent agent;
    private final boolean monitorBrake;
    private final boolean monitorEmergency;
    private final long intervalMillis;
    private final OnSystemStopListener listener;

    private boolean running;

    public SystemStopMonitor(SlamAgent agent, boolean isMonitorBrake, boolean isMonitorEmergency,
                             long intervalMillis, OnSystemStopListener listener) {
        this.agent = agent;
        this.monitorBrake = isMonitorBrake;
        this.monitorEmergency = isMonitorEmergency;
        if (intervalMillis == 0) {
            intervalMillis = 1000;
        }
        this.intervalMillis = intervalMillis;
        this.listener = listener;
    }

    private boolean isStopped() {
        if (monitorBrake && monitorEmergency) {
            return agent.isSystemStop();
        } else if (monitorBrake) {
            return agent.isSystemBrakeStop();
        } else if (monitorEmergency) {
            return agent.isSystemEmergencyStop();
        } else {
            return false;
        }
    }

    private void notifyStop(boolean isTrigger) {
        if (listener != null) {
            listener.onSystemStop(isTrigger);
        }
    }

    @Override
    public void run() {
        super.run();
        // 0 means nothing reported yet, 2 means stop reported and 1 means release reported. A
        // robot that starts out running sends nothing, since false only follows a true.
        int status = 0;
        while (running) {
            if (agent == null) break;
            if (isStopped()) {
                if (status != 2) {
                    status = 2;
                    notifyStop(true);
                }
            } else if (status == 2) {
                status = 1;
                notifyStop(false);
            }
            // Once stopped, the loop exits without sleeping.
            if (running) {
                try {
                    Thread.sleep(intervalMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    public void startMonitoring() {
        this.running = true;
        this.start();
    }

    public void stopMonitoring() {
        this.running = false;
        this.interrupt();
    }
}
