package com.sydeto.slam;

import android.graphics.RectF;

import com.dorrinia.slamware.robot.Location;
import com.dorrinia.slamware.robot.MoveOption;
import com.sydeto.slam.agent.ChargeController;
import com.sydeto.slam.agent.MoveDistanceTask;
import com.sydeto.slam.agent.NavigateTask;
import com.sydeto.slam.agent.ObstacleMonitor;
import com.sydeto.slam.agent.RecoverLocationTask;
import com.sydeto.slam.agent.RotateTask;
import com.sydeto.slam.agent.SensorPollThread;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.SlamCode;
import com.sydeto.slam.agent.SystemStopMonitor;
import com.sydeto.slam.agent.listener.OnChargeListener;
import com.sydeto.slam.agent.listener.OnFinishListener;
import com.sydeto.slam.agent.listener.OnNavigateListener;
import com.sydeto.slam.agent.listener.OnObstacleListener;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.agent.listener.OnSensorListener;
import com.sydeto.slam.agent.listener.OnSystemStopListener;
import com.sydeto.slam.data.LocationBean;
import com.sydeto.slam.util.FileUtils;
import com.sydeto.slam.util.SlamLogUtils;

import java.util.List;

/**
 * @description:所有的SLAM Manager
 */
public class SlamManager extends SlamAgent {

    /**
     * The JVM creates the instance the first time getInstance() touches InstanceHolder. Class
     * initialisation makes that creation happen once, even across threads.
     */
    private static class InstanceHolder {
        private static final SlamManager instance = new SlamManager();
    }

    public static SlamManager getInstance() {
        return InstanceHolder.instance;
    }

    private RecoverLocationTask relocateAgent; //恢复定位
    private NavigateTask navigateAgent; //导航
    private ChargeController goHomeAgent; //回充
    private MoveDistanceTask moveDistanceAgent; //移动距离
    private RotateTask rotateAgent; //旋转
    private ObstacleMonitor obstacleMonitor; //障碍物监听
    private SystemStopMonitor systemStopMonitor; //系统停止监听
    private SensorPollThread sensorMonitor; //传感器信息监听
    /**
     * Codes used only in this class: 1 relocate, 2 navigate (including moveToRelocate), 3 go home,
     * 4 move distance, 5 rotate. cancelAction sets 0, for which cancelCurrentAction does nothing.
     * These are not the SlamCode TYPE_ values.
     */
    private int currentActionType; //当前的动作


    /**
     * Each cancel helper nulls its field after stopping, so repeated calls are no-ops and a
     * stopped task is never stopped twice.
     */
    private void cancelRelocate(){
        if(relocateAgent!=null){
            relocateAgent.finishRecover();
            relocateAgent=null;
        }
    }

    private void cancelNavigate(){
        if(navigateAgent!=null){
            navigateAgent.stopNavigate();
            navigateAgent=null;
        }
    }

    private void cancelMoveDistance(){
        if(moveDistanceAgent!=null){
            moveDistanceAgent.finishMove();
            moveDistanceAgent=null;
        }
    }

    private void cancelGoHome(){
        if(goHomeAgent!=null){
            goHomeAgent.stopCharge();
            goHomeAgent=null;
        }
    }

    private void cancelRotate(){
        if(rotateAgent!=null){
            rotateAgent.finishRotate();
            rotateAgent=null;
        }
    }

    //取消当前动作
    private void cancelCurrentAction(){
        // Stops only the task matching currentActionType; tasks of other kinds stay as they are.
        // The type is not reset here, since each caller sets it right afterwards.
        switch (currentActionType){
            case 1: //恢复定位
                cancelRelocate();
                break;

            case 2: //移动到目标点
                cancelNavigate();
                break;

            case 3: //回充
                cancelGoHome();
                break;

            case 4: //移动一段距离
                cancelMoveDistance();
                break;

            case 5: //旋转
                cancelRotate();
                break;
        }
    }

    /**
     * 恢复定位
     * @param listener 完成回调
     */
    public void recoverLocationByDefault(OnResultListener<Boolean> listener){
        recoverLocationByCustom(null,true,listener);
    }

    /**
     * 恢复定位
     * @param isRotate 是否旋转
     * @param listener 完成回调
     */
    public void recoverLocationByDefault(boolean isRotate,OnResultListener<Boolean> listener){
        recoverLocationByCustom(null,isRotate,listener);
    }

    /**
     * 恢复定位
     * @param recoveryArea 恢复定位区域
     * @param isRotate 是否旋转
     * @param listener 完成回调
     */
    public void recoverLocationByCustom(RectF recoveryArea, boolean isRotate,OnResultListener<Boolean> listener){
        cancelCurrentAction();
        // cancelCurrentAction only stops the task of the current type. This also stops a relocate
        // task still held from before another action became current.
        cancelRelocate();
        currentActionType=1;
        // A fresh task is created per call; the previous instance is dropped, not reused.
        relocateAgent=new RecoverLocationTask(this,getSlamType());
        relocateAgent.startRecover(getChassisRadius(),recoveryArea,isRotate,listener);
    }

    /**
     * 导航
     * @param location 目标点坐标
     * @param yaw 到达目的地机器人结束的位置
     * @param listener 完成回调
     */
    public void moveTo(Location location, float yaw,OnNavigateListener listener){
        // Defaults are a createMoveOption(false) option, tryTimeMillis 0, no stop on obstacle and
        // remind interval 0. What 0 means is left to NavigateTask.
        moveTo(location,createMoveOption(false),yaw,0,false,0,listener);
    }

    /**
     * 导航
     * @param location 目标点坐标
     * @param yaw 到达目的地机器人结束的位置
     * @param tryTimeMillis 防止一直处于失败状态的时长，单位：毫秒。
     * @param listener 完成回调
     */
    public void moveTo(Location location,float yaw,long tryTimeMillis, OnNavigateListener listener){
        moveTo(location,createMoveOption(false),yaw,tryTimeMillis,false,0,listener);
    }

    /**
     * 导航
     * @param location 目标点坐标
     * @param moveOption 运动选项
     * @param yaw 到达目的地机器人结束的位置
     * @param tryTimeMillis 防止一直处于失败状态的时长，单位：毫秒。
     * @param isObstacleTriggerStop 障碍物触发后是否取消导航
     * @param listener 完成回调
     */
    public void moveTo(Location location,MoveOption moveOption, float yaw,long tryTimeMillis,
                       boolean isObstacleTriggerStop, OnNavigateListener listener){
        moveTo(location,moveOption,yaw,tryTimeMillis,isObstacleTriggerStop,0,listener);
    }

    /**
     * 导航
     * @param location 目标点坐标
     * @param moveOption 运动选项
     * @param yaw 到达目的地机器人结束的位置
     * @param tryTimeMillis 防止一直处于失败状态的时长，单位：毫秒。
     * @param isObstacleTriggerStop 障碍物触发后是否取消导航
     * @param remindIntervalTimeMillis 障碍物提醒间隔，单位：毫秒
     * @param listener 完成回调
     */
    public void moveTo(Location location,MoveOption moveOption, float yaw,long tryTimeMillis,
                       boolean isObstacleTriggerStop,long remindIntervalTimeMillis, OnNavigateListener listener){
        cancelCurrentAction();
        // Also stops a navigation task still held while another type was current, as in recovery.
        cancelNavigate();
        currentActionType=2;
        navigateAgent=new NavigateTask(this,getSlamType());
        // Location targets go through navigateToLocation with an explicit yaw; LocationBean
        // targets use navigateTo below.
        navigateAgent.navigateToLocation(location,moveOption,yaw,tryTimeMillis,isObstacleTriggerStop,
                remindIntervalTimeMillis,listener);
    }

    /**
     * 导航
     * @param locationBean 目标点
     * @param listener 完成回调
     */
    public void moveTo(LocationBean locationBean,OnNavigateListener listener){
        // Same defaults as the Location form, but without a yaw argument.
        moveTo(locationBean,createMoveOption(false),0,false,0,listener);
    }

    /**
     * 导航
     * @param locationBean 目标点
     * @param moveOption 运动选项
     * @param tryTimeMillis 防止一直处于失败状态的时长，单位：毫秒。
     * @param listener 完成回调
     */
    public void moveTo(LocationBean locationBean,MoveOption moveOption,long tryTimeMillis,
                       OnNavigateListener listener){
        moveTo(locationBean,moveOption,tryTimeMillis,false,0,listener);
    }

    /**
     * 导航
     * @param locationBean 目标点
     * @param moveOption 运动选项
     * @param tryTimeMillis 防止一直处于失败状态的时长，单位：毫秒。
     * @param isObstacleTriggerStop 障碍物触发后是否取消导航
     * @param listener 完成回调
     */
    public void moveTo(LocationBean locationBean,MoveOption moveOption,long tryTimeMillis,boolean isObstacleTriggerStop,
                       OnNavigateListener listener){
        moveTo(locationBean,moveOption,tryTimeMillis,isObstacleTriggerStop,0,listener);
    }

    /**
     * 导航
     * @param locationBean 目标点
     * @param moveOption 运动选项
     * @param tryTimeMillis 防止一直处于失败状态的时长，单位：毫秒。
     * @param isObstacleTriggerStop 障碍物触发后是否取消导航
     * @param remindIntervalTimeMillis 障碍物提醒间隔，单位：毫秒
     * @param listener 完成回调
     */
    public void moveTo(LocationBean locationBean,MoveOption moveOption,long tryTimeMillis,boolean isObstacleTriggerStop,
                       long remindIntervalTimeMillis,OnNavigateListener listener){
        cancelCurrentAction();
        cancelNavigate();
        currentActionType=2;
        navigateAgent=new NavigateTask(this,getSlamType());
        navigateAgent.navigateTo(locationBean,moveOption,tryTimeMillis,isObstacleTriggerStop,remindIntervalTimeMillis,
                listener);
    }

    /**
     * 导航到目标点并重定位
     * @param locationBean 目标点
     * @param remindIntervalTimeMillis 障碍物提醒间隔，单位：毫秒
     * @param listener 完成回调
     */
    public void moveToRelocate(LocationBean locationBean,long tryTimeMillis,long remindIntervalTimeMillis,
                               OnNavigateListener listener){
        moveToRelocate(locationBean,createMoveOption(false),tryTimeMillis,remindIntervalTimeMillis,listener);
    }

    /**
     * 导航到目标点并重定位
     * @param locationBean 目标点
     * @param moveOption 运动选项
     * @param tryTimeMillis 尝试导航最大时长
     * @param remindIntervalTimeMillis 障碍物提醒间隔，单位：毫秒
     * @param listener 完成回调
     */
    public void moveToRelocate(LocationBean locationBean,MoveOption moveOption,long tryTimeMillis,
                               long remindIntervalTimeMillis,OnNavigateListener listener){
        cancelCurrentAction();
        cancelNavigate();
        currentActionType=2;
        navigateAgent=new NavigateTask(this,getSlamType());
        // navigateToSimple is used here, but the action is still recorded as type 2. cancelAction
        // or any new action therefore stops it like a normal navigation.
        navigateAgent.navigateToSimple(locationBean,moveOption,tryTimeMillis,remindIntervalTimeMillis,listener);
    }

    /**
     * 移动一段距离
     * @param moveDistance 距离，米
     * @param listener 完成回调
     */
    public void moveToDistance(float moveDistance, OnResultListener<Boolean> listener){
        // Distance moves default to createMoveOption(true) and an end rotation, unlike moveTo,
        // which passes false.
        moveToDistance(moveDistance,true, createMoveOption(true),listener);
    }

    /**
     * 移动一段距离
     * @param moveDistance 距离，米
     * @param isEndRotate 结束后回正
     * @param listener 完成回调
     */
    public void moveToDistance(float moveDistance, boolean isEndRotate,OnResultListener<Boolean> listener){
        moveToDistance(moveDistance,isEndRotate, createMoveOption(true),listener);
    }

    /**
     * 移动一段距离
     * @param moveDistance 距离，米
     * @param isEndRotate 结束后回正
     * @param moveOption 移动选项
     * @param listener 回调
     */
    public void moveToDistance(float moveDistance, boolean isEndRotate, MoveOption moveOption,
                               OnResultListener<Boolean> listener){
        cancelCurrentAction();
        cancelMoveDistance();
        currentActionType=4;
        moveDistanceAgent=new MoveDistanceTask(this,getSlamType());
        moveDistanceAgent.startMove(moveDistance,isEndRotate,moveOption,listener);
    }

    /**
     * 回充
     * @param listener 完成回调
     */
    public void goHome(OnChargeListener listener){
        // offsetY, tryTimeMillis and the remind interval are 0, and obstacles do not stop the return.
        goHome(SlamCode.CHARGE_DISTANCE_X,0,0,false,0,listener);
    }

    /**
     * 回充
     * @param pileDistanceX 距离充电桩距离，米
     * @param offsetY Y轴方向偏移位置，米
     * @param listener 完成回调
     */
    public void goHome(float pileDistanceX, float offsetY,OnChargeListener listener){
        goHome(pileDistanceX,offsetY,0,false,0,listener);
    }

    /**
     * 回充
     * @param pileDistanceX 距离充电桩距离，米
     * @param offsetY Y轴方向偏移位置，米
     * @param tryTimeMillis 尝试回充最大时长
     * @param listener 完成回调
     */
    public void goHome(float pileDistanceX, float offsetY,long tryTimeMillis,OnChargeListener listener){
        goHome(pileDistanceX,offsetY,tryTimeMillis,false,0,listener);
    }

    /**
     * 回充
     * @param pileDistanceX 距离充电桩距离，米
     * @param offsetY Y轴方向偏移位置，米
     * @param tryTimeMillis 尝试回充最大时长
     * @param isObstacleTriggerStop 障碍物触发后是否取消回充，默认false
     * @param listener 完成回调
     */
    public void goHome(float pileDistanceX,float offsetY,long tryTimeMillis,boolean isObstacleTriggerStop,
                       long remindIntervalTimeMillis,OnChargeListener listener){
        cancelCurrentAction();
        cancelGoHome();
        currentActionType=3;
        goHomeAgent=new ChargeController(this,getSlamType());
        // The chassis radius is read at call time and handed to the controller together with the
        // caller's limits.
        goHomeAgent.goHome(pileDistanceX,offsetY,tryTimeMillis,isObstacleTriggerStop,remindIntervalTimeMillis,
                getChassisRadius(),listener);
    }

    /**
     * 旋转
     * @param circleNumber 旋转圈数
     * @param isLeft 逆时针旋转
     * @param listener 完成回调
     */
    public void rotateCircle(int circleNumber,boolean isLeft,OnResultListener<Boolean> listener){
        // Turns are converted to degrees, so 2 turns become 720.
        rotate(circleNumber*360,isLeft,listener);
    }

    /**
     * 旋转
     * @param rotateAngle 角度
     * @param isLeft 逆时针旋转
     * @param listener 完成回调
     */
    public void rotate(int rotateAngle,boolean isLeft,OnResultListener<Boolean> listener){
        cancelCurrentAction();
        // Also stops a rotation task still held while another type was current.
        cancelRotate();
        currentActionType=5;
        rotateAgent=new RotateTask(this,getSlamType());
        rotateAgent.startRotation(rotateAngle,isLeft,listener);
    }

    /**
     * 取消导航/回充/移动一段距离/旋转
     */
    public void cancelAction(){
        SlamLogUtils.i("cancelAction()");
        // Stops the tracked task first, then calls cancelMove, and finally resets the type to 0. A
        // later cancelCurrentAction then does nothing until a new action starts.
        cancelCurrentAction();
        cancelMove();
        currentActionType=0;
    }

    /**
     * 监听前方的障碍物
     * @param listener 回调
     */
    public void startMonitorObstacle(OnObstacleListener listener){
        // Passes zero limits and no ultrasonic filtering; how 0 is treated is decided by
        // ObstacleMonitor.
        startMonitorObstacle(0,0,false,listener);
    }

    /**
     * 监听前方的障碍物
     * @param verticalMaxDistance 机器人正前方检测，最大距离
     * @param horizontalMaxRadius 机器人圆形范围检测，最大半径
     * @param isFilterUltrasonic 超声波避障数据过滤
     * @param listener 回调
     */
    public void startMonitorObstacle(float verticalMaxDistance, float horizontalMaxRadius,boolean isFilterUltrasonic,
                                   OnObstacleListener listener){
        // Stopping first keeps at most one obstacle monitor; once its reference is replaced, this
        // class could no longer stop the old one.
        stopMonitorObstacle();
        obstacleMonitor=new ObstacleMonitor(verticalMaxDistance,horizontalMaxRadius,isFilterUltrasonic,this,listener);
        obstacleMonitor.startMonitor();
    }

    /**
     * 停止监听前方的障碍物
     */
    public void stopMonitorObstacle(){
        if(obstacleMonitor!=null){
            obstacleMonitor.stopMonitor();
            obstacleMonitor=null;
        }
    }

    /**
     * 监听系统停止事件
     * @param isMonitorBrake 是否监听break事件
     * @param isMonitorEmergency 是否监听emergency事件
     * @param listener 回调
     */
    public void startSystemStopMonitor(boolean isMonitorBrake, boolean isMonitorEmergency, long remindIntervalTimeMillis,
                                       OnSystemStopListener listener){
        // Same replace rule as obstacle monitoring: any earlier system-stop monitor is stopped
        // before a new one starts.
        stopSystemStopMonitor();
        systemStopMonitor=new SystemStopMonitor(this,isMonitorBrake,isMonitorEmergency,remindIntervalTimeMillis,
                listener);
        systemStopMonitor.startMonitoring();
    }

    /**
     * 停止监听系统停止事件
     */
    public void stopSystemStopMonitor(){
        if(systemStopMonitor!=null){
            systemStopMonitor.stopMonitoring();
            systemStopMonitor=null;
        }
    }

    /**
     * 监听传感器数据
     * @param listener 回调
     */
    public void startMonitorSensor(OnSensorListener listener){
        startMonitorSensor(0,listener);
    }

    /**
     * 监听传感器数据
     * @param pollIntervalMillis 轮询时长
     * @param listener 回调
     */
    public void startMonitorSensor(long pollIntervalMillis,OnSensorListener listener){
        // Replaces any running sensor poller so only one is held. The single-argument form passes
        // an interval of 0, whose meaning is set by SensorPollThread.
        stopMonitorSensor();
        sensorMonitor=new SensorPollThread(this,pollIntervalMillis,listener);
        sensorMonitor.startPolling();
    }

    /**
     * 停止监听传感器数据
     */
    public void stopMonitorSensor(){
        if(sensorMonitor!=null){
            sensorMonitor.stopPolling();
            sensorMonitor=null;
        }
    }

    /**
     * 加载地图
     * @param filePath 文件路径，如：android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/test.stcm"
     * @param listener 回调
     */
    public void loadMapAsync(String filePath,OnFinishListener<List<LocationBean>> listener){
        // The second argument is passed as null; the callback gets the map's LocationBean list.
        loadMapAsync(filePath,null,listener);
    }

    /**
     * 删除文件
     * @param filePath 文件路径，如：android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/test.stcm"
     */
    public void deleteFile(String filePath){
        FileUtils.deleteFile(filePath);
    }

    /**
     * 文件重命名
     * @param originalFilePath 原文件路径，如：android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/test.stcm"
     * @param newFilePath 新文件路径，如：android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/test2.stcm"
     */
    public boolean renameFile(String originalFilePath,String newFilePath){
        return FileUtils.renameFile(originalFilePath,newFilePath);
    }

    /**
     * 保存文件
     * @param filePath 文件路径，如：android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/test.json"
     * @param content 内容
     */
    public void saveFile(String filePath, String content){
        FileUtils.writeFile(filePath,content);
    }

    /**
     * 读取文件内容
     * @param filePath 文件路径，如：android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/test.json"
     * @return 内容
     */
    public String readFile(String filePath){
        return FileUtils.readFile(filePath);
    }

    /**
     * 获取文件夹下全部特定后缀的文件名
     * @param fileDirectory 文件夹路径，如：android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/map/"
     * @param suffix 后缀，如："stcm"
     * @return 全部文件名
     */
    public List<String> getMapList(String fileDirectory,String suffix){
        return FileUtils.listFileNames(fileDirectory,suffix);
    }

}
