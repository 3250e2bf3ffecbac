/*
 * Holds the constants shared across the SLAM layer: result codes, sensor status codes, action and
 * SLAM types, fault codes, relocation score thresholds, distance defaults and speed levels. Groups
 * reuse the same numbers, so SUCCESS, STATUS_SENSOR_OPEN, TYPE_IDLE, SLAM_TYPE_DEFINED and
 * RELOCATION_GLOBAL are all 0, and a value only has meaning alongside the group it came from.
 */
package com.sydeto.slam.agent;

/**
 * Declares only static final fields and no constructor, so Java adds a public no-argument one and
 * instances carry no state.
 */
public class SlamCode {
    /**
     * 成功
     */
    public static final int SUCCESS = 0;
    /**
     * 无效参数
     */
    public static final int PARAMETER_INVALID = 10000;
    /**
     * 鉴权失败
     */
    public static final int AUTHENTICATION_FAILED = 10001;
    /**
     * 失败
     */
    public static final int ERROR = 10002;

    /**
     * 状态码，传感器开启
     */
    public static final int STATUS_SENSOR_OPEN = 0;
    /**
     * 状态码，传感器全部关闭
     */
    public static final int STATUS_SENSOR_ALL_CLOSE = 1;
    /**
     * 状态码，超声波传感器关闭
     */
    public static final int STATUS_SENSOR_SONAR_CLOSE = 2;
    /**
     * 状态码，悬崖传感器关闭
     */
    public static final int STATUS_SENSOR_CLIFF_CLOSE = 3;
    /**
     * 状态码，防撞条传感器关闭
     */
    public static final int STATUS_SENSOR_BUMPER_CLOSE = 4;

    /**
     * 当前无动作
     */
    public static final int TYPE_IDLE = 0;
    /**
     * 正在标记点
     */
    public static final int TYPE_MARK_LOCATION = 1;
    /**
     * 正在重定位
     */
    public static final int TYPE_RELOCATION = 2;
    /**
     * 移动到目标点
     */
    public static final int TYPE_ARRIVE_NOT_ROTATE = 3;

    /**
     * SLAM类型，自定义
     */
    public static final int SLAM_TYPE_DEFINED = 0;
    /**
     * SLAM类型，其他
     */
    public static final int SLAM_TYPE_OTHER = 1;

    /**
     * These fault codes lie far above the 10000 to 10002 result codes, so the two groups never
     * share a value.
     */
    public static final int CODE_MOTOR_ERROR = 0x02050000;
    /**
     * One more than CODE_MOTOR_ERROR.
     */
    public static final int CODE_BATTERY_COMMUNICATE_ERROR = 0x02050001;

    /**
     * 重定位最小可用分数
     */
    public static final int RELOCATION_QUALITY_MIN = 40;
    /**
     * 重定位安全分数
     */
    public static final int RELOCATION_QUALITY_SAFE = 60;
    /**
     * 重定位区域半径
     */
    public static final float RELOCATION_AREA_RADIUS=1.5f;
    /**
     * 底盘默认半径
     */
    public static final float CHASSIS_RADIUS_DEFAULT = 0.25f;
    /**
     * 距离充电桩默认安全距离
     */
    public static final float CHARGE_DISTANCE_X=0.45f;
    /**
     * Y轴偏移位置，米
     */
    public static final float CHARGE_OFFSET_Y=1;
    /**
     * 恢复定位-模式：全局
     */
    public static final int RELOCATION_GLOBAL=0;
    /**
     * 恢复定位-模式：部分
     */
    public static final int RELOCATION_PART=1;

    /**
     * 移动速度：低
     */
    public static final float SPEED_LOW=0.3f;

    /**
     * 移动速度：中
     */
    public static final float SPEED_MEDIUM=0.5f;

    /**
     * 移动速度：高
     */
    public static final float SPEED_HIGH=0.7f;

}
