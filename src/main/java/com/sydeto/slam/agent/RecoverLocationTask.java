/*
 * Relocalizes the robot, within a given rectangle or one built around the charging dock, and
 * reports the outcome once to a listener. startRecover stores the inputs and calls startAction.
 * onStart sends the recovery action and polls it. The action's end goes straight to
 * onMoveFinished, which releases before notifying.
 */
package com.sydeto.slam.agent;

import android.graphics.RectF;

import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.agent.listener.OnResultListener;

//重定位
public class RecoverLocationTask extends MoveAgent {

    private float chassisRadius;
    private RectF area;
    private boolean isRotate;
    private OnResultListener<Boolean> listener;

    public RecoverLocationTask(SlamAgent agent, int slamType) {
        super(agent, slamType);
    }

    //启动
    public void startRecover(float chassisRadius, RectF area, boolean isRotate, OnResultListener<Boolean> listener){
        this.chassisRadius = chassisRadius;
        this.area = area;
        this.isRotate = isRotate;
        this.listener = listener;
        startAction();
    }

    @Override
    protected void onStart() {
        IMoveAction action = startRecoverMove(area, isRotate);
        if (action != null) {
            startPolling();
        } else {
            onMoveFinished(false);
        }
    }

    @Override
    protected boolean checkRunning() {
        return false;
    }

    @Override
    protected void checkPathPlan() {

    }

    @Override
    protected void onResendTick() {
    }

    @Override
    protected void onActionEnd(boolean isSuccess) {
        onMoveFinished(isSuccess);
    }

    @Override
    protected void onMoveFinished(boolean isSuccess) {
        finishRecover();

        if(listener != null){
            listener.onResult(isSuccess);
        }
    }

    //中断
    public void finishRecover() {
        release();
    }

    //开始重定位移动
    private IMoveAction startRecoverMove(RectF area, boolean isRotate) {
        if (agent != null) {
            // The area built here belongs to this call only. The field stays null, so each start
            // while docked builds it again.
            if(area == null){
                if(agent.isDockingStatus()){
                    //如果在充电桩上，以充电桩为中心点，取上下左右0.6米
                    Pose pose = agent.getHomePose();
                    // For example, chassisRadius 0.25 and home (1, 1) at yaw 0 give centre (1.25,
                    // 1). The area is then left 0.65, top 1.6, right 1.85 and bottom 0.4. A radius
                    // of 0 or less centres the area on the dock itself.
                    pose = PoseUtils.offsetPose(pose, chassisRadius);   //充电桩中心点前移 底盘半径长度
                    if(pose != null){
                        float offset = 0.6f;
                        area = new RectF(pose.getX() - offset, pose.getY() + offset,  //left, top
                                pose.getX() + offset, pose.getY() - offset);  //right, bottom
                    }
                }
            }
            // Rotation is turned off whenever the battery is charging, whatever the caller asked.
            if(agent.isBatteryCharging()){
                isRotate = false;
            }
            //重定位
            return area != null ?
                    agent.recoverLocationByCustom(area, isRotate)
                    : agent.recoverLocationByDefault(isRotate);
        }
        return null;
    }
}
