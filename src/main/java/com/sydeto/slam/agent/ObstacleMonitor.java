/*
 * Watches the laser scan, and the sonar sensors unless they are filtered out, on a background
 * thread, and reports changes in obstacle state to one listener. The thread samples about every
 * 300 ms and debounces. Three obstacle frames in a row switch the state on, three clear frames
 * switch it off, and only the switch is reported. isMonitoring is volatile and shared with the
 * thread. stopMonitor clears it and interrupts the thread, which leaves its loop at the flag check
 * or through the caught interrupt. Callbacks run on the monitor thread.
 */
package com.sydeto.slam.agent;

import com.dorrinia.slamware.robot.ImpactSensorInfo;
import com.dorrinia.slamware.robot.ImpactSensorValue;
import com.dorrinia.slamware.robot.LaserPoint;
import com.dorrinia.slamware.robot.LaserScan;
import com.dorrinia.slamware.robot.SensorType;
import com.sydeto.slam.agent.listener.OnObstacleListener;
import com.sydeto.slam.util.SlamLogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ObstacleMonitor {

    private final SlamAgent agent;
    private final OnObstacleListener listener;

    private final float verticalMaxDistance;    //障碍物垂直方向最大区域
    private final float horizontalMaxRadius;    //障碍物水平方向最大区域
    private boolean isFilterUltrasonic;

    private ObstacleMonitorThread monitorThread;
    private volatile boolean isMonitoring;   //激活状态

    public ObstacleMonitor(float verticalMaxDistance, float horizontalMaxRadius,
                           boolean isFilterUltrasonic, SlamAgent agent, OnObstacleListener listener) {
        // Values are logged as passed, before zero is replaced by the defaults of 0.55 m reach and
        // 0.28 m half-width.
        SlamLogUtils.i("verticalMaxDistance=" + verticalMaxDistance + ",horizontalMaxRadius=" + horizontalMaxRadius +
                ",isFilterUltrasonic=" + isFilterUltrasonic);
        //设置识别区域
        this.verticalMaxDistance = (verticalMaxDistance == 0 ? 0.55f : verticalMaxDistance);
        this.horizontalMaxRadius = (horizontalMaxRadius == 0 ? 0.28f : horizontalMaxRadius);
        this.isFilterUltrasonic = isFilterUltrasonic;
        this.agent = agent;
        this.listener = listener;
    }

    private void notifyObstacle(boolean isTrigger) {
        SlamLogUtils.i("onObstacle() isTrigger=" + isTrigger);
        // Once monitoring has stopped, a result the thread is still delivering is dropped here.
        if(isMonitoring && listener != null){
            listener.onObstacle(isTrigger);
        }
    }

    //开始监测障碍物
    public void startMonitor() {
        // A second call while a thread exists does nothing. After stopMonitor nulls the thread, a
        // new one can be started.
        if(monitorThread == null) {
            isMonitoring = true;
            monitorThread = new ObstacleMonitorThread();
            monitorThread.start();
        }
    }

    //停止监测
    public void stopMonitor(){
        SlamLogUtils.i("obstacleMonitor stop");
        isMonitoring = false;

        if(monitorThread != null){
            // The interrupt cuts short the 300 ms sleep, and the thread catches the exception and
            // breaks out.
            monitorThread.interrupt();
            monitorThread = null;
        }
    }

    //设置是否过滤超声波
    public void setFilterUltrasonic(boolean isFilterUltrasonic){
        this.isFilterUltrasonic = isFilterUltrasonic;
    }

    private class ObstacleMonitorThread extends Thread {

        private boolean hasLaserObstacle() {
            //获取雷达信息
            LaserScan laserScan = null;
            if(agent != null){
                laserScan = agent.getLaserScan();
            }

            if (laserScan != null) {
                try {
                    Vector<LaserPoint> laserPoints = laserScan.getLaserPoints();
                    if (laserPoints != null && !laserPoints.isEmpty()) {
                        for (LaserPoint laserPoint : laserPoints) {
                            // Checking the flag on each point lets a stop end a long scan early.
                            if (!isMonitoring) {
                                return false;
                            }
                            if (!laserPoint.isValid()) {
                                continue;
                            }
                            //获取距离值
                            float distance = laserPoint.getDistance();
                            // distance is the straight-line range, so nothing beyond the reach
                            // counts, even on the centre line.
                            if(distance <= verticalMaxDistance) { //范围判断
                                //获取角度
                                float angle = laserPoint.getAngle();
                                if(angle < 0){
                                    angle = -angle;
                                }

                                // Angles are folded to their absolute value, and only points
                                // within about 1.57 rad of straight ahead, the front half, are
                                // tested.
                                if(angle <= 1.57f) {
                                    //计算米数-激光宽度
                                    distance = (float) (Math.sin(angle) * distance);
                                    if (distance < 0) {
                                        distance = -distance;
                                    }
                                    if(distance <= horizontalMaxRadius){
                                        SlamLogUtils.i("obstacle trigger");
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * Sonar is queried only when the laser found nothing, because of the short-circuit in run.
         */
        private boolean hasSonarObstacle() {
            if (agent == null) {
                return false;
            }
            //获取传感器信息
            List<ImpactSensorInfo> sensorInfoList = agent.getSensors();
            HashMap<Integer, ImpactSensorValue> sensorValueHashMap = agent.getSensorValues();
            boolean isEmpty = sensorInfoList == null || sensorInfoList.isEmpty()||
                    sensorValueHashMap == null || sensorValueHashMap.isEmpty();
            if (isEmpty) {
                return false;
            }
            try {
                float sensorVal;
                for (ImpactSensorInfo info : sensorInfoList) {
                    if (!isMonitoring) {
                        return false;
                    }
                    if (info == null) {
                        continue;
                    }
                    sensorVal = -1;
                    int id = info.getSensorId();
                    // Each sensor's id is looked up in the value map by a full scan. A missing or
                    // null value leaves -1, and the sensor is skipped.
                    for(Map.Entry<Integer, ImpactSensorValue> entry : sensorValueHashMap.entrySet()){
                        if(id != entry.getKey()){
                            continue;
                        }
                        ImpactSensorValue value = entry.getValue();
                        sensorVal = value != null ? value.getValue() : -1;
                        break;
                    }
                    if(sensorVal < 0){
                        continue;
                    }
                    // Only sonar sensors count, and any nonzero reading, however small, is an
                    // obstacle.
                    if (info.getKind() == SensorType.Sonar && sensorVal != 0) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void run() {
            if (agent == null) {
                return;
            }
            boolean isObstacle = false;
            int obstacleCount = 0;      //障碍独立帧数
            int noObstacleCount = 0;    //无障碍独立帧数
            boolean isObstacleTrigger;
            while (isMonitoring) {
                try {
                    isObstacleTrigger = hasLaserObstacle() || (!isFilterUltrasonic && hasSonarObstacle());  //有障碍
                    if (isObstacleTrigger) {
                        obstacleCount++;
                        noObstacleCount = 0;
                        // obstacleCount restarts at 0 after each third frame, and isObstacle keeps
                        // a lasting obstacle from being reported again. For example, frames O, O,
                        // O report true on the third sample, about 600 ms after the first.
                        if (obstacleCount >= 3) {
                            obstacleCount = 0;
                            if (!isObstacle) {
                                isObstacle = true;
                                notifyObstacle(true);
                            }
                        }
                        // Skipping the sleep after a stop lets the loop exit at once.
                        if(isMonitoring){
                            Thread.sleep(300);
                        }
                        continue;
                    }
                    // Any clear frame resets the obstacle run, so O, O, clear, O reports nothing.
                    obstacleCount = 0;
                    if (isObstacle) {
                        noObstacleCount++;
                        // Clearing also needs 3 obstacle-free frames in a row; an obstacle frame
                        // resets this count.
                        if (noObstacleCount >= 3) {
                            noObstacleCount = 0;
                            isObstacle = false;
                            notifyObstacle(false);
                        }
                    }
                    if(isMonitoring){
                        Thread.sleep(300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including the interrupt from stopMonitor, ends the thread.
                    break;
                }
            }
        }
    }
}
