/*
 * Drives the robot a set distance straight ahead along its current heading. startMove stores the
 * inputs and calls startAction, and onStart projects the target with PoseUtils.offsetPose, sends
 * moveTo and polls. When that action ends, onActionEnd may send one rotateTo back to the heading
 * the robot had at the start. The listener hears a single result after release.
 */
package com.sydeto.slam.agent;

import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.robot.Location;
import com.dorrinia.slamware.robot.MoveOption;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.Rotation;
import com.sydeto.slam.agent.listener.OnResultListener;

//小距离重点移动
public class MoveDistanceTask extends MoveAgent {

    //移动距离
    private float distance;
    private boolean isRotate;    //是否移动整个过程中旋转到当前角度

    private MoveOption moveOption;
    private OnResultListener<Boolean> listener;

    /**
     * Also acts as the flag for the rotate phase: 0 means none is pending, so a starting heading
     * of exactly 0 rad is never restored.
     */
    private float targetYaw;    //当前转向角度
    private boolean hasRotated; //是否已旋转

    public MoveDistanceTask(SlamAgent agent, int slamType) {
        super(agent, slamType);
    }

    @Override
    protected void onStart() {
        if(agent != null){
            if(agent.isDirectCharge()){
                onMoveFinished(false);
                return;
            }

            //计算目标点坐标
            Pose pose = agent.getPose();
            // A distance of 0 or less leaves the pose unchanged, so the robot is sent to its
            // current position.
            pose = PoseUtils.offsetPose(pose, distance);

            if(pose != null){
                Location location = new Location();
                location.setX(pose.getX());
                location.setY(pose.getY());
                targetYaw = pose.getYaw();
                if(!isRotate){
                    targetYaw = 0;
                }
                IMoveAction action = agent.moveTo(location, moveOption);
                if(action != null){
                    startPolling();
                    return;
                }
            }
        }
        onMoveFinished(false);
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
        if(agent != null && isSuccess && targetYaw != 0){
            //调整角度
            IMoveAction action = agent.rotateTo(new Rotation(targetYaw));
            // If rotateTo returns null, hasRotated stays false and the move's success is reported
            // as it is.
            if(action != null){
                targetYaw = 0;
                hasRotated = true;
                startPolling();
                return;
            }
        }
        // Once the rotate phase has been sent, a failed rotation still counts as success, because
        // the move itself already succeeded.
        if(!isSuccess && hasRotated){
            isSuccess = true;
        }
        onMoveFinished(isSuccess);
    }

    @Override
    protected void onMoveFinished(boolean isSuccess) {

        finishMove();

        if(listener != null){
            listener.onResult(isSuccess);
        }
    }

    //启动
    public void startMove(float distance, boolean isRotate, MoveOption moveOption, OnResultListener<Boolean> listener){
        this.distance = distance;
        this.isRotate = isRotate;
        this.moveOption = moveOption;
        this.listener = listener;

        startAction();
    }

    //中断
    public void finishMove(){
        release();
    }
}
