/*
 * Turns the robot in place by a given angle to the left or right and reports the outcome once to a
 * listener. startRotation checks the angle and calls startAction. onStart sends rotate and polls
 * it. The action's end goes straight to onMoveFinished, which releases before notifying.
 */
package com.sydeto.slam.agent;

import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.action.MoveDirection;
import com.sydeto.slam.agent.listener.OnResultListener;

//旋转
public class RotateTask extends MoveAgent {

    private int rotateAngle;
    private boolean isLeft;
    private OnResultListener<Boolean> listener;

    public RotateTask(SlamAgent agent, int slamType) {
        super(agent, slamType);
    }

    @Override
    protected void onStart() {
        if(agent != null){
            // A charging robot is not turned, and the listener hears false.
            if(agent.isBatteryCharging()){
                onMoveFinished(false);
                return;
            }
            // isLeft picks TURN_LEFT, otherwise TURN_RIGHT. A null action from rotate also reports
            // false.
            MoveDirection moveDirection = isLeft ? MoveDirection.TURN_LEFT : MoveDirection.TURN_RIGHT;
            IMoveAction action = agent.rotate(rotateAngle, moveDirection);
            if(action != null){
                startPolling();
                return;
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
        onMoveFinished(isSuccess);
    }

    @Override
    protected void onMoveFinished(boolean isSuccess) {

        // release runs before the listener is called, so it has already happened even if the
        // callback throws.
        finishRotate();

        if(listener != null){
            listener.onResult(isSuccess);
        }

    }

    //启动
    public void startRotation(int angle, boolean isLeft, OnResultListener<Boolean> listener){
        // An angle of 0 or less is rejected without starting an action; the listener hears false.
        this.listener = listener;
        if(angle > 0) {
            this.rotateAngle = angle;
            this.isLeft = isLeft;

            startAction();
        }else{
            onMoveFinished(false);
        }
    }

    //中断
    public void finishRotate(){
        release();
    }
}
