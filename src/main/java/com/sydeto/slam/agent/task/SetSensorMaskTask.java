/*
 * Applies one mask setting to every sensor of one type. run lists the agent's sensors and keeps
 * the IDs whose kind matches the requested type, or Sonar when none was given. It builds one
 * SensorMaskCtrlData per ID with the same isAlways and isEnabled flags and sends them all in a
 * single setSensorMask call. The listener gets that call's result. It gets false when the agent is
 * null, no sensor matches, or an exception is thrown.
 */
package com.sydeto.slam.agent.task;

import com.dorrinia.slamware.robot.ImpactSensorInfo;
import com.dorrinia.slamware.robot.SensorMaskCtrlData;
import com.dorrinia.slamware.robot.SensorType;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.util.SlamLogUtils;

import java.util.ArrayList;
import java.util.List;

public class SetSensorMaskTask implements Runnable{

    private final SlamAgent slamAgent;
    private final OnResultListener<Boolean> resultListener;
    private final SensorType sensorType;
    private final boolean isAlways;
    private final boolean isEnabled;

    public SetSensorMaskTask(
            SlamAgent slamAgent,
            SensorType sensorType,
            boolean isAlways,
            boolean isEnabled,
            OnResultListener<Boolean> resultListener
    ) {
        this.slamAgent = slamAgent;
        this.sensorType = sensorType;
        this.isAlways = isAlways;
        this.isEnabled = isEnabled;
        this.resultListener = resultListener;
    }

    /**
     * Returns null for a null or empty sensor list and an empty list when nothing matches; run
     * treats both as nothing to mask. Null entries are skipped, and kinds are compared by
     * reference.
     */
    private List<Integer> filterSensorIds(List<ImpactSensorInfo> sensorList, SensorType type) {
        List<Integer> sensorIdList = null;
        if (sensorList != null && !sensorList.isEmpty()) {
            sensorIdList = new ArrayList<>();
            for (ImpactSensorInfo sensor : sensorList) {
                if (sensor == null) {
                    continue;
                }
                SensorType sensorType = sensor.getKind();
                SlamLogUtils.i("sensorType=" + sensorType);
                if (sensorType == type) {
                    int sensorId = sensor.getSensorId();
                    SlamLogUtils.i("sensorId=" + sensorId);
                    sensorIdList.add(sensorId);
                }
            }
        }
        return sensorIdList;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        if (slamAgent != null) {
            try {
                List<ImpactSensorInfo> sensorList = slamAgent.getSensors();
                SensorType type = sensorType != null ? sensorType : SensorType.Sonar;
                List<Integer> sensorIdList = filterSensorIds(sensorList, type);
                // Without at least one matching ID, setSensorMask is never called and the result
                // stays false.
                if (sensorIdList != null && !sensorIdList.isEmpty()) {
                    List<SensorMaskCtrlData> ctrlDataList = new ArrayList<>();
                    for (int sensorId : sensorIdList) {
                        SensorMaskCtrlData ctrlData = new SensorMaskCtrlData(
                                sensorId,
                                isAlways,
                                isEnabled);
                        ctrlDataList.add(ctrlData);
                    }
                    // One call covers all IDs, so the boolean is a single result for the whole
                    // batch, not one per sensor.
                    isSuccess = slamAgent.setSensorMask(ctrlDataList);
                    SlamLogUtils.i("setSensorMask isSuccess=" + isSuccess);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (resultListener != null) {
            resultListener.onResult(isSuccess);
        }
    }
}
