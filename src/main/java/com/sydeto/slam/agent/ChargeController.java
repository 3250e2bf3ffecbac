/*
 * Drives a return-to-dock run on top of RelocateMoveAgent and reports each phase to an
 * OnChargeListener. goHome stores the docking parameters and calls the inherited startAction.
 * onStart asks the agent to go home and starts a ChargeMonitor thread. The monitor waits until the
 * robot is near the pile in x and switches to slow movement. On defined-SLAM robots it then
 * watches for too much y drift while backing in and restarts docking up to four times. The
 * inherited moveStatus chooses how onActionEnd reacts: 0 ends docking, 2 ends a relocation and 3
 * ends the final approach. The monitor thread and caller threads share monitoring, monitorThread,
 * offsetRetryCount and fastModeDisabled, and stopCharge undoes the monitor and fast-mode changes.
 */
package com.sydeto.slam.agent;

import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.agent.firmware.MoveStatus;
import com.sydeto.slam.agent.listener.OnChargeListener;
import com.sydeto.slam.util.SlamLogUtils;

public class ChargeController extends RelocateMoveAgent {

    private OnChargeListener chargeListener;
    /**
     * 充电桩到原点的x轴距离
     */
    private float pileDistanceX;
    /**
     * 充电桩y轴偏移误差
     */
    private float offsetYThreshold;
    /**
     * Loop flag for ChargeMonitor; it is cleared before the thread is interrupted so the loop ends
     * even if the interrupt arrives outside a sleep.
     */
    private boolean monitoring;
    private ChargeMonitor monitorThread;
    /**
     * Number of y-offset restarts in the current run; only goHome resets it, onStart does not.
     */
    private int offsetRetryCount;
    /**
     * True only while approachPileNearby has switched fast mode off, so restoreMoveFast turns it
     * back on only when this class changed it.
     */
    private boolean fastModeDisabled;
    /**
     * Expected absolute home x; a home x whose magnitude differs from it by 0.1 or more counts as
     * a moved home point.
     */
    private float chassisRadius;

    public ChargeController(SlamAgent agent, int slamType) {
        super(agent, slamType);
    }

    /**
     * Background poller started by startChargeMonitor; it reads poses and move status from the
     * agent and calls back into the controller from its own thread.
     */
    private class ChargeMonitor extends Thread {

        /**
         * Copied from offsetYThreshold when the thread object is created, so each restart picks up
         * the current value and may double it for that run only.
         */
        private float yThreshold = offsetYThreshold;

        @Override
        public void run() {
            super.run();
            Pose homePose = null;
            if (agent != null) {
                homePose = agent.getHomePose();
            }
            if (homePose == null) {
                return;
            }
            // A home x that no longer matches chassisRadius is treated as a replaced home point,
            // so this monitor's y tolerance is twice the one given to goHome.
            if (isHomeOffsetDetected(homePose)) {
                SlamLogUtils.i("charge homePose isReset");
                yThreshold = offsetYThreshold * 2;
            }
            // Counts consecutive failed status reads; the third in a row ends the monitor.
            int nullCount = 0;
            boolean isToPileNearby = false;
            while (monitoring) {
                try {
                    if (!isToPileNearby) {
                        //判断是否是靠近桩子
                        isToPileNearby = isNearPile(homePose);
                        if (isToPileNearby) {
                            SlamLogUtils.i("charge to pile nearby");
                            approachPileNearby();
                        }
                        if (monitoring) {
                            Thread.sleep(2000);//靠近前等待两秒继续
                        }
                    } else {
                        //靠近后判断是否有y轴偏差
                        if (slamType != SlamCode.SLAM_TYPE_DEFINED) {
                            // The y check relies on getDefinedMoveStatus, so it runs only for
                            // SLAM_TYPE_DEFINED; other types end the monitor once the robot has
                            // slowed down.
                            return;
                        }
                        // A threshold of 0 or less turns the y check off, so the monitor stops
                        // after the slow-down.
                        if (offsetYThreshold <= 0) {
                            return;
                        }
                        MoveStatus moveStatus = agent.getDefinedMoveStatus();
                        if (moveStatus == null) {
                            nullCount++;
                            if (nullCount > 2) {
                                return;
                            }
                            if (monitoring) {
                                Thread.sleep(1500);//查询移动状态不成功，等待1500ms再继续
                            }
                            continue;
                        }
                        if (moveStatus == MoveStatus.MOTIONLESS) {
                            if (agent.isBatteryCharging()) {
                                return;//不在移动状态，已经充上电，退出检测
                            }
                        }
                        nullCount = 0;//移动状态合法，清空错误信息
                        long sleepTime = 2000;
                        // Only backing up is checked for drift, and on a shorter 1.5 s period;
                        // other states keep polling every 2 s.
                        if (moveStatus == MoveStatus.BACKWARD) {
                            SlamLogUtils.i("monitor back");
                            sleepTime = 1500;
                            if (isYOffsetExceeded(homePose)) {
                                SlamLogUtils.i("monitor y offset");
                                //正在后退检测到y轴偏差超标停止移动
                                if (monitoring) {
                                    retryChargeOffset();
                                }
                                // The monitor ends after a retry because retryChargeOffset clears
                                // monitorThread and onStart creates a fresh monitor.
                                return;
                            }
                        }
                        if (monitoring) {
                            Thread.sleep(sleepTime);
                        }
                    }
                } catch (Exception e) {
                    // An interrupt from stopChargeMonitor during a sleep arrives here as
                    // InterruptedException and ends the thread.
                    e.printStackTrace();
                    return;
                }
            }
        }

        /**
         * 判断是否上次定位更新了home点信息
         */
        private boolean isHomeOffsetDetected(Pose homePose) {
            if (homePose != null) {
                float x = homePose.getX();
                SlamLogUtils.i("homePose x=" + x + ",y=" + homePose.getY() + ",yaw=" + homePose.getYaw());
                // e.g. with chassisRadius 0.25, a home x of -0.25 gives diff 0 (unchanged) and a
                // home x of 0.40 gives 0.15 (replaced).
                float diff = Math.abs(Math.abs(x) - chassisRadius);
                if (diff >= 0.1f) {//有偏差则认为替换了
                    return true;
                }
            }
            return false;
        }

        /**
         * 判断是否接近桩子
         */
        private boolean isNearPile(Pose homePose) {
            Pose pose = agent.getPose();
            if (pose != null) {
                // Only x is compared; e.g. with pileDistanceX 0.5, anything within 1.0 of home x
                // counts as near.
                float deviation = Math.abs(pose.getX() - homePose.getX());
                //以双倍充电距离计算
                return deviation <= pileDistanceX * 2;
            }
            return false;
        }

        /**
         * 判断是否y轴偏差超出误差阈值
         */
        private boolean isYOffsetExceeded(Pose homePose) {
            Pose pose = agent.getPose();
            if (pose != null) {
                float deviation = Math.abs(pose.getX() - homePose.getX());
                if (deviation <= pileDistanceX) {
                    //只有距离桩比较近时才判断
                    float yOffset = Math.abs(pose.getY() - homePose.getY());
                    SlamLogUtils.i("monitor y offset=" + yOffset);
                    // Strictly greater, so an offset equal to the threshold is tolerated.
                    return yOffset > yThreshold;
                }
            }
            return false;
        }
    }

    /**
     * A pileDistanceX of 0 or less disables monitoring for the whole run, and a second monitor is
     * never started while one exists.
     */
    private void startChargeMonitor() {
        if (pileDistanceX > 0 && monitorThread == null) {
            monitoring = true;
            monitorThread = new ChargeMonitor();
            monitorThread.start();
        }
    }

    /**
     * Clearing monitorThread lets the next startChargeMonitor create a new thread; this also runs
     * on the monitor thread itself through retryChargeOffset.
     */
    private void stopChargeMonitor() {
        monitoring = false;
        if (monitorThread != null) {
            SlamLogUtils.i("charge monitor stop");
            monitorThread.interrupt();
            monitorThread = null;
        }
    }

    private void restoreMoveFast() {
        if (fastModeDisabled) {
            fastModeDisabled = false;
            if (agent != null) {
                agent.setDefinedMoveFast(true);
            }
        }
    }

    /**
     * 接近充电桩时额外的控制，通常使用慢速移动
     */
    private void approachPileNearby() {
        // isPaused is set here so any later onStart in this run passes false to start.
        isPaused = true;
        reset();
        // Fast mode is switched off and remembered only when it was on, so restoreMoveFast leaves
        // alone a slow setting chosen elsewhere.
        if (agent.isDefinedMoveFast()) {
            fastModeDisabled = true;
            agent.setDefinedMoveFast(false);
        }
    }

    /**
     * 充电桩偏移重试
     */
    private void retryChargeOffset() {
        stopChargeMonitor();
        stopMove();
        // A retry happens while the count is 0 to 3, so four restarts are allowed and the fifth
        // detected offset fails the run.
        int offsetRetryThreshold = 3;
        if (offsetRetryCount > offsetRetryThreshold) {
            //超过重试次数
            onMoveFinished(false);
        } else {
            SlamLogUtils.i("chargeOffSet try");
            offsetRetryCount++;
            // In this class stopMoving only notifies onChargeStartTry; onStart then issues a fresh
            // goHome and starts a new monitor.
            stopMoving();
            onStart();
        }
    }

    @Override
    protected void onRelocateStarted() {
        if (chargeListener != null) {
            chargeListener.onChargeRelocateBegin();
        }
    }

    @Override
    protected void onRelocateResult(boolean isRelocateSuccess) {
        if (chargeListener != null) {
            chargeListener.onChargeRelocateEnd(isRelocateSuccess);
        }
    }

    @Override
    protected void prepareRelocate() {
        // The monitor is stopped before relocation so it does not keep polling poses while
        // relocation runs.
        stopChargeMonitor();
    }

    @Override
    protected void onRelocateFailed(boolean isRelocateSuccess) {
    }

    @Override
    protected void onStateChanged(boolean isTrigger) {
    }

    @Override
    protected void runMoveStep() {
        // In this class a move step only forwards an obstacle reminder to the listener.
        if (chargeListener != null) {
            chargeListener.onChargeObstacleRemind();
        }
    }

    @Override
    protected void stopMoving() {
        if (chargeListener != null) {
            chargeListener.onChargeStartTry();
        }
    }

    @Override
    protected void onMoveFinished(boolean isSuccess) {
        // stopCharge runs before the listener is told, so the monitor and fast mode are settled
        // when the result is reported.
        stopCharge();
        if (chargeListener != null) {
            chargeListener.onChargeResult(isSuccess);
        }
    }

    @Override
    protected void onStart() {
        // A destroyed controller only cleans up and reports no result.
        if (isDestroyed) {
            stopCharge();
            return;
        }
        if (agent != null) {
            if (agent.isBatteryCharging()) {
                onMoveFinished(true);//已经在充电不用启动回充电
                return;
            }
            IMoveAction moveAction = agent.goHome();
            if (moveAction != null) {
                // start receives false once approachPileNearby has set isPaused.
                start(!isPaused);
                startChargeMonitor();
                return;
            }
        }
        // Reached when there is no agent or when goHome returns no action.
        onMoveFinished(false);
    }

    @Override
    protected void onActionEnd(boolean isSuccess) {
        // moveStatus is the inherited phase code: 0 docking, 2 relocation, 3 final approach; other
        // values are ignored.
        switch (moveStatus) {
            case 0://充电桩回充
                stopChargeMonitor();
                reset();
                handleControlBusDisconnect();
                // The action result is used only when there is no agent; otherwise the battery
                // state decides, so a failed action that still left the robot charging counts as
                // docked.
                boolean isAgentCharging = isSuccess;
                if (agent != null) {
                    isAgentCharging = agent.isBatteryCharging();
                }
                if (isAgentCharging) {
                    //充电中做一些接近充电桩的误差调整
                    startApproach();
                } else {
                    retryRelocate();
                }
                break;
            case 2:
                onRelocateEnd(isSuccess, moveStatus);
                break;
            case 3://移动完成
                onMoveFinished(true);
        }
    }

    private void startApproach() {
        if (agent != null) {
            Pose pose = agent.getPose();
            // The approach is a move from the current pose; if no action can be made the robot is
            // already charging, so the run still ends in success.
            IMoveAction moveAction = recoverLocation(pose, 0.6f, null, false);
            if (moveAction != null) {
                // Phase 3 makes onActionEnd report success when this move ends.
                moveStatus = 3;
                startPolling(); // 开始轮询动作
                return;
            }
        }
        onMoveFinished(true);
    }

    /**
     * Entry point for a run: every docking parameter, including the retry counter, is set here
     * before the inherited startAction runs. tryTime becomes relocateTimeoutMillis and
     * isObstacleTriggerStop becomes isRetryEnabled.
     */
    public void goHome(float pileDistanceX, float offsetY, long tryTime, boolean isObstacleTriggerStop, long remindIntervalTime, float chassisRadius, OnChargeListener listener) {
        SlamLogUtils.i("goHome pileDistanceX=" + pileDistanceX + ",offsetY=" + offsetY + ",tryTime=" + tryTime + ",isObstacleTriggerStop=" + isObstacleTriggerStop + ",remindIntervalTime=" + remindIntervalTime+",chassisRadius="+chassisRadius);
        this.pileDistanceX = pileDistanceX;
        this.offsetYThreshold = offsetY;
        this.offsetRetryCount = 0;
        this.relocateTimeoutMillis = tryTime;
        this.isRetryEnabled = isObstacleTriggerStop;
        // A zero interval falls back to 10000, so resendDelayMillis is never set to 0 through this
        // path.
        if (remindIntervalTime == 0) {
            remindIntervalTime = 10000;
        }
        this.resendDelayMillis = remindIntervalTime;
        this.chassisRadius=chassisRadius;
        this.chargeListener = listener;
        startAction();
    }

    /**
     * Stops the monitor before release and then turns fast mode back on only if approachPileNearby
     * had switched it off.
     */
    public void stopCharge() {
        stopChargeMonitor();
        release();
        restoreMoveFast();
    }

}
