/*
 * Adds recovery to the polled move task. While an action runs, three low localization readings in
 * a row start a relocation, fifty failed path plans in a row stop motion and start resending, and
 * obstacle events pause and resend the move. moveStatus 0 means normal movement; any other value
 * marks a relocation, during which the running checks do nothing, and that value decides what
 * onRelocateEnd does next. Resends arrive as MSG_RESEND in onResendTick, which calls runMoveStep
 * and reposts itself every resendDelayMillis while isSending holds. Subclasses supply the moves
 * and receive progress through the abstract hooks.
 */
package com.sydeto.slam.agent;

import android.graphics.RectF;

import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.agent.listener.OnObstacleListener;
import com.sydeto.slam.util.SlamLogUtils;

/**
 * 运动过程中自动发起重定位
 */
public abstract class RelocateMoveAgent extends MoveAgent implements SensorAreaMonitor.SensorAreaListener,
        OnObstacleListener {
    /**
     * 0：正常 其它：重定位中（重定位类型）
     */
    protected int moveStatus;

    /**
     * The interval between repeated onResendTick calls while isSending stays true; the first tick
     * uses the delay passed to scheduleResend instead.
     */
    protected long resendDelayMillis;
    /**
     * When true, resends are bounded by relocateTimeoutMillis, and an obstacle causes a full stop
     * and relocation preparation rather than only stopMoving.
     */
    protected boolean isRetryEnabled;

    // 重定位超时时间，适用于重试时长
    protected long relocateTimeoutMillis;
    // 重定位重试次数
    private int retryCount;

    /**
     * 定位质量低重定位计数累计
     */
    private int lowQualityCount;
    /**
     * 路径计划失败计数累计
     */
    private int planRetryCount;
    /**
     * 路径计划开始失败计数累计
     */
    private int planFailCount;
    /**
     * 重发开始时间
     */
    private long motionStartTime;
    /**
     * While true, checkRunning and checkPathPlan skip their checks.
     */
    protected boolean isPaused;
    /**
     * 超声波、碰撞开关监听
     */
    private ObstacleMonitor obstacleMonitor;
    /**
     * Keeps this agent from starting or stopping the SensorAreaMonitor singleton twice.
     */
    private boolean isMonitoringSensor;
    /**
     * 路径规划是否失败
     */
    private boolean isPathPlanFailed;
    /**
     * 是否重试发起移动中
     */
    private boolean isSending;
    /**
     * The start of the current timed retry window in isRetryAllowed; 0 means no window is open.
     */
    private long retryStartTime;
    /**
     * The last pose read while quality was not low; it becomes the centre of the relocation area
     * in startRelocate.
     */
    private Pose lastPose;

    public RelocateMoveAgent(SlamAgent agent, int slamType) {
        super(agent, slamType);
    }

    /**
     * 启动监视传感区域状态
     *
     * @param listener
     */
    private void startMonitorSensorArea(SensorAreaMonitor.SensorAreaListener listener) {
        if (!isMonitoringSensor) {
            isMonitoringSensor = true;
            SensorAreaMonitor.getInstance().start(agent, slamType, listener);
        }
    }

    private void stopMonitorSensorArea() {
        if (isMonitoringSensor) {
            isMonitoringSensor = false;
            SensorAreaMonitor.getInstance().stop();
        }
    }

    /**
     * 启动监听超声波及碰撞开关
     */
    private void startObstacleMonitor() {
        if (obstacleMonitor == null) {
            obstacleMonitor = new ObstacleMonitor(0.75f,
                    0.3f,
                    false,
                    agent,
                    this);
            // 启动碰撞监听
            obstacleMonitor.startMonitor();
        }
    }

    /**
     * 关闭碰撞监听
     */
    private void stopObstacleMonitor() {
        if (obstacleMonitor != null) {
            obstacleMonitor.stopMonitor();
            // 置空
            obstacleMonitor = null;
            // 停止重试
            scheduleResend(false, 0);
        }
    }

    /**
     * 是否可以重试，超过最大次数或超时返回false
     *
     * @return
     */
    private boolean isRetryAllowed() {
        // With a timeout, retries are allowed until relocateTimeoutMillis has passed since the
        // first call, and then the window resets. Without one, calls raise retryCount to 1, 2 and
        // 3, which are allowed; the fourth call refuses and resets the count to 0.
        if (relocateTimeoutMillis > 0) {
            if (retryStartTime == 0) {
                // 记录开始重试时间
                retryStartTime = System.currentTimeMillis();
            }
            // 计算重试时长
            long time = System.currentTimeMillis() - retryStartTime;
            if (time >= relocateTimeoutMillis) {
                retryStartTime = 0;
                return false;
            }
        } else {
            retryCount++;
            if (retryCount > 3) {
                retryCount = 0;
                return false;
            }
        }
        return true;
    }

    private void handlePathPlanResult(boolean isPathPlanFail) {
        SlamLogUtils.i("handleMovePathPlanResult isPathPlanFail=" + isPathPlanFail);
        // 更新路径规划状态
        this.isPathPlanFailed = isPathPlanFail;
        onStateChanged(isPathPlanFail);
        if (isPathPlanFail) {
            // 失败停止移动
            stopMoving();
        }
        // A failure starts resends immediately, and a recovery cancels them.
        scheduleResend(isPathPlanFail, 0);
    }

    private void scheduleResend(boolean isSend, long delayMillis) {
        this.isSending = isSend;
        if (moveThread != null && moveHandler != null) {
            try {
                if (isSend) {
                    if (isRetryEnabled) {
                        // 如果超时重发（设置了超时时间），记录开始重试时间
                        if (relocateTimeoutMillis > 0 && motionStartTime == 0) {
                            motionStartTime = System.currentTimeMillis();
                        }
                    }
                    // A resend already queued is kept, so repeated calls neither stack messages
                    // nor move its due time.
                    if (!moveHandler.hasMessages(MSG_RESEND)) {
                        moveHandler.sendEmptyMessageDelayed(MSG_RESEND, delayMillis);
                    }
                } else {
                    // Clearing motionStartTime restarts the timeout window for the next resend
                    // episode.
                    motionStartTime = 0;
                    moveHandler.removeMessages(MSG_RESEND);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置定位区域
     *
     * @param area
     */
    private void applyRelocateArea(RectF area) {
        if (agent != null) {
            agent.setRelocationArea(area);
        }
    }

    /**
     * 判断定位质量是否较差
     *
     * @return
     */
    private boolean isLocalizationLow() {
        if (agent != null) {
            int quality = agent.getLocalizationQuality();
            SlamLogUtils.i("run quality=" + quality);
            // A quality of 0 or below is never treated as low.
            return quality > 0 && quality <= agent.getRelocationQualityMin();
        }
        return false;
    }

    /**
     * 定位质量是否较好
     *
     * @return
     */
    private boolean isLocalizationSafe() {
        if (agent != null) {
            int quality = agent.getLocalizationQuality();
            SlamLogUtils.i("safe quality=" + quality);
            return quality >= agent.getRelocationQualitySafe();
        }
        return false;
    }

    @Override
    protected void release() {
        super.release();
        // Clears any relocation area left on the agent before reset stops the monitors.
        applyRelocateArea(null);
        // 重置
        reset();
    }

    @Override
    protected boolean checkRunning() {
        // This check runs only in normal mode; during a relocation the quality is not sampled.
        if (moveStatus == 0) {
            if (isPaused || isMapUpdating()) {
                return false;
            }
            // 定位质量是否较低
            if (isLocalizationLow()) {
                // Three consecutive low readings trigger a relocation, and any reading that is not
                // low resets the count.
                lowQualityCount++;
                // 质量低达到3次重定位
                if (lowQualityCount >= 3) {
                    lowQualityCount = 0;
                    SlamLogUtils.i("move relocate quality low");
                    // stopMove sets isCancelled and removes queued messages. If startRelocate
                    // succeeds, its startPolling clears the flag and resumes polling in relocation
                    // mode. Returning true keeps handleStatus from posting a second poll.
                    stopMove();
                    reset();
                    prepareRelocate();
                    // Status 2 makes a successful relocation resume the move through onStart.
                    startRelocate(null, true, 2);
                    return true;
                }
            } else {
                lowQualityCount = 0;
                if (agent != null) {
                    // 定位质量好，记录位置
                    lastPose = agent.getPose();
                }
            }
        }
        return false;
    }

    @Override
    protected void checkPathPlan() {
        // 未在重定位中
        if (moveStatus == 0 && agent != null) {
            if (isPaused || isMapUpdating()) {
                return;
            }
            boolean isPathPlanSuccess = agent.isPathPlanSuccess();
            SlamLogUtils.i("move isPathPlanSuccess=" + isPathPlanSuccess);
            if (isPathPlanSuccess) {
                // 路径规划成功，失败计数重置为0
                planFailCount = 0;
                // 路径规划已失败
                if (isPathPlanFailed) {
                    // After a failure has been reported, three consecutive successful plans are
                    // needed before recovery is reported.
                    planRetryCount++;
                    // 规划状态多次正常，更新为成功
                    if (planRetryCount >= 3) {
                        planRetryCount = 0;
                        handlePathPlanResult(false);
                    }
                }
            } else {
                planRetryCount = 0;
                // 规划连续失败50次，更新状态
                planFailCount++;
                // Equality reports the failure once per streak: later failures do not repeat it,
                // and the count returns to 0 only on a successful plan or in reset.
                if (planFailCount == 50) {
                    handlePathPlanResult(true);
                }
            }
        }
    }

    @Override
    public void onMonitorStateChanged(boolean isEnabled) {
        SlamLogUtils.i("onSensorStatus() isEnabled=" + isEnabled);
        // 根据传感区域状态设置是否过滤超声波
        if (isMonitoringSensor && obstacleMonitor != null) {
            // Ultrasonic readings are filtered while the sensor area is disabled.
            obstacleMonitor.setFilterUltrasonic(!isEnabled);
        }
    }

    /**
     * 碰到障碍物
     *
     * @param isTrigger
     */
    @Override
    public void onObstacle(boolean isTrigger) {
        if (moveStatus == 0) {
            // While a path-plan failure is in effect, obstacle changes are ignored.
            if (isDestroyed || isPathPlanFailed) {
                return;
            }
            SlamLogUtils.i("onObstacle() isTrigger=" + isTrigger);
            // 状态改变回调
            onStateChanged(isTrigger);
            if (isTrigger) {
                // 碰到障碍物，2秒后重发
                if (isRetryEnabled) {
                    // 停止运动中的请求
                    stopMove();
                    stopMonitorSensorArea();
                    prepareRelocate();
                }
                stopMoving();
                // Resending starts 2 s after contact and then repeats every resendDelayMillis
                // until the obstacle clears or the timeout ends the move.
                scheduleResend(true, 2000);
                return;
            }
            // 停止重试
            scheduleResend(false, 0);
            // Without retries enabled, clearing the obstacle only cancels the pending resend and
            // does not restart the action.
            if (isRetryEnabled) {
                // 继续
                onStart();
            }
        }
    }

    @Override
    protected void onResendTick() {
        SlamLogUtils.i("handleMsgIntent()");
        boolean isOvertime = false;
        // Example: with relocateTimeoutMillis 10000, a tick at least 10 s after the first resend
        // ends the move as failed instead of calling runMoveStep.
        if (isRetryEnabled && relocateTimeoutMillis > 0 && motionStartTime > 0) {
            long time = System.currentTimeMillis() - motionStartTime;
            // 超时返回
            if (time >= relocateTimeoutMillis) {
                motionStartTime = 0;
                onMoveFinished(false);
                isOvertime = true;
            }
        }
        if (!isOvertime) {
            // 发起移动中
            runMoveStep();
            // This is checked after runMoveStep, so clearing isSending during that step ends the
            // repeat chain.
            if (isSending) {
                scheduleResend(true, resendDelayMillis);
            }
        }
    }

    /**
     * 移动停止
     */
    protected abstract void stopMoving();

    protected abstract void onStateChanged(boolean isTrigger);

    /**
     * 开始移动执行
     */
    protected abstract void runMoveStep();

    /**
     * 重定位前处理
     */
    protected abstract void prepareRelocate();

    /**
     * 开始重定位
     */
    protected abstract void onRelocateStarted();

    /**
     * 重定位结果
     *
     * @param isSuccess
     */
    protected abstract void onRelocateResult(boolean isSuccess);

    /**
     * 重定位类型为4时的重定位结束处理
     *
     * @param isSuccess
     */
    protected abstract void onRelocateFailed(boolean isSuccess);

    /**
     * Resets to normal mode and starts polling. Monitors are skipped while the map is updating,
     * and ones already running keep running.
     */
    protected void start(boolean isMonitorSensor) {
        moveStatus = 0;
        // 开启路径规划及移动状态检查定时
        startPolling();
        // 启动monitor
        if (isMonitorSensor && !isMapUpdating()) {
            startMonitorSensorArea(this);
            startObstacleMonitor();
        }
    }

    /**
     * moveStatus, lowQualityCount and the retry counters are left unchanged here.
     */
    protected void reset() {
        isPathPlanFailed = false;
        planRetryCount = 0;
        planFailCount = 0;
        stopObstacleMonitor();
        stopMonitorSensorArea();
    }

    protected boolean handleControlBusDisconnect() {
        if (agent != null) {
            boolean isControlBusDisconnect = agent.isControlBusDisconnect();
            SlamLogUtils.i("isControlBusDisconnect=" + isControlBusDisconnect);
            // 控制总线断开时清除机器人健康状态
            if (isControlBusDisconnect) {
                // The result of the clear is only logged; the return value reports the disconnect
                // alone.
                boolean isSuccess = agent.clearRobotHealthLevel();
                SlamLogUtils.i("clearRobotHealthLevel isSuccess=" + isSuccess);
            }
            return isControlBusDisconnect;
        }
        return false;
    }

    /**
     * 尝试重定位
     */
    protected void retryRelocate() {
        // 如果处于系统停止状态，终止移动
        if (agent != null && agent.isSystemStop()) {
            onMoveFinished(false);
            return;
        }
        // 如果可以重试则进行，否则终止移动
        if (isRetryAllowed()) {
            stopMoving();
            // 质量较低发起重定位
            if (isLocalizationLow()) {
                // 充电中重定位不旋转
                startRelocate(null, !(agent != null && agent.isBatteryCharging()), 2);
            } else {
                // 定位质量正常，继续
                onStart();
            }
        } else {
            // 超过重试次数或超时则关闭
            onMoveFinished(false);
        }
    }

    /**
     * 开始重定位，无法发起时按动作失败处理
     */
    protected void startRelocate(RectF area, boolean isRotate, int status) {
        if (agent == null) {
            onMoveFinished(false);
            return;
        }
        // Before any good-quality reading lastPose is null, so recoverLocation falls back to the
        // default relocation unless an area is given.
        IMoveAction action = recoverLocation(lastPose, agent.getRelocationAreaRadius(), area, isRotate);
        if (action != null) {
            SlamLogUtils.i("move relocate begin");
            applyRelocateArea(area);
            onRelocateStarted();
            // 开始重定位
            moveStatus = status;
            // 启动检查状态定时
            startPolling();
        } else {
            SlamLogUtils.i("move relocate try");
            moveStatus = 0;
            // 重定位启动失败
            onActionEnd(false);
        }
    }

    /**
     * 重定位，区域不为null时使用自定义区域重定位；区域为null时以pose为中心、radius为半径生成区域，否则使用默认区域重定位
     *
     * @param customRect 自定义
     * @param isRotate   是否可旋转 false 不旋转
     * @return
     */
    protected IMoveAction recoverLocation(Pose pose, float radius, RectF customRect, boolean isRotate) {
        RectF rect = customRect;
        if (rect == null && pose != null && radius > 0) {
            // Top is y + radius and bottom is y − radius. Example: pose (1, 2) with radius 0.5
            // gives left 0.5, top 2.5, right 1.5 and bottom 1.5.
            rect = new RectF(pose.getX() - radius, pose.getY() + radius, pose.getX() + radius, pose.getY() - radius);
        }
        if (agent != null) {
            return rect != null ? agent.recoverLocationByCustom(rect, isRotate) : agent.recoverLocationByDefault(isRotate);
        }
        return null;
    }

    /**
     * 重定位结束，成功则继续动作，否则按重定位类型处理
     *
     * @param isSuccess 状态是否成功
     * @param status    重定位类型
     */
    protected void onRelocateEnd(boolean isSuccess, int status) {
        SlamLogUtils.i("move relocate end isSuccess=" + isSuccess + ",status=" + status);
        // 成功或定位质量安全
        boolean isRelocateSuccess = isSuccess || isLocalizationSafe();
        // 清除定位区域
        applyRelocateArea(null);
        // 重定位回调
        onRelocateResult(isRelocateSuccess);
        // Type 2 resumes only on success. Type 4 passes the agent's raw result to
        // onRelocateFailed. Any other case, including a failed type 2, finishes the move with the
        // combined result.
        if (isRelocateSuccess && status == 2) {
            // 重定位成功，继续
            onStart();
        } else if (status == 4) {
            onRelocateFailed(isSuccess);
        } else {
            // 其它情况终止移动
            onMoveFinished(isRelocateSuccess);
        }
    }

    protected boolean isMapUpdating() {
        return agent != null && agent.isMapUpdate();
    }
}
