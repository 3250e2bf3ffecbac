/*
 * Runnable that sets the sensor mask for one sensor through the agent. It wraps the id and the two
 * flags in a single-entry list, logs the outcome and reports it to the listener.
 */
package com.sydeto.slam.agent.task;

import com.dorrinia.slamware.robot.SensorMaskCtrlData;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.util.SlamLogUtils;

import java.util.ArrayList;
import java.util.List;

public class SetSensorMaskByIdTask implements Runnable {
    private final SlamAgent agent;
    private final int sensorId;
    private final boolean always;
    private final boolean enabled;
    private final OnResultListener<Boolean> listener;
    public SetSensorMaskByIdTask(SlamAgent slamAgent,int sensorId, boolean isAlways,boolean isEnabled, OnResultListener<Boolean> listener){
       this.agent = slamAgent;
       this.sensorId = sensorId;
       this.always = isAlways;
       this.enabled = isEnabled;
       this.listener = listener;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        if (agent != null) {
            // Any exception from building the mask or from setSensorMask is printed and then
            // dropped. The listener then gets false and the task does not fail.
            try{
                List<SensorMaskCtrlData> sensorMaskCtrlDataList = new ArrayList<SensorMaskCtrlData>();
                //参数依次为设备id、是否始终生效、是否启用
                SensorMaskCtrlData mask = new SensorMaskCtrlData(sensorId, always, enabled);
                sensorMaskCtrlDataList.add(mask);
                isSuccess = agent.setSensorMask(sensorMaskCtrlDataList);
                SlamLogUtils.i("setSensorMask isSuccess="+ isSuccess);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(listener != null) {
            listener.onResult(isSuccess);
        }
    }
}
