/*
 * Watches the robot's position against rectangular areas taken from agent.getSensorArea. While the
 * pose lies in an area whose status is not open, it switches sensors off, and it turns them back
 * on once the pose has been outside for three checks in a row. start stores the agent, slam type,
 * callback and areas, then launches a single AreaCheckThread. stop clears the monitoring flag,
 * interrupts that thread and restores the sensors if they are still off. The thread and callers
 * share monitoring, triggered and sensorValue; switching off and stop both lock on this instance.
 */
package com.sydeto.slam.agent;

import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.SensorType;
import com.sydeto.slam.agent.firmware.IdType;
import com.sydeto.slam.data.LocationBean;
import com.sydeto.slam.util.SlamLogUtils;

import java.util.List;

class SensorAreaMonitor {

    /**
     * Holder class: the JVM creates INSTANCE once, when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private final static SensorAreaMonitor INSTANCE = new SensorAreaMonitor();
    }

    protected static SensorAreaMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface SensorAreaListener {

        /**
         * Called with false when the monitor switches sensors off and with true when it switches
         * them back on.
         */
        void onMonitorStateChanged(boolean isEffective);
    }

    private SensorAreaListener callback;
    private SlamAgent agent;
    private int slamType;
    /**
     * Status of the area last matched, written by isPoseInSensorArea and read when choosing which
     * sensors to switch.
     */
    private int sensorValue;
    private List<LocationBean> areaData;
    private boolean monitoring;
    /**
     * True while this monitor holds the sensors switched off; it keeps the off and on calls from
     * repeating.
     */
    private boolean triggered;
    private AreaCheckThread monitorThread;

    /**
     * isEffective true turns the chosen sensors on and false turns them off. The callback fires
     * only while monitoring is set, so the restore done in stop, which clears monitoring first,
     * switches sensors without notifying.
     */
    private void applySensorState(SlamAgent agent, boolean isEffective) {
        SlamLogUtils.i("closeSensor() sensorType=" + sensorValue + ",isEnabled=" + isEffective);
        if (agent != null) {
            // type 0 switches sensors through the firmware, any other type through the sensor mask
            if (slamType == SlamCode.SLAM_TYPE_DEFINED) {
                setAllSensorsDefined(agent, isEffective);
            } else {
                setSensorMask(agent, isEffective);
            }
        }
        if (monitoring && callback != null) {
            callback.onMonitorStateChanged(isEffective);
        }
    }

    /**
     * Picks firmware groups from sensorValue: the all-close status covers sonar and cliff but not
     * bumper, and any other status switches nothing.
     */
    private void setAllSensorsDefined(SlamAgent agent, boolean isEffective) {
        switch (sensorValue) {
            case SlamCode.STATUS_SENSOR_ALL_CLOSE:
                agent.setDefinedAllSensorAsync(IdType.SONAR, isEffective, null);
                agent.setDefinedAllSensorAsync(IdType.CLIFF, isEffective, null);
                break;
            case SlamCode.STATUS_SENSOR_SONAR_CLOSE:
                agent.setDefinedAllSensorAsync(IdType.SONAR, isEffective, null);
                break;
            case SlamCode.STATUS_SENSOR_CLIFF_CLOSE:
                agent.setDefinedAllSensorAsync(IdType.CLIFF, isEffective, null);
                break;
            case SlamCode.STATUS_SENSOR_BUMPER_CLOSE:
                agent.setDefinedAllSensorAsync(IdType.BUMPER, isEffective, null);
                break;
        }
    }

    /**
     * Same choice of sensors as setAllSensorsDefined, applied through sensor masks.
     */
    private void setSensorMask(SlamAgent agent, boolean isEffective) {
        switch (sensorValue) {
            case SlamCode.STATUS_SENSOR_ALL_CLOSE:
                agent.setSensorMaskAsync(SensorType.Sonar, true, isEffective, null);
                agent.setSensorMaskAsync(SensorType.Cliff, true, isEffective, null);
                break;
            case SlamCode.STATUS_SENSOR_SONAR_CLOSE:
                agent.setSensorMaskAsync(SensorType.Sonar, true, isEffective, null);
                break;
            case SlamCode.STATUS_SENSOR_CLIFF_CLOSE:
                agent.setSensorMaskAsync(SensorType.Cliff, true, isEffective, null);
                break;
            case SlamCode.STATUS_SENSOR_BUMPER_CLOSE:
                agent.setSensorMaskAsync(SensorType.Bumper, true, isEffective, null);
                break;
        }
    }

    private class AreaCheckThread extends Thread {

        private int missCount;

        @Override
        public void run() {
            // With no areas the thread ends at once.
            if (areaData != null && !areaData.isEmpty()) {
                while (monitoring) {
                    // Outside an area and not triggered, checks run every 1500 ms; inside an area
                    // or while waiting to restore, every 1000 ms.
                    long millis = 1500;
                    try {
                        if (isPoseInSensorArea(agent, areaData)) {
                            missCount = 0;
                            millis = 1000;
                            // Takes the same lock as stop and rechecks monitoring, so sensors are
                            // not switched off after stop has run.
                            synchronized (SensorAreaMonitor.this) {
                                if (!triggered && monitoring) {
                                    triggered = true;
                                    applySensorState(agent, false);
                                }
                            }
                        } else if (triggered) {
                            millis = 1000;
                            int tryCount = 3;
                            // A hit resets missCount, so only three misses in a row restore: with
                            // 1000 ms pauses, the sensors come back on about two seconds after the
                            // first miss.
                            if (++missCount >= tryCount) {
                                missCount = 0;
                                triggered = false;
                                applySensorState(agent, true);
                            }
                        }
                        if (monitoring) {
                            Thread.sleep(millis);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }

        /**
         * Scans areas in list order and returns on the first non-open area that contains the pose,
         * storing its status in sensorValue. Bounds are inclusive, and start and end may come in
         * either order: start (2, 5) and end (0, 1) accept x from 0 to 2 and y from 1 to 5. A null
         * pose counts as outside.
         */
        private boolean isPoseInSensorArea(SlamAgent agent, List<LocationBean> areaData) {
            for (LocationBean data : areaData) {
                if (data == null) {
                    continue;
                }
                int sensorStatus = data.getSensorStatus();
                if (sensorStatus == SlamCode.STATUS_SENSOR_OPEN) {
                    continue;
                }
                Pose pose = agent.getPose();
                if (pose != null) {
                    float x = pose.getX();
                    float y = pose.getY();
                    boolean isInSensorArea = x >= lowerBound(data.getStartX(), data.getEndX()) && x <= upperBound(data.getStartX(), data.getEndX())
                            && y >= lowerBound(data.getStartY(), data.getEndY()) && y <= upperBound(data.getStartY(), data.getEndY());
                    if (isInSensorArea) {
                        sensorValue = sensorStatus;
                        return true;
                    }
                }
            }
            return false;
        }

        private float lowerBound(float x, float y) {
            return Math.min(x, y);
        }

        private float upperBound(float x, float y) {
            return Math.max(x, y);
        }
    }

    /**
     * Does nothing unless the agent returns at least one area. A second call while the thread runs
     * creates no new thread but swaps the agent, type, callback and areas that the running thread
     * reads.
     */
    protected void start(SlamAgent agent, int slamType, SensorAreaListener callback) {
        SlamLogUtils.i("sensorAreaMonitor start");
        if (agent != null) {
            List<LocationBean> areaData = agent.getSensorArea();
            if (areaData != null && !areaData.isEmpty()) {
                this.agent = agent;
                this.slamType = slamType;
                this.callback = callback;
                this.areaData = areaData;
                if (monitorThread == null) {
                    monitoring = true;
                    monitorThread = new AreaCheckThread();
                    monitorThread.start();
                }
            }
        }
    }

    /**
     * Restores sensors only if this monitor had switched them off.
     */
    protected synchronized void stop() {
        SlamLogUtils.i("sensorAreaMonitor stop");
        monitoring = false;
        if (monitorThread != null) {
            monitorThread.interrupt();
            monitorThread = null;
        }
        if (triggered) {
            triggered = false;
            applySensorState(agent, true);
        }
    }
}
