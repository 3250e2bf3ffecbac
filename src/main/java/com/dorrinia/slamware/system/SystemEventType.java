/*
 * Names each kind of event the system can report, from relocalization results and brush, sensor
 * and motor faults to map, path, elevator and power events. It is a bare enum with no fields or
 * methods, so any code keyed on ordinal() depends on this declaration order.
 */
package com.dorrinia.slamware.system;

public enum SystemEventType {
    /**
     * Declared first, so its ordinal is 0.
     */
    UNKNOWN,

    /**
     * 重定位失败
     */
    RELOCALIZATION_FAIL,

    /**
     * 重定位成功
     */
    RELOCALIZATION_SUCCESS,

    /**
     * 自动回充定位失败
     */
    BACK_HOME_FAIL,

    ALIGN_MAP,

    /**
     * 边刷堵转
     */
    SIDE_BRUSH_STALL,

    /**
     * 主刷堵转
     */
    ROLLING_BRUSH_STALL,

    /**
     * 碰撞
     */
    BUMPER_DOWN,

    /**
     * 贴边
     */
    WALL_IR_DOWN,

    /**
     * 悬崖
     */
    CLIFF_DOWN,

    /**
     * 风机堵转
     */
    BLOWER_STALL,

    /**
     * 尘盒取出
     */
    DUST_BIN_GONE,

    /**
     * 防撞条压下
     */
    MOTION_JAM,

    /**
     * 红外传感器
     */
    IR_DOWN,

    /**
     * IMU
     */
    IMU_DOWN,

    /**
     * 湿扫事件
     */
    MOP_DOWN,
    MOP_UP,
    /**
     * 设置地图结束
     */
    SET_MAP_DONE,
    SET_POSE_DONE,
    MAP_UPDATE_ENABLE,
    MAP_UPDATE_DISABLE,

    PATH_OCCUPIED,
    TRAPPED_IN_FORBIDDEN_AREA,
    IS_IN_ELEVATOR_AREA,
    IS_OUT_OF_ELEVATOR_AREA,
    MAP_LOOP_CLOSURE,
    ENTER_ELEVATOR_FAILED,
    SEARCH_ELEVATOR_PATH_FAILED,
    CLIFF_TRIGGERED,
    SEARCH_LOCAL_PATH_FAILED,
    WAIT_PLANNING_FAILED,
    WAIT_PLANNING_FOUND_NOT_GOOD_PATH,
    POWER_OFF,
    PATH_FINDER_FAILED,
    TAKE_ELEVATOR_OCCUPIED,
    TURNING_ROUND_IN_ELEVATOR,
    ENTER_ELEVATOR_PATH_FOUND,

    /**
     * Last constant; adding new ones after it keeps every existing ordinal unchanged.
     */
    NARROW_CORRIDOR //狭窄通道
}
