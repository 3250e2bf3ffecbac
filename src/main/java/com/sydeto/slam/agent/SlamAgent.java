/*
 * Wraps one connection to a robot chassis and forwards movement, map, sensor, network, health and
 * custom chassis commands to the static helpers in SlamPlatformCalls and AgentCommands, passing
 * the agent itself and the current platform. The platform field is the shared connection state:
 * connect sets it, disconnect and a failed connect clear it, and every forwarding call reads it,
 * so connect must succeed before other calls can reach a device. Movement and relocation calls
 * store the returned action in currentAction and report its reason to the action listener. The
 * Async methods wrap work in task objects posted to the TaskExecutor singleton, and results come
 * back through the listener given to each task. Camera relocation runs on its own thread, started
 * and stopped through the thread field and the cameraLocating flag.
 */
package com.sydeto.slam.agent;

import android.graphics.RectF;
import android.text.TextUtils;

import com.dorrinia.slamware.AbstractSlamwarePlatform;
import com.dorrinia.slamware.action.ActionStatus;
import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.action.MoveDirection;
import com.dorrinia.slamware.action.Path;
import com.dorrinia.slamware.discovery.DeviceManager;
import com.dorrinia.slamware.geometry.Line;
import com.dorrinia.slamware.log.customer.ICustomerLogReceiver;
import com.dorrinia.slamware.message.DepthCameraFrame;
import com.dorrinia.slamware.robot.ArtifactUsage;
import com.dorrinia.slamware.robot.CompositeMap;
import com.dorrinia.slamware.robot.DisabledSensorMaskData;
import com.dorrinia.slamware.robot.HealthInfo;
import com.dorrinia.slamware.robot.ImpactSensorInfo;
import com.dorrinia.slamware.robot.ImpactSensorValue;
import com.dorrinia.slamware.robot.LaserScan;
import com.dorrinia.slamware.robot.Location;
import com.dorrinia.slamware.robot.Map;
import com.dorrinia.slamware.robot.MoveOption;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.RestartMode;
import com.dorrinia.slamware.robot.Rotation;
import com.dorrinia.slamware.robot.SendAndRecvUserDefinedCBusMsgResult;
import com.dorrinia.slamware.robot.SensorMaskCtrlData;
import com.dorrinia.slamware.robot.SensorType;
import com.dorrinia.slamware.robot.SleepMode;
import com.dorrinia.slamware.system.ISystemEventProvider;
import com.sydeto.slam.agent.firmware.IdType;
import com.sydeto.slam.agent.firmware.MoveStatus;
import com.sydeto.slam.agent.listener.OnActionListener;
import com.sydeto.slam.agent.listener.OnFinishListener;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.agent.listener.OnSlamExceptionListener;
import com.sydeto.slam.agent.listener.OnUpgradeListener;
import com.sydeto.slam.agent.task.AddLineTask;
import com.sydeto.slam.agent.task.ClearHealthErrorTask;
import com.sydeto.slam.agent.task.ClearLinesTask;
import com.sydeto.slam.agent.task.ClearMapTask;
import com.sydeto.slam.agent.task.ConfigureWifiTask;
import com.sydeto.slam.agent.task.GetAllLocationsTask;
import com.sydeto.slam.agent.task.GetLocationTask;
import com.sydeto.slam.agent.task.GetNetTask;
import com.sydeto.slam.agent.task.GetRotateSpeedTask;
import com.sydeto.slam.agent.task.GetSensorIdsTask;
import com.sydeto.slam.agent.task.GetSpeedTask;
import com.sydeto.slam.agent.task.LoadMapTask;
import com.sydeto.slam.agent.task.RemoveLineTask;
import com.sydeto.slam.agent.task.ResetNetworkTask;
import com.sydeto.slam.agent.task.SaveMapTask;
import com.sydeto.slam.agent.task.SetDefinedAllSensorDataReportedTask;
import com.sydeto.slam.agent.task.SetHomePoseTask;
import com.sydeto.slam.agent.task.SetMapUpdateTask;
import com.sydeto.slam.agent.task.SetRotateSpeedTask;
import com.sydeto.slam.agent.task.SetSensorMaskTask;
import com.sydeto.slam.agent.task.SetSensorMaskByIdTask;
import com.sydeto.slam.agent.task.SetSpeedTask;
import com.sydeto.slam.agent.task.UpgradeTask;
import com.sydeto.slam.data.LocationBean;
import com.sydeto.slam.data.NetBean;
import com.sydeto.slam.util.SlamLogUtils;
import com.sydeto.slam.util.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * slam底层代理
 */
public abstract class SlamAgent {

    /**
     * Platform connection for all forwarding calls; isConnected treats it being non-null as
     * connected, connect assigns it and disconnect or a failed connect sets it back to null.
     */
    private AbstractSlamwarePlatform platform;
    /**
     * Receives exceptions passed to callbackException, including the one raised when connect
     * fails.
     */
    private OnSlamExceptionListener slamExceptionListener;
    /**
     * Receives action names and reasons from reportActionReason after each movement or relocation
     * call.
     */
    private OnActionListener actionListener;
    /**
     * Only stored and returned here; defaults to 0 until setSlamType is called.
     */
    private int slamType = 0;
    /**
     * Last action returned by a movement, rotation, go-home or relocation call, replaced even when
     * the new result is null; cancelMove and getActionStatus act on it and disconnect clears it.
     */
    private IMoveAction currentAction;
    /**
     * Set true just before the camera relocation thread starts and false when
     * stopCameraLocationAsync runs; protected so subclasses can read it.
     */
    protected boolean cameraLocating;//摄像头重定位标志

    /**
     * Mirrors the last value that AgentCommands.setMoveFast accepted; a failed call leaves the
     * previous value in place.
     */
    private boolean definedMoveFast;//是否快速移动
    /**
     * Becomes true only after a successful setHomePose(pose, true) and is never set back to false
     * here; saveMapAsync passes it to the save task.
     */
    private boolean homePoseReset;//是否重置过回充座
    /**
     * Non-null from startCameraLocationAsync until stopCameraLocationAsync, and used as the guard
     * against starting a second relocation thread.
     */
    private CameraLocationThread cameraLocationThread;//摄像头重定位线程
    /**
     * Unlike the chassis radius, both quality thresholds accept any value through their setters,
     * with no range check.
     */
    private int relocationQualityMin = SlamCode.RELOCATION_QUALITY_MIN;
    private int relocationQualitySafe = SlamCode.RELOCATION_QUALITY_SAFE;
    /**
     * Starts at the SlamCode default and only ever changes to a positive value; the set-home and
     * map save/load tasks receive it.
     */
    private float chassisRadius = SlamCode.CHASSIS_RADIUS_DEFAULT;//底盘半径
    /**
     * Written only through the protected setter, so only this class, subclasses or same-package
     * code can change it.
     */
    private RectF relocationArea;
    private float relocationAreaRadius = SlamCode.RELOCATION_AREA_RADIUS;//重定位区域半径
    /**
     * The array reference is stored and returned as is, so changes made by the caller after
     * setDepthData are visible to getDepthData.
     */
    private float[] depthData;
    /**
     * Null until setSensorArea or updateSensorArea runs, so getSensorArea can return null.
     */
    private List<LocationBean> sensorArea;

    public void setSlamType(int slamType) {
        this.slamType = slamType;
    }

    public int getSlamType() {
        return slamType;
    }

    public void setChassisRadius(float chassisRadius) {
        // Zero and negative values are ignored without error; for example setChassisRadius(-1)
        // keeps the previous radius.
        if (chassisRadius > 0) {
            this.chassisRadius = chassisRadius;
        }
    }

    /**
     * 底盘半径
     */
    public float getChassisRadius() {
        return chassisRadius;
    }

    /**
     * 设置重定位最小值
     */
    public void setRelocationQualityMin(int relocationQualityMin) {
        // No check against relocationQualitySafe, so the minimum can be set above the safe value.
        this.relocationQualityMin = relocationQualityMin;
    }

    public int getRelocationQualityMin() {
        return relocationQualityMin;
    }

    /**
     * 设置重定位较高值
     */
    public void setRelocationQualitySafe(int relocationQualitySafe) {
        this.relocationQualitySafe = relocationQualitySafe;
    }

    public int getRelocationQualitySafe() {
        return relocationQualitySafe;
    }

    /**
     * 设置重定位区域半径
     */
    public void setRelocationAreaRadius(float relocationAreaRadius) {
        this.relocationAreaRadius = relocationAreaRadius;
    }

    /**
     * 重定位区域半径
     */
    public float getRelocationAreaRadius() {
        return relocationAreaRadius;
    }

    public void setOnSlamExceptionListener(OnSlamExceptionListener onSlamExceptionListener) {
        slamExceptionListener = onSlamExceptionListener;
    }

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 报告当前动作的原因
     */
    private void reportActionReason() {
        // The listener is only called when a listener is set, an action is stored and the action
        // reports a non-empty reason; a null or empty reason produces no callback.
        if (actionListener != null) {
            IMoveAction currentAction = getCurrentAction();
            if (currentAction != null) {
                // Exceptions from querying the action are caught and printed, so the movement call
                // that triggered the report still returns its action.
                try {
                    String actionReason = currentAction.getReason();
                    if (!TextUtils.isEmpty(actionReason)) {
                        String actionName = currentAction.getActionName();
                        SlamLogUtils.i("actionName=" + actionName + ",reason=" + actionReason);
                        actionListener.onActionReason(actionName, actionReason);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public boolean isConnected() {
        // Checks only the local field and does not contact the device, so a dropped link still
        // reads as connected until disconnect is called.
        return platform != null;
    }

    public int connect() {
        // Uses the built-in default host and port with an empty speed string.
        return connect("192.168.11.1", 1445, "");
    }

    public int connect(String speed) {
        return connect("192.168.11.1", 1445, speed);
    }

    /**
     * Passes an empty speed string, the same default used by the no-argument connect.
     */
    public int connect(String ip, int port) {
        return connect(ip, port, "");
    }

    /**
     * Returns 0 on success, 10000 for an empty host or a port outside 1 to 65535, 10001 when
     * chassis verification fails and 10002 when any step throws.
     */
    public int connect(String ip, int port, String speed) {
        SlamLogUtils.i("ip=" + ip + ",port=" + port);
        // For example port 0 or 70000 returns 10000 before any connection is attempted, and the
        // platform field is left as it was.
        if (TextUtils.isEmpty(ip) || port <= 0 || port > 65535) {
            return 10000;
        }
        try {
            // The new platform replaces the field before verification, so the verification helper
            // sees the fresh connection.
            platform = DeviceManager.connect(ip, port);
            //验证底盘连接是否生效
            if (!SlamPlatformCalls.isChassisVerified(this, platform)) {
                platform.disconnect();
                platform = null;
                return 10001;
            }
            String sdkVersion = platform.getSDKVersion();
            String slamVersion = platform.getSlamwareVersion();
            SlamLogUtils.i("sdkVersion=" + sdkVersion + ",slamVersion=" + slamVersion);
            // The boolean result of setting the speed is not checked, so connect returns 0 once
            // verification passes, whether or not the speed was applied.
            SlamPlatformCalls.setMaxSpeed(this, platform, speed);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            SlamLogUtils.i("slam connect error=" + e.getMessage());
            // The platform is dropped before the exception callback runs, so the listener already
            // sees the agent as disconnected.
            if (platform != null) {
                platform.disconnect();
            }
            platform = null;
            callbackException(e);
            return 10002;
        }
    }


    /**
     * 断开连接
     */
    public void disconnect() {
        // The platform is closed only when one is held, but the task queue and stored action are
        // cleared in every case, so calling disconnect twice is harmless.
        if (isConnected()) {
            platform.disconnect();
            platform = null;
        }
        // Pending async tasks are dropped so they do not run against a platform that is now null.
        TaskExecutor.getInstance().clearQueue();
        // Clearing the stored action makes cancelMove and getActionStatus work on null after a
        // disconnect.
        currentAction = null;
    }

    /**
     * 获取设备ID
     */
    public String getDeviceId() {
        // The agent is passed with the platform so the helper has both; the platform argument is
        // null while disconnected.
        return SlamPlatformCalls.getDeviceId(this, platform);
    }

    /**
     * 获取SDK版本
     */
    public String getSDKVersion() {
        return SlamPlatformCalls.getSdkVersion(this, platform);
    }

    /**
     * 获取Slam版本
     */
    public String getSlamVersion() {
        return SlamPlatformCalls.getSlamwareVersion(this, platform);
    }

    /**
     * 获取网络连接信息
     */
    public NetBean getNet() {
        return SlamPlatformCalls.getNetBean(this, platform);
    }

    /**
     * 对网络进行配置
     */
    public boolean configureNetwork(int mode, HashMap<String, String> ssidAndPwdMap) {
        // Synchronous form; the mode and map are handed to the helper unchanged.
        return SlamPlatformCalls.configureNetwork(this, platform, mode, ssidAndPwdMap);
    }

    /**
     * WiFi 连接
     *
     * @param ssid ssid
     * @param pwd  密码
     */
    public void configWifiAsync(String ssid, String pwd, OnResultListener<Boolean> listener) {
        // Runs on the task executor; the result reaches the listener through ConfigureWifiTask,
        // not as a return value.
        postTask(new ConfigureWifiTask(this, ssid, pwd, listener));
    }

    /**
     * 配置成 SoftAp
     */
    public void configApAsync(OnResultListener<Boolean> listener) {
        // Switches the device network setup through ResetNetworkTask, with the outcome given to
        // the listener.
        postTask(new ResetNetworkTask(this, listener));
    }

    /**
     * 判断是否急停
     */
    public boolean isSystemEmergencyStop() {
        return SlamPlatformCalls.isSystemEmergencyStop(this, platform);
    }

    /**
     * 判断是否刹车停止
     */
    public boolean isSystemBrakeStop() {
        return SlamPlatformCalls.isSystemBrakeStop(this, platform);
    }

    /**
     * 判断是否停止
     */
    public boolean isSystemStop() {
        return SlamPlatformCalls.isSystemStop(this, platform);
    }

    /**
     * 判断底层错误
     */
    public boolean isDefinedMotorError() {
        // Goes through SlamPlatformCalls, unlike the other Defined methods, which use
        // AgentCommands.
        return SlamPlatformCalls.isDefinedMotorError(this, platform);
    }

    /**
     * 设置移动速度
     */
    public boolean setSpeed(String value) {
        // Uses the same helper that connect calls with its speed argument, so this can change the
        // speed set during connection.
        return SlamPlatformCalls.setMaxSpeed(this, platform, value);
    }

    /**
     * 异步设置移动速度
     */
    public void setSpeedAsync(String speed, OnResultListener<Boolean> listener) {
        SlamLogUtils.i("setNavigateSpeedAsync speed=" + speed);
        postTask(new SetSpeedTask(this, speed, listener));
    }

    /**
     * 获取移动速度
     */
    public String getSpeed() {
        // Returns the speed as a string, matching the string form setSpeed accepts.
        return SlamPlatformCalls.getMaxSpeed(this, platform);
    }

    /**
     * 请求移动速度
     */
    public void requestSpeedAsync(OnResultListener<String> listener) {
        postTask(new GetSpeedTask(this, listener));
    }

    /**
     * 请求转动速度
     */
    public void requestRotateSpeedAsync(OnResultListener<String> listener) {
        postTask(new GetRotateSpeedTask(this, listener));
    }

    /**
     * 异步设置转动速度
     */
    public void setRotateSpeedAsync(String angularSpeedValue, OnResultListener<Boolean> listener) {
        SlamLogUtils.i("setRotateSpeedAsync speed=" + angularSpeedValue);
        // Async counterpart of setRotateSpeed, run through the task executor.
        postTask(new SetRotateSpeedTask(this, angularSpeedValue, listener));
    }

    /**
     * 设置位置
     */
    public boolean setPose(Pose pose) {
        return SlamPlatformCalls.setPose(this, platform, pose);
    }

    /**
     * 获取位置
     */
    public Pose getPose() {
        // Reads the pose from the platform each time; nothing is cached in the agent.
        return SlamPlatformCalls.getPose(this, platform);
    }

    /**
     * 设置回充座位置
     */
    public boolean setHomePose(Pose pose) {
        // Delegates with isReset false, so this form never sets the homePoseReset flag.
        return setHomePose(pose, false);
    }

    public boolean setHomePose(Pose pose, boolean isReset) {
        boolean result = SlamPlatformCalls.setHomePose(this, platform, pose);
        // Both conditions are needed: setHomePose(p, true) that fails leaves the flag unchanged,
        // and a successful call with false does not set it.
        if (isReset && result) {
            homePoseReset = true;
        }
        return result;
    }

    /**
     * 设置回充座位置
     */
    public void setHomePoseAsync(OnResultListener<Boolean> listener) {
        // The task receives the chassis radius stored at the moment of posting.
        postTask(new SetHomePoseTask(this, getChassisRadius(), listener));
    }

    /**
     * 设置回充座位置
     */
    public void setHomePoseAsync(float chassisRadius, OnResultListener<Boolean> listener) {
        // The stored radius ignores non-positive values, but the task still receives the raw
        // argument; for example -1 keeps the old stored radius while the task gets -1.
        setChassisRadius(chassisRadius);
        postTask(new SetHomePoseTask(this, chassisRadius, listener));
    }

    /**
     * 获取回充座位置
     */
    public Pose getHomePose() {
        return SlamPlatformCalls.getHomePose(this, platform);
    }

    /**
     * 获取激光数据
     */
    public LaserScan getLaserScan() {
        return SlamPlatformCalls.getLaserScan(this, platform);
    }

    /**
     * 默认重定位
     */
    public IMoveAction recoverLocationByDefault() {
        // Defaults to relocating with rotation allowed.
        return recoverLocationByDefault(true);
    }

    /**
     * 默认重定位
     */
    public IMoveAction recoverLocationByDefault(boolean isRotate) {
        // The returned action becomes the current one even if it is null, replacing any action
        // stored earlier.
        currentAction = SlamPlatformCalls.recoverLocationByDefault(this, platform, isRotate);
        reportActionReason();
        return currentAction;
    }

    /**
     * 区域范围重定位
     */
    public IMoveAction recoverLocationByCustom(RectF rect, boolean isRotate) {
        // Same flow as the default relocation, but limited to the given rectangle.
        currentAction = SlamPlatformCalls.recoverLocationByCustom(this, platform, rect, isRotate);
        reportActionReason();
        return currentAction;
    }

    /**
     * 获取重定位置信度
     */
    public int getLocalizationQuality() {
        return SlamPlatformCalls.getLocalizationQuality(this, platform);
    }

    /**
     * 判断是否是控制器与Slam连接异常
     */
    public boolean isControlBusDisconnect() {
        return SlamPlatformCalls.isControlBusDisconnect(this, platform);
    }

    /**
     * 获取机器人健康信息
     */
    public HealthInfo getRobotHealthInfo() {
        return SlamPlatformCalls.getRobotHealth(this, platform);
    }

    /**
     * 清除健康等级码
     */
    public boolean clearRobotHealthLevel() {
        // Uses level 1 as the default level to clear.
        return clearRobotHealthLevel(1);
    }

    public boolean clearRobotHealthLevel(int level) {
        return SlamPlatformCalls.clearHealthErrorsByLevel(this, platform, level);
    }

    /**
     * 清除健康 code
     */
    public boolean clearRobotHealthInfo(int error) {
        return SlamPlatformCalls.clearHealthError(this, platform, error);
    }

    /**
     * 异步清除健康等级码
     */
    public void clearRobotHealthInfoAsync(OnResultListener<Boolean> listener) {
        // Same default level 1 as clearRobotHealthLevel, but run through the task executor.
        clearRobotHealthInfoAsync(1, listener);
    }

    public void clearRobotHealthInfoAsync(int level, OnResultListener<Boolean> listener) {
        postTask(new ClearHealthErrorTask(this, level, listener));
    }

    /**
     * 获取复合地图数据
     */
    public CompositeMap getCompositeMap() {
        return SlamPlatformCalls.getCompositeMap(this, platform);
    }

    /**
     * 设置复合地图数据
     */
    public boolean setCompositeMap(CompositeMap compositeMap, Pose pose) {
        return SlamPlatformCalls.setCompositeMap(this, platform, compositeMap, pose);
    }

    /**
     * 获取地图数据
     */
    public Map getMap() {
        // Without an area, the helper fetches the explore map as a whole; the RectF overload
        // limits it to a region.
        return SlamPlatformCalls.getExploreMap(this, platform);
    }

    /**
     * 获取指定范围地图数据
     */
    public Map getMap(RectF rectF) {
        return SlamPlatformCalls.getExploreMapInArea(this, platform, rectF);
    }

    /**
     * 设置地图数据
     */
    public boolean setMap(Map map) {
        return SlamPlatformCalls.setMap(this, platform, map);
    }

    /**
     * 异步设置地图更新
     */
    public void setMapUpdateAsync(boolean isUpdate, OnResultListener<Boolean> listener) {
        // Async form of setMapUpdate, with the result given to the listener.
        postTask(new SetMapUpdateTask(this, isUpdate, listener));
    }

    /**
     * 获取是否地图更新
     */
    public boolean isMapUpdate() {
        return SlamPlatformCalls.isMapUpdate(this, platform);
    }

    /**
     * 设置是否地图更新
     */
    public boolean setMapUpdate(boolean isUpdateMap) {
        return SlamPlatformCalls.setMapUpdate(this, platform, isUpdateMap);
    }

    /**
     * 获取地图是否定位
     */
    public boolean getMapLocalization() {
        return SlamPlatformCalls.isMapLocalization(this, platform);
    }

    /**
     * 设置地图是否定位
     */
    public boolean setMapLocalization(boolean isLocalization) {
        return SlamPlatformCalls.setMapLocalization(this, platform, isLocalization);
    }

    /**
     * SleepMode
     * SleepMode.SLEEP或SleepMode.WAKEUP
     */
    public SleepMode getSleepMode() {
        return SlamPlatformCalls.getSleepMode(this, platform);
    }

    /**
     * 是否路径规划成功
     */
    public boolean isPathPlanSuccess() {
        // Planning counts as successful only when a remaining path exists and holds at least one
        // point; a null path, null point vector or empty vector gives false.
        Path path = SlamPlatformCalls.getRemainingPath(this, platform);
        if (path != null) {
            Vector<Location> points = path.getPoints();
            return points != null && !points.isEmpty();
        }
        return false;
    }

    /**
     * 获取剩余的关键点
     */
    public Path getRemainingMilestones() {
        return SlamPlatformCalls.getRemainingMilestones(this, platform);
    }

    /**
     * 获取剩余的点线路径
     */
    public Path getRemainingPath() {
        return SlamPlatformCalls.getRemainingPath(this, platform);
    }

    /**
     * 获取剩余的Action
     */
    public IMoveAction getRemainingAction() {
        // Queries the platform for its action and, unlike getCurrentAction, does not change the
        // stored currentAction.
        return SlamPlatformCalls.getCurrentAction(this, platform);
    }

    /**
     * 获取剩余的Action状态
     */
    public ActionStatus getRemainingActionStatus() {
        return SlamPlatformCalls.getActionStatus(this, platform);
    }

    /**
     * 获取当前Action
     */
    public IMoveAction getCurrentAction() {
        return currentAction;
    }

    /**
     * 获取Action状态
     */
    public ActionStatus getActionStatus() {
        // Reports the status of the stored action, not the one the platform currently runs; after
        // disconnect the stored action is null.
        return SlamPlatformCalls.getStatusOfAction(this, getCurrentAction());
    }

    /**
     * 获取电量百分比
     */
    public int getBatteryPercentage() {
        return SlamPlatformCalls.getBatteryPercentage(this, platform);
    }

    /**
     * 判断直充
     */
    public boolean isDirectCharge() {
        // Docking is checked first, so a robot charging on the dock gives false and only charging
        // while off the dock gives true.
        if (isDockingStatus()) return false;
        return isBatteryCharging();
    }

    /**
     * 判断是否充电中
     */
    public boolean isBatteryCharging() {
        return SlamPlatformCalls.isBatteryCharging(this, platform);
    }

    /**
     * 判断是否在回充座上
     */
    public boolean isDockingStatus() {
        return SlamPlatformCalls.isDocked(this, platform);
    }

    /**
     * 是否创建回充座
     */
    public boolean isHasPiles() {
        // The home pose is read from the platform each time; the existing comment below covers how
        // presence is decided.
        Pose pose = getHomePose();
        boolean hasPiles = false;
        if (pose != null) {
            float x = pose.getX();
            float y = pose.getY();
            float yaw = pose.getYaw();
            // A home pose counts as present unless x, y and yaw are all zero. A null pose gives
            // false.
            hasPiles = x != 0 || y != 0 || yaw != 0;
        }
        return hasPiles;
    }

    /**
     * 移动到回充位置
     */
    public IMoveAction goHome() {
        currentAction = SlamPlatformCalls.goHome(this, platform);
        reportActionReason();
        return currentAction;
    }

    /**
     * 移动至该位置
     */
    public IMoveAction moveTo(Location location) {
        // Uses a non-accurate default move option.
        return moveTo(location, createMoveOption(false));
    }

    /**
     * 移动至该位置
     */
    public IMoveAction moveTo(Location location, MoveOption moveOption) {
        // A null option is replaced by the non-accurate default, so callers may pass null.
        currentAction = SlamPlatformCalls.moveTo(this, platform, location, moveOption != null ? moveOption : createMoveOption(false));
        reportActionReason();
        return currentAction;
    }

    /**
     * Protected and non-final, so a subclass can override it to change the default option used by
     * moveTo.
     */
    protected MoveOption createMoveOption(boolean isAccurate) {
        return SlamPlatformCalls.buildMoveOption(isAccurate);
    }

    /**
     * 按方向移动
     */
    public IMoveAction moveBy(MoveDirection moveDirection) {
        currentAction = SlamPlatformCalls.moveBy(this, platform, moveDirection);
        reportActionReason();
        return currentAction;
    }

    /**
     * 沿当前角度线移动
     */
    public IMoveAction moveBy(float angle, double speedRatio) {
        // A fresh option is built with only the speed ratio set; other fields keep MoveOption
        // defaults.
        MoveOption moveOption = new MoveOption();
        moveOption.setSpeedRatio(speedRatio);
        return moveBy(angle, moveOption);
    }

    /**
     * 沿当前角度线移动
     */
    public IMoveAction moveBy(float angle, MoveOption moveOption) {
        currentAction = SlamPlatformCalls.moveByAngle(this, platform, angle, moveOption);
        reportActionReason();
        return currentAction;
    }

    /**
     * 可以旋转角度
     */
    public IMoveAction rotate(int angle, MoveDirection moveDirection, String rotateSpeed) {
        // The result of setting the rotation speed is not checked, so the rotation is issued even
        // if the speed was not applied.
        setRotateSpeed(rotateSpeed);
        return rotate(angle, moveDirection);
    }

    /**
     * 可以旋转角度
     */
    public IMoveAction rotate(int angle, MoveDirection moveDirection) {
        // The rotation action replaces currentAction and its reason is reported like other
        // movement calls.
        currentAction = SlamPlatformCalls.rotateByAngle(this, platform, angle, moveDirection);
        reportActionReason();
        return currentAction;
    }

    /**
     * 旋转到指定角度
     */
    public IMoveAction rotateTo(Rotation yaw) {
        currentAction = SlamPlatformCalls.rotateTo(this, platform, yaw);
        reportActionReason();
        return currentAction;
    }

    /**
     * 设置转动速度
     */
    public boolean setRotateSpeed(String rotateSpeed) {
        return SlamPlatformCalls.setRotateSpeed(this, platform, rotateSpeed);
    }

    /**
     * 获取转动速度
     */
    public String getRotateSpeed() {
        return SlamPlatformCalls.getRotateSpeed(this, platform);
    }

    /**
     * 取消移动
     */
    public void cancelMove() {
        // Cancels the stored action; currentAction is not cleared, so getCurrentAction still
        // returns it afterwards.
        SlamPlatformCalls.cancelMove(this, getCurrentAction());
    }

    /**
     * 发布深度摄像头帧
     */
    public void publishDepthCamFrame(int id, DepthCameraFrame depthCameraFrame) {
        // Forwards the frame with the caller's id and returns nothing, so success is not reported
        // to the caller.
        SlamPlatformCalls.publishDepthCamFrame(this, platform, id, depthCameraFrame);
    }

    /**
     * 添加线
     */
    public boolean addLine(ArtifactUsage usage, Line line) {
        // The usage value selects which kind of line set the line is added to; the same usage is
        // used to read, clear and remove.
        return SlamPlatformCalls.addLine(this, platform, usage, line);
    }

    /**
     * 添加线
     */
    public boolean addLines(ArtifactUsage usage, List<Line> lines) {
        return SlamPlatformCalls.addLines(this, platform, usage, lines);
    }

    /**
     * 获取线列表
     */
    public List<Line> getLines(ArtifactUsage usage) {
        return SlamPlatformCalls.getLines(this, platform, usage);
    }

    /**
     * 清除线
     */
    public boolean clearLines(ArtifactUsage usage) {
        return SlamPlatformCalls.clearLines(this, platform, usage);
    }

    /**
     * 按ID移除线
     */
    public boolean removeLineById(ArtifactUsage usage, int id) {
        return SlamPlatformCalls.removeLineById(this, platform, usage, id);
    }

    /**
     * 异步添加虚拟墙
     */
    public void addLineAsync(ArtifactUsage usage, Line line, OnResultListener<Boolean> listener) {
        // Async wrappers below run the same line operations on the task executor and report
        // through the listener.
        postTask(new AddLineTask(this, usage, line, listener));
    }

    /**
     * 清除虚拟墙
     */
    public void clearLinesAsync(ArtifactUsage usage, OnResultListener<Boolean> listener) {
        postTask(new ClearLinesTask(this, usage, listener));
    }

    /**
     * 移除虚拟墙
     */
    public void removeLineByIdAsync(ArtifactUsage usage, int id, OnResultListener<Boolean> listener) {
        postTask(new RemoveLineTask(this, usage, id, listener));
    }


    /**
     * 设置传感器数据
     */
    public boolean setSensorMask(int sensorIndex, boolean isAlways, boolean isEnabled) {
        // Wraps one entry in a new list so the single-sensor and list forms share one platform
        // call.
        List<SensorMaskCtrlData> sensorMaskCtrlDataList = new ArrayList<>();
        SensorMaskCtrlData sensorMaskCtrlData = new SensorMaskCtrlData(sensorIndex, isAlways, isEnabled);
        sensorMaskCtrlDataList.add(sensorMaskCtrlData);
        return setSensorMask(sensorMaskCtrlDataList);
    }

    /**
     * 异步设置传感器数据
     *
     * @param isAlways  是否长期
     * @param isEnabled 是否启用
     */
    public void setSensorMaskAsync(int sensorId, boolean isAlways, boolean isEnabled, OnResultListener<Boolean> listener) {
        // Unlike the SensorType overloads, this targets one sensor by id through
        // SetSensorMaskByIdTask.
        postTask(new SetSensorMaskByIdTask(this, sensorId, isAlways, isEnabled, listener));
    }

    /**
     * 设置传感器数据
     */
    public boolean setSensorMask(List<SensorMaskCtrlData> sensorMaskCtrlDataList) {
        return SlamPlatformCalls.setSensorMask(this, platform, sensorMaskCtrlDataList);
    }

    /**
     * 异步设置传感器数据
     *
     * @param isAlways  是否长期
     * @param isEnabled 是否启用
     */
    public void setSensorMaskAsync(boolean isAlways, boolean isEnabled, OnResultListener<Boolean> listener) {
        // Defaults the sensor type to Sonar.
        setSensorMaskAsync(SensorType.Sonar, isAlways, isEnabled, listener);
    }

    /**
     * 异步设置传感器数据
     *
     * @param isAlways  是否长期
     * @param isEnabled 是否启用
     */
    public void setSensorMaskAsync(SensorType sensorType, boolean isAlways, boolean isEnabled, OnResultListener<Boolean> listener) {
        postTask(new SetSensorMaskTask(this, sensorType, isAlways, isEnabled, listener));
    }

    /**
     * 获取传感器禁用掩码数据
     */
    public List<DisabledSensorMaskData> getDisabledSensorsMaskData() {
        return SlamPlatformCalls.getDisabledSensorMasks(this, platform);
    }

    /**
     * 获取传感器
     */
    public List<ImpactSensorInfo> getSensors() {
        return SlamPlatformCalls.getSensors(this, platform);
    }

    /**
     * 获取传感器值
     */
    public HashMap<Integer, ImpactSensorValue> getSensorValues() {
        return SlamPlatformCalls.getSensorValues(this, platform);
    }

    /**
     * 获取传感器ID信息
     */
    public List<Integer> getSensorIds(SensorType sensorType) {
        // Ids returned here are the values accepted by getSensorValue and getSensorValues(List).
        return SlamPlatformCalls.getSensorIdsByType(this, platform, sensorType);
    }

    /**
     * 获取传感器ID信息
     */
    public void getSensorIdsAsync(SensorType sensorType, OnResultListener<List<Integer>> listener) {
        postTask(new GetSensorIdsTask(this, sensorType, listener));
    }

    /**
     * 获取指定传感器的值
     */
    public List<ImpactSensorValue> getSensorValues(List<Integer> sensorIds) {
        return SlamPlatformCalls.getSensorValuesByIds(this, platform, sensorIds);
    }

    /**
     * 获取指定传感器的值
     */
    public ImpactSensorValue getSensorValue(int sensorId) {
        return SlamPlatformCalls.getSensorValue(this, platform, sensorId);
    }

    /**
     * 获取自定义日志记录器
     */
    public ICustomerLogReceiver getCustomerLogReceiver() {
        // Creates a new receiver on each call; nothing is kept by the agent.
        return SlamPlatformCalls.createCustomerLogReceiver(this, platform);
    }

    /**
     * 设置传感器区域
     */
    public void setSensorArea(List<LocationBean> areaBeanList) {
        // The list is stored, not copied, so later updateSensorArea calls add to and remove from
        // the caller's list.
        sensorArea = areaBeanList;
    }

    /**
     * 更新传感器数据
     */
    public void updateSensorArea(LocationBean areaBean) {
        if (areaBean != null) {
            // An area counts as open only when its sensor status is non-zero and both startX and
            // endX are non-zero.
            boolean isOpen = areaBean.getSensorStatus() != 0;
            if (isOpen) {
                isOpen = areaBean.getStartX() != 0 && areaBean.getEndX() != 0;
            }
            if (sensorArea == null) {
                // Created on first use so an update can run before any setSensorArea call.
                sensorArea = new ArrayList<>();
            }
            // Any earlier entry with the same location number is removed first, so each number
            // appears at most once after the update.
            if (!sensorArea.isEmpty()) {
                String number = areaBean.getLocationNumber();
                for (LocationBean bean : sensorArea) {
                    if (TextUtils.equals(number, bean.getLocationNumber())) {
                        // Only the first match is removed, and the break stops iteration, since
                        // continuing a for-each over an ArrayList after remove would throw
                        // ConcurrentModificationException.
                        sensorArea.remove(bean);
                        break;
                    }
                }
            }
            // A closed area is only removed and not re-added; for example status 1 with startX 0
            // drops an existing entry with that number.
            if (isOpen) {
                sensorArea.add(areaBean);
            }
        }
    }

    /**
     * 获取传感器区域
     */
    public List<LocationBean> getSensorArea() {
        return sensorArea;
    }

    /**
     * 请求网络信息
     */
    public void requestNetAsync(OnResultListener<NetBean> listener) {
        postTask(new GetNetTask(this, listener));
    }

    /**
     * 清除地图
     */
    public boolean clearMap() {
        return SlamPlatformCalls.clearMap(this, platform);
    }

    /**
     * 异步清除地图
     */
    public void clearMapAsync(OnResultListener<Boolean> listener) {
        postTask(new ClearMapTask(this, listener));
    }

    /**
     * 保存地图
     */
    public void saveMapAsync(String mapFolder, String mapName, List<LocationBean> locationList,
                             OnResultListener<Boolean> listener) {
        // The task receives the homePoseReset flag and chassis radius as they are at posting time;
        // later changes do not reach a task already queued.
        postTask(new SaveMapTask(this, mapFolder, mapName, homePoseReset, locationList, getChassisRadius(), listener));
    }

    /**
     * 加载地图
     */
    public void loadMapAsync(String mapFilePath, Pose startPose, OnFinishListener<List<LocationBean>> listener) {
        // The start pose and current chassis radius go to the task; loaded locations come back
        // through the finish listener.
        postTask(new LoadMapTask(this, mapFilePath, startPose, getChassisRadius(), listener));
    }

    /**
     * 请求所有点位信息
     */
    public void requestAllLocationAsync(List<String> mapFilePath, OnResultListener<List<LocationBean>> listener) {
        // Takes a list of map paths, while requestLocationAsync takes a single path.
        postTask(new GetAllLocationsTask(this, mapFilePath, listener));
    }

    /**
     * 请求点位信息
     */
    public void requestLocationAsync(String mapFilePath, OnResultListener<List<LocationBean>> listener) {
        postTask(new GetLocationTask(this, mapFilePath, listener));
    }

    /**
     * 创建SystemEventProvider
     */
    public ISystemEventProvider createSystemEventProvider(int interval) {
        // The interval is passed unchanged to the provider the helper creates.
        return SlamPlatformCalls.createSystemEventProvider(this, platform, interval);
    }

    /**
     * 重启模块
     */
    public boolean restartModule() {
        // Defaults to a soft restart.
        return restartModule(RestartMode.SOFT);
    }

    /**
     * 重启模块
     */
    public boolean restartModule(RestartMode restartMode) {
        return SlamPlatformCalls.restartModule(this, platform, restartMode);
    }

    /**
     * 发送接收信息
     */
    public SendAndRecvUserDefinedCBusMsgResult sendAndReceiveUserDefinedMessage(byte[] msg) {
        // Sends the raw bytes as given; the result object holds what the bus returned.
        return SlamPlatformCalls.sendUserDefinedCBusMessage(this, platform, msg);
    }

    /**
     * 异常回调
     */
    public void callbackException(Exception e) {
        // Does nothing without a listener; public so code outside the class can route exceptions
        // to the same listener.
        if (slamExceptionListener != null) {
            slamExceptionListener.onSlamException(e);
        }
    }

    /**----------------------------------------------定制方法-----------------------------------------------**/

    /**
     * 获取传感器数量
     */
    public int getDefinedSensorCount(IdType type) {
        // Custom chassis commands from here down go through AgentCommands with the agent and
        // current platform.
        return AgentCommands.getSensorCount(this, platform, type);
    }

    /**
     * 获取传感器工作状态列表
     */
    public List<Integer> getDefinedSensorStatus(IdType type) {
        return AgentCommands.getSensorStatusList(this, platform, type);
    }


    /**
     * 设置传感器工作状态
     */
    public boolean setDefinedSensorDataReported(IdType type, int id, boolean enabled) {
        return AgentCommands.setSensorStatus(this, platform, type, id, enabled);
    }

    /**
     * 设置传感器工作状态
     */
    public boolean setDefinedAllSensorDataReported(IdType type, boolean enabled) {
        return AgentCommands.setAllSensorStatus(this, platform, type, enabled);
    }

    /**
     * 设置传感器工作状态
     */
    public void setDefinedAllSensorAsync(IdType type, boolean enabled, OnResultListener<Boolean> listener) {
        postTask(new SetDefinedAllSensorDataReportedTask(this, type, enabled, listener));
    }

    /**
     * 获取传感器数据上报状态列表
     */
    public List<Integer> getDefinedSensorDataReported(IdType type) {
        return AgentCommands.getSensorDataReported(this, platform, type);
    }


    /**
     * 获取传感器检测信息列表
     */
    public List<Integer> getDefinedSensorDetectInfo(IdType type) {
        return AgentCommands.getSensorDetectInfo(this, platform, type);
    }

    /**
     * 获取控制面板硬件版本
     */
    public String getControlPanelHardwareVersion() {
        // Hardware and software version reads use the same command and differ only in the byte
        // selector passed.
        return AgentCommands.getControlPanelVersion(this, platform, (byte) 5);
    }

    /**
     * 获取控制面板软件版本
     */
    public String getControlPanelSoftwareVersion() {
        return AgentCommands.getControlPanelVersion(this, platform, (byte) 6);
    }

    /**
     * 设置控制面板序列号
     */
    public boolean setControlPanelSerial(String serial) {
        return AgentCommands.setControlPanelSerial(this, platform, serial);
    }

    /**
     * 获取控制面板序列号
     */
    public String getControlPanelSerial() {
        return AgentCommands.getControlPanelSerial(this, platform);
    }

    /**
     * 通过固定指令复位
     */
    public boolean resetByDefined() {
        // Reset and power-off each send a fixed byte through sendDefinedCmd, which takes no data.
        return sendDefinedCmd((byte) 9);
    }

    /**
     * 通过固定指令关闭
     */
    public boolean powerOffByDefined() {
        return sendDefinedCmd((byte) 10);
    }

    /**
     * 设置摄像头坐标点
     */
    public boolean setDefinedCameraLocation(byte xH, byte xL, byte zH, byte zL, byte yawH, byte yawL) {
        // Coordinates are passed as high and low byte pairs for x, z and yaw, in that order.
        return AgentCommands.setCameraLocation(this, platform, xH, xL, zH, zL, yawH, yawL);
    }

    /**
     * 获取摄像头重定位坐标
     */
    public boolean getDefinedCameraLocationResult() {
        // Returns only whether the no-data command succeeded, not any coordinates.
        return sendDefinedCmd((byte) 13);
    }

    /**
     * 发送无参数命令
     */
    public boolean sendDefinedCmd(byte cmd) {
        // Every fixed-byte command in this class passes through this one method.
        return AgentCommands.sendNoDataCmd(this, platform, cmd);
    }

    /**
     * 获取移动状态
     */
    public MoveStatus getDefinedMoveStatus() {
        return AgentCommands.getMoveStatus(this, platform);
    }


    /**
     * 设置加速减速
     */
    public boolean setDefinedMoveFast(boolean fast) {
        // The local flag changes only on success, so isDefinedMoveFast never reports a value the
        // chassis rejected.
        boolean result = AgentCommands.setMoveFast(this, platform, fast);
        if (result) {
            definedMoveFast = fast;
        }
        return result;
    }

    /**
     * 加速减速
     */
    protected boolean isDefinedMoveFast() {
        return definedMoveFast;
    }

    /**
     * 启动摄像头重定位
     */
    public void startCameraLocationAsync(byte xH, byte xL, byte zH, byte zL, byte yawH, byte yawL, OnResultListener<Boolean> listener) {
        // A call while a thread exists is ignored, and that call's listener is never used.
        if (cameraLocationThread == null) {
            // The flag is set before the thread starts, so it already reads true when the thread
            // begins running.
            cameraLocating = true;
            cameraLocationThread = new CameraLocationThread(this, xH, xL, zH, zL, yawH, yawL, listener);
            cameraLocationThread.start();
        }
    }

    /**
     * 异步停止摄像头重定位
     */
    public void stopCameraLocationAsync() {
        // The flag is cleared before interrupting, and the field is nulled so a later
        // startCameraLocationAsync can create a new thread.
        cameraLocating = false;
        if (cameraLocationThread != null) {
            // Interrupt only signals the thread; stopping depends on how the thread handles it.
            cameraLocationThread.interrupt();
            cameraLocationThread = null;
        }
    }

    /**
     * 控制面板升级
     */
    public void upgradeControlPanelAsync(String filePath, OnUpgradeListener listener) {
        // The task receives the platform held at posting time, not a value read later when it
        // runs.
        postTask(new UpgradeTask(this, platform, filePath, listener));
    }

    protected void setRelocationArea(RectF relocationArea) {
        // Stored as given, with no copy, so later changes to the same RectF show through
        // getRelocationArea.
        this.relocationArea = relocationArea;
    }

    public RectF getRelocationArea() {
        return relocationArea;
    }

    public void setDepthData(float[] depthData) {
        this.depthData = depthData;
    }

    public float[] getDepthData() {
        return depthData;
    }

    public float getTwoPointDistance(Pose start, Pose end) {
        // Distance between two poses as computed by PoseUtils.
        return PoseUtils.poseDistance(start, end);
    }

    public float getTwoPointDistance(float startX, float startY, float endX, float endY) {
        return PoseUtils.pointDistance(startX, startY, endX, endY);
    }


    /**
     * 将任务添加到执行队列
     */
    private synchronized void postTask(Runnable task) {
        // Synchronized on the agent, so concurrent posts hand tasks to the executor one at a time;
        // it does not wait for the task to run.
        TaskExecutor.getInstance().execute(task);
    }
}
