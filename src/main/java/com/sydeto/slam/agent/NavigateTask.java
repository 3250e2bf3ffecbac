/*
 * Navigates the robot to a target point. Depending on the target's type, it then turns to a final
 * heading, writes the target as the robot's pose, or relocalizes around the target. The public
 * navigate methods store the target, heading and timings and call startAction, and onStart sends
 * moveTo. Each later action end lands in onActionEnd, which branches on moveStatus. Every
 * follow-up phase sets a new status before polling again, so the status names the action being
 * waited on. Results, relocation start and end, retry starts and obstacle reminders go to one
 * OnNavigateListener.
 */
package com.sydeto.slam.agent;

import android.graphics.RectF;

import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.robot.Location;
import com.dorrinia.slamware.robot.MoveOption;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.Rotation;
import com.sydeto.slam.agent.listener.OnNavigateListener;
import com.sydeto.slam.data.LocationBean;
import com.sydeto.slam.util.SlamLogUtils;

//导航任务
public class NavigateTask extends RelocateMoveAgent {

    /**
     * Used when a remind interval of 0 is passed; the value is in milliseconds.
     */
    private static final long DEFAULT_REMIND_INTERVAL = 10 * 1000;    //默认10秒提醒一次

    private OnNavigateListener listener;

    private Location location;
    private float yaw;
    private MoveOption moveOption;

    /**
     * Comes from LocationBean.getType(), and navigateToSimple forces 2. Type 1 resets the pose on
     * arrival, type 2 relocalizes before turning, and type 3 never turns.
     */
    private int navigateType;
    private LocationBean locationBean;

    public NavigateTask(SlamAgent agent, int slamType) {
        super(agent, slamType);
    }

    @Override
    protected void onStateChanged(boolean isTrigger) {
        //障碍状态改变
    }

    @Override
    protected void onStart() {
        // A destroyed task releases instead of moving and tells the listener nothing.
        if (isDestroyed) {
            stopNavigate();
            return;
        }
        if (agent != null) {
            if (agent.isDirectCharge()) {
                onMoveFinished(false);
                return;
            }
            IMoveAction action = agent.moveTo(location, moveOption);
            if (action != null) {
                start(true);
                return;
            }
        }
        onMoveFinished(false);
    }

    @Override
    protected void prepareRelocate() {
        //准备定位
    }

    @Override
    protected void onActionEnd(boolean isSuccess) {
        // Statuses 1 and 5 are set by startRotate. Status 4 is the one handed to startRelocate by
        // searchRelocateArea. Statuses 2 to 4 all end in onRelocateEnd.
        switch (moveStatus) {
            case 0:
                reset();

                boolean isControlBusDisconnect = handleControlBusDisconnect();
                // A move that ended well while the control bus was disconnected is treated like a
                // failed move and goes to retryRelocate.
                if (isSuccess && !isControlBusDisconnect) {
                    // While the map is updating, type 2 skips relocation and turns straight away.
                    if(navigateType == 2 && !isMapUpdating()){
                        searchRelocateArea();
                        return;
                    }
                    startRotate(1);
                } else {
                    retryRelocate();
                }
                break;
            case 1:
                handleArrival(isSuccess);
                break;
            case 2:
            case 3:
            case 4:
                onRelocateEnd(isSuccess, moveStatus);
                break;
            case 5:
                // The turn sent after a failed relocation ends navigation with success, whatever
                // the turn's own outcome.
                onMoveFinished(true);
                break;
        }
    }

    @Override
    protected void onMoveFinished(boolean isSuccess) {
        stopNavigate();
        if (listener != null) {
            listener.onNavigateResult(isSuccess);
        }
    }

    @Override
    protected void onRelocateStarted() {
        if (listener != null) {
            listener.onNavigateRelocateBegin();
        }
    }

    @Override
    protected void onRelocateResult(boolean isRelocateSuccess) {
        if (listener != null) {
            listener.onNavigateRelocateEnd(isRelocateSuccess);
        }
    }

    /**
     * After relocation fails, the robot still turns to the saved heading as status 5, and
     * navigation is reported as successful once that ends.
     */
    @Override
    protected void onRelocateFailed(boolean isRelocateSuccess) {
        //重定位失败
        startRotate(5);
    }

    @Override
    protected void stopMoving() {
        if (listener != null) {
            listener.onNavigateStartTry();
        }
    }

    @Override
    protected void runMoveStep() {
        //发出障碍提醒
        if (listener != null) {
            listener.onNavigateObstacleRemind();
        }
    }

    //开始旋转
    private void startRotate(int status) {
        // A yaw of exactly 0 means no final heading, but for type 1 targets, whose pose is set on
        // arrival. Type 3 targets always get yaw 0, so they never rotate. If the rotate command
        // cannot be sent, the navigation still reports success.
        if ((yaw != 0 || navigateType == 1) && agent != null) {
            Rotation rotation = new Rotation(yaw);
            IMoveAction action = agent.rotateTo(rotation);
            if (action != null) {
                moveStatus = status;
                startPolling();
                return;
            }
        }
        onMoveFinished(true);
    }

    //处理到达
    private void handleArrival(boolean isSuccess) {
        // The turn's own result is ignored, and every path here reports success. Type 1 rewrites
        // the robot's pose to the target unless the map is updating.
        if (navigateType == 1) {
            if (isMapUpdating()) {
                onMoveFinished(true);
            } else {
                resetPose();
            }
        } else {
            onMoveFinished(true);
        }
    }

    //设置当前位置
    private void resetPose() {
        if (agent != null) {
            setBusy(false);
            // The pose is the target point plus the saved yaw, so the robot's estimate is snapped
            // to where it was sent.
            Pose pose = new Pose(location, new Rotation(yaw));
            boolean isSuccess = agent.setPose(pose);
            SlamLogUtils.i("navigate setPose isSuccess=" + isSuccess);

            //等待3秒
            try {
                // Blocks the calling thread for 3 seconds after setPose. Success is reported
                // afterwards even when setPose returned false.
                Thread.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            setBusy(true);
        }
        onMoveFinished(true);
    }

    private void setBusy(boolean isFinish) {
    }

    //搜索重定位区域
    private void searchRelocateArea() {
        RectF area = null;

        if (locationBean != null) {
            float startX = locationBean.getStartX();
            float startY = locationBean.getStartY();
            float endX = locationBean.getEndX();
            float endY = locationBean.getEndY();
            // A stored area is used only when both x bounds are nonzero; an x bound of exactly 0
            // counts as unset.
            if (startX != 0 && endX != 0) {
                area = new RectF(startX, startY, endX, endY);
            }
        }

        if (area == null) {
            //定义重定位区域
            Pose pose = null;
            if (agent != null) {
                pose = agent.getPose();
            }
            if (pose != null) {
                float offset = 0.8f;
                float x = pose.getX();
                float y = pose.getY();
                // The fallback is a 1.6 m square centred on the current pose, with top set to y +
                // 0.8. For example, pose (2, 3) gives left 1.2, top 3.8, right 2.8 and bottom 2.2.
                // With no pose, area stays null.
                area = new RectF(x - offset, y + offset, x + offset, y - offset);
            }
        }

        // Relocation runs with status 4, so its end is routed through onRelocateEnd.
        startRelocate(area, true, 4);
    }

    //======================================导航点位=====================================================

    //导航至点位
    public void navigateTo(LocationBean locationBean, MoveOption moveOption, long tryTime, boolean isObstacleTriggerStop,
                           long remindIntervalTime, OnNavigateListener listener) {
        this.listener = listener;
        if (locationBean != null) {
            this.locationBean = locationBean;
            navigateType = locationBean.getType();
            float yaw;
            if(navigateType == 3){
                yaw = 0;
            }else{
                yaw = locationBean.getYaw();
            }
            Location location = new Location(locationBean.getX(), locationBean.getY(), 0);
            navigateToLocation(location, moveOption, yaw, tryTime, isObstacleTriggerStop, remindIntervalTime, listener);
        } else {
            onMoveFinished(false);
        }
    }

    //导航至点位
    public void navigateToSimple(LocationBean locationBean, MoveOption moveOption, long tryTime,
                                 long remindIntervalTime, OnNavigateListener listener) {
        this.listener = listener;
        if (locationBean != null) {
            this.locationBean = locationBean;
            // The simple form always uses type 2 and passes false for isObstacleTriggerStop.
            navigateType = 2;
            Location location = new Location(locationBean.getX(), locationBean.getY(), 0);
            navigateToLocation(location, moveOption, locationBean.getYaw(), tryTime, false, remindIntervalTime, listener);
        } else {
            onMoveFinished(false);
        }
    }

    //导航至坐标
    public void navigateToLocation(Location location, MoveOption moveOption,
                                   float yaw, long tryTime, boolean isObstacleTriggerStop,
                                   long remindIntervalTime, OnNavigateListener listener) {

        SlamLogUtils.i("navigate yaw=" + yaw + ",tryTime=" + tryTime + ",isObstacleTriggerStop="
                + isObstacleTriggerStop + ",remindIntervalTime=" + remindIntervalTime);

        this.listener = listener;
        if (location != null) {
            this.location = location;
            this.moveOption = moveOption;
            //保存朝向
            this.yaw = yaw;

            // tryTime becomes the relocation timeout, and the obstacle-stop flag turns on retries.
            // navigateType and locationBean are not touched here, so a direct call keeps whatever
            // an earlier navigateTo set.
            relocateTimeoutMillis = tryTime;
            isRetryEnabled = isObstacleTriggerStop;
            // For example, 0 becomes 10000 ms, and any other value, such as 5000, is used as
            // given.
            resendDelayMillis = (remindIntervalTime == 0 ? DEFAULT_REMIND_INTERVAL : remindIntervalTime);
            startAction();
        } else {
            onMoveFinished(false);
        }
    }

    //中断任务
    public void stopNavigate() {
        //释放资源
        release();
    }
}
