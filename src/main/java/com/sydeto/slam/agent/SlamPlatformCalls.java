/*
 * Wraps calls into AbstractSlamwarePlatform as stateless static helpers, most taking the SlamAgent
 * and the platform as their first two arguments. The usual shape is the same each time: check the
 * platform and the required arguments for null, make the platform call inside a try, and on any
 * exception print the stack trace and hand a tag plus the exception to logException, which logs it
 * and forwards it to the agent's callbackException. After a failure each helper returns a fixed
 * fallback such as false, "", 0, null or an empty list. A fallback therefore looks the same as a
 * real result of that value. Several helpers scan HealthInfo errors by component type or error
 * code, and buildMoveOption and buildRecoverOptions assemble option objects for the movement and
 * relocalization calls.
 */
package com.sydeto.slam.agent;

import android.graphics.RectF;
import android.text.TextUtils;

import com.dorrinia.slamware.AbstractSlamwarePlatform;
import com.dorrinia.slamware.action.ActionStatus;
import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.action.MoveDirection;
import com.dorrinia.slamware.action.Path;
import com.dorrinia.slamware.geometry.Line;
import com.dorrinia.slamware.log.customer.CustomerLogReceiverInitArg;
import com.dorrinia.slamware.log.customer.ICustomerLogReceiver;
import com.dorrinia.slamware.message.DepthCameraFrame;
import com.dorrinia.slamware.robot.ArtifactUsage;
import com.dorrinia.slamware.robot.CompositeMap;
import com.dorrinia.slamware.robot.DisabledSensorMaskData;
import com.dorrinia.slamware.robot.DockingStatus;
import com.dorrinia.slamware.robot.HealthInfo;
import com.dorrinia.slamware.robot.ImpactSensorInfo;
import com.dorrinia.slamware.robot.ImpactSensorValue;
import com.dorrinia.slamware.robot.LaserScan;
import com.dorrinia.slamware.robot.Location;
import com.dorrinia.slamware.robot.Map;
import com.dorrinia.slamware.robot.MapKind;
import com.dorrinia.slamware.robot.MapType;
import com.dorrinia.slamware.robot.MoveOption;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.PowerStatus;
import com.dorrinia.slamware.robot.RecoverLocalizationMovement;
import com.dorrinia.slamware.robot.RecoverLocalizationOptions;
import com.dorrinia.slamware.robot.RestartMode;
import com.dorrinia.slamware.robot.Rotation;
import com.dorrinia.slamware.robot.SendAndRecvUserDefinedCBusMsgResult;
import com.dorrinia.slamware.robot.SensorMaskCtrlData;
import com.dorrinia.slamware.robot.SensorType;
import com.dorrinia.slamware.robot.SleepMode;
import com.dorrinia.slamware.system.ISystemEventProvider;
import com.sydeto.slam.data.NetBean;
import com.sydeto.slam.util.SlamLogUtils;
import com.sydeto.slam.util.SystemPropertyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 对 AbstractSlamwarePlatform 调用的封装，异常时记录日志并回调给 SlamAgent
 */
class SlamPlatformCalls {

    /**
     * 底盘验证
     */
    static boolean isChassisVerified(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        // Two independent tests run in order. The first is manufacturer id 0xff together with a
        // name equal to the expected literal. If that fails, the result depends only on the system
        // property matching its own literal, so a chassis whose id or name differs can still pass
        // through the property. TextUtils.equals treats a null name or property as unequal to the
        // literal, which yields false.
        if (slamwarePlatform != null) {
            try {
                int id = slamwarePlatform.getManufacturerId();
                String name = slamwarePlatform.getManuFacturerName();
                SlamLogUtils.i("id=" + id + ",name=" + name);
                // Both parts must hold. For example, id 0xff with any other name does not return
                // false here; it falls through to the property check.
                if (id == 0xff && TextUtils.equals("acme", name)) {
                    return true;
                }
                // This is reached only when the manufacturer test failed, so the system property
                // is never read for a chassis that already matched.
                String property = SystemPropertyUtils.getSystemProperty("ro.sys.version");
                SlamLogUtils.i("property=" + property);
                return TextUtils.equals("acmeai", property);
            } catch (Exception e) {
                // Any exception from the id, name or property reads ends here, and the method then
                // returns false, so a failing platform counts as unverified. The tag string passed
                // on is what appears in the log line, not the method name, so logs must be
                // searched by the tag.
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "isVerifyChassisSuccess()", e);
            }
        }
        return false;
    }

    /**
     * 获取底盘设备id
     */
    static String getDeviceId(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        // Returns "" both when the platform is null and when the call throws. A caller cannot tell
        // these apart from a device that reports an empty id.
        if (slamwarePlatform != null) {
            try {
                return slamwarePlatform.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getDeviceId()", e);
            }
        }
        return "";
    }

    /**
     * get slamware version
     */
    static String getSlamwareVersion(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        // Same fallback rule as getDeviceId: "" for a null platform or a thrown exception.
        if (slamwarePlatform != null) {
            try {
                return slamwarePlatform.getSlamwareVersion();
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "getSlamVersion()", e);
            }
        }
        return "";
    }

    static String getSdkVersion(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        // Same fallback rule: "" for a null platform or a thrown exception, with the platform's
        // own value returned unchanged otherwise.
        if (slamwarePlatform != null) {
            try {
                return slamwarePlatform.getSDKVersion();
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "getSDKVersion()", e);
            }
        }
        return "";
    }


    /**
     * get net
     */
    static NetBean getNetBean(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        // The bean stays null when the platform is null, when getNetworkStatus returns null, or
        // when the call throws, so every caller must null-check the result.
        NetBean bean = null;
        if (slamwarePlatform != null) {
            try {
                HashMap<String, String> status = slamwarePlatform.getNetworkStatus();
                if (status != null) {
                    // HashMap.get returns null for an absent key, so a status map missing "mode",
                    // "ssid" or "ip" still produces a NetBean, with null in those fields.
                    String mode = status.get("mode");
                    String ssid = status.get("ssid");
                    String ip = status.get("ip");
                    bean = new NetBean(mode, ssid, ip);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "getNet()", e);
            }
        }
        return bean;
    }

    /**
     * 配网
     *
     * @param mode         网络模式
     * @param wirelessConf 网络配置，不可为空
     */
    static boolean configureNetwork(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, int mode, HashMap<String, String> wirelessConf) {
        // A null configuration map returns false without calling the platform. Otherwise the
        // platform's own boolean is passed on unchanged.
        if (slamwarePlatform != null && wirelessConf != null) {
            try {
                return slamwarePlatform.configureNetwork(mode, wirelessConf);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "configureNetwork()", e);
            }
        }
        return false;
    }

    /**
     * 设置速度
     */
    static boolean setMaxSpeed(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, String speed) {
        // Logged before any check, so rejected calls with a null or empty speed also leave a
        // trace.
        SlamLogUtils.i("set speed=" + speed);
        // Null or empty speed strings are rejected. Any other string goes to the parameter store
        // unparsed, so no numeric range is checked here.
        if (slamwarePlatform != null && !TextUtils.isEmpty(speed)) {
            try {
                slamwarePlatform.setSystemParameter("base.max_moving_speed", speed);
                // True only means setSystemParameter did not throw. The value is not read back to
                // confirm it was applied.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "setSpeed()", e);
            }
        }
        return false;
    }

    /**
     * get speed
     */
    static String getMaxSpeed(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Reads the same parameter key that setMaxSpeed writes and returns the raw string,
                // or "" on a null platform or an exception.
                return slamwarePlatform.getSystemParameter("base.max_moving_speed");
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "getSpeed()", e);
            }
        }
        return "";
    }

    /**
     * 是否按下急停按钮
     */
    static boolean isSystemEmergencyStop(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // A null platform, a null HealthInfo or an exception all give false. A false
                // result therefore does not show that the emergency stop is released, only that no
                // stop flag was read.
                HealthInfo healthInfo = slamwarePlatform.getRobotHealth();
                if (healthInfo != null) {
                    return healthInfo.getHasSystemEmergencyStop();
                }
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "isSystemEmergencyStop()", e);
            }
        }
        return false;
    }

    /**
     * 是否在刹车状态
     */
    static boolean isSystemBrakeStop(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Scans the health errors in list order and returns true on the first one whose
                // component error type is 0x807. For example, types [0x801, 0x807] give true on
                // the second entry. Types [0x801] alone give false here, although isSystemStop
                // would return true for them.
                HealthInfo healthInfo = slamwarePlatform.getRobotHealth();
                if (healthInfo != null) {
                    List<HealthInfo.BaseError> errors = healthInfo.getErrors();
                    // A null or empty error list skips the loop and falls through to false.
                    if (errors != null && !errors.isEmpty()) {
                        for (HealthInfo.BaseError error : errors) {
                            int key = error.getComponentErrorType();
                            if (key == 0x807) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "isSystemBrakeStop()", e);
            }
        }
        return false;
    }

    /**
     * 是否在底盘停止状态
     */
    static boolean isSystemStop(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                HealthInfo healthInfo = slamwarePlatform.getRobotHealth();
                if (healthInfo != null) {
                    // Uses the same null and empty guards as isSystemBrakeStop, so an empty error
                    // list gives false.
                    List<HealthInfo.BaseError> errors = healthInfo.getErrors();
                    if (errors != null && !errors.isEmpty()) {
                        for (HealthInfo.BaseError error : errors) {
                            int key = error.getComponentErrorType();
                            // Matches a superset of isSystemBrakeStop: component type 0x807 as
                            // there, plus 0x801. Whenever the brake check is true, this one is
                            // true as well. The first matching error ends the scan.
                            if (key == 0x807 || key == 0x801) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "isSystemStop()", e);
            }
        }
        return false;
    }

    /**
     * 是否存在定义的电机错误
     */
    static boolean isDefinedMotorError(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Unlike the brake and stop checks, this compares each error's error code, not its
                // component error type, against SlamCode.CODE_MOTOR_ERROR. The first match ends
                // the scan with true.
                HealthInfo healthInfo = slamwarePlatform.getRobotHealth();
                if (healthInfo != null) {
                    List<HealthInfo.BaseError> errors = healthInfo.getErrors();
                    if (errors != null && !errors.isEmpty()) {
                        for (HealthInfo.BaseError error : errors) {
                            int key = error.getErrorCode();
                            if (key == SlamCode.CODE_MOTOR_ERROR) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "isDefinedMotorError()", e);
            }
        }
        return false;
    }

    /**
     * 设置姿态
     *
     * @param pose
     */
    static boolean setPose(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, Pose pose) {
        // A null pose is rejected without a platform call. True only means setPose did not throw,
        // since the platform call returns nothing checked here.
        if (slamwarePlatform != null && pose != null) {
            try {
                slamwarePlatform.setPose(pose);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "setPose()", e);
            }
        }
        return false;
    }

    /**
     * 获取姿态
     */
    static Pose getPose(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Null on a null platform or an exception, so callers cannot tell a failure from a
                // platform that returned no pose.
                return slamwarePlatform.getPose();
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "getPose()", e);
            }
        }
        return null;
    }

    /**
     * 设置home点坐标
     */
    static boolean setHomePose(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, Pose homePose) {
        // Unlike setPose, the platform's own boolean is returned, so false can mean rejected
        // input, a null argument or an exception.
        if (slamwarePlatform != null && homePose != null) {
            try {
                return slamwarePlatform.setHomePose(homePose);
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "setHomePose()", e);
            }
        }
        return false;
    }

    /**
     * 获取home点的坐标
     */
    static Pose getHomePose(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Null on a null platform or an exception.
                return slamwarePlatform.getHomePose();
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "getHomePose()", e);
            }
        }
        return null;
    }

    /**
     * get laser scan
     */
    static LaserScan getLaserScan(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Null on a null platform or an exception.
                return slamwarePlatform.getLaserScan();
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "getLaserScan()", e);
            }
        }
        return null;
    }

    /**
     * 在已知地图区域内重定位
     *
     * @return 重定位的 IMoveAction
     */
    static IMoveAction recoverLocationByDefault(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, boolean isRotate) {
        // Logged before the null check, so calls with a null platform are still recorded.
        SlamLogUtils.i("recoverLocationByDefault() isRotate=" + isRotate);
        if (slamwarePlatform != null) {
            try {
                // Three platform calls in sequence. The first finds the known area of the 8-bit
                // explore map, the next fetches the map over that area through the getMap overload
                // without a MapKind, and the last recovers localization within that map's own
                // area. If getMap returns null, map.getMapArea() throws a NullPointerException,
                // which the catch handles, and the method returns null.
                RectF mapArea = slamwarePlatform.getKnownArea(MapType.BITMAP_8BIT, MapKind.EXPLORE_MAP);
                Map map = slamwarePlatform.getMap(MapType.BITMAP_8BIT, mapArea);
                // isRotate picks the recovery movement through buildRecoverOptions. That helper
                // yields null only if building the options itself threw.
                return slamwarePlatform.recoverLocalization(map.getMapArea(), buildRecoverOptions(slamAgent, isRotate));
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "recoverLocationByDefault()", e);
            }
        }
        return null;
    }

    /**
     * 自定义区域重定位
     *
     * @param relocalizationArea 重定位区域
     * @return 重定位的 IMoveAction
     */
    static IMoveAction recoverLocationByCustom(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, RectF relocalizationArea, boolean isRotate) {
        SlamLogUtils.i("recoverLocationByCustom() isRotate=" + isRotate);
        // A null area returns null without a platform call. The caller's rectangle is used as the
        // search area exactly as given, with no clipping to the known map.
        if (slamwarePlatform != null && relocalizationArea != null) {
            try {
                return slamwarePlatform.recoverLocalization(relocalizationArea, buildRecoverOptions(slamAgent, isRotate));
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "recoverLocationByCustom()", e);
            }
        }
        return null;
    }

    /**
     * 构建重定位选项
     */
    private static RecoverLocalizationOptions buildRecoverOptions(SlamAgent slamAgent, boolean isRotate) {
        // isRotate true selects RotateOnly, and false selects NoMove. A failure while building is
        // reported through logException like the platform calls, and the null initial value is
        // what gets returned in that case.
        RecoverLocalizationOptions recoverOptions = null;
        try {
            recoverOptions = new RecoverLocalizationOptions();
            recoverOptions.setRecoverMovementType(isRotate ? RecoverLocalizationMovement.RotateOnly : RecoverLocalizationMovement.NoMove);
        } catch (Exception e) {
            e.printStackTrace();
            SlamPlatformCalls.logException(slamAgent, "getRecoverLocalizationOptions()", e);
        }
        return recoverOptions;
    }

    /**
     * 获取当前的定位质量
     */
    static int getLocalizationQuality(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Returns 0 on a null platform or an exception, the same value as a genuine zero
                // quality reading.
                return slamwarePlatform.getLocalizationQuality();
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getLocalizationQuality()", e);
            }
        }
        return 0;
    }

    /**
     * 健康信息中是否存在组件错误类型 0x805
     */
    static boolean isControlBusDisconnect(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        // There is no try block here. Platform exceptions are already caught inside
        // getRobotHealth, which then returns null, and this method gives false. It is the only
        // health check that goes through that helper rather than calling the platform directly.
        // The first error whose component type is 0x805 returns true.
        HealthInfo healthInfo = getRobotHealth(slamAgent, slamwarePlatform);
        if (healthInfo != null) {
            List<HealthInfo.BaseError> errors = healthInfo.getErrors();
            if (errors != null && !errors.isEmpty()) {
                for (HealthInfo.BaseError error : errors) {
                    int key = error.getComponentErrorType();
                    if (key == 0x805) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取健康信息
     */
    static HealthInfo getRobotHealth(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Null on a null platform or an exception. isControlBusDisconnect relies on this
                // null to mean "no error found".
                return slamwarePlatform.getRobotHealth();
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getRobotHealthInfo()", e);
            }
        }
        return null;
    }

    /**
     * 清除底盘某个等级的错误
     *
     * @param errorLevel 需要清除的错误等级 {@link HealthInfo.BaseError#getErrorLevel()}，0 表示任意等级
     */
    static boolean clearHealthErrorsByLevel(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, int errorLevel) {
        // Logged before anything else, so the requested level is recorded even when nothing is
        // cleared.
        SlamLogUtils.i("clearRobotHealthLevel() errorLevel=" + errorLevel);
        try {
            // Health is read through slamAgent.getRobotHealthInfo(), not from the platform
            // argument; the platform is used only for the clear call. A null slamAgent throws here
            // inside the try, is logged, and the method returns false.
            HealthInfo healthInfo = slamAgent.getRobotHealthInfo();
            if (healthInfo != null) {
                List<HealthInfo.BaseError> errors = healthInfo.getErrors();
                if (errors != null && !errors.isEmpty()) {
                    // Clears at most one error per call: the first in list order whose level
                    // matches and whose code is positive. It then returns that clear's result
                    // immediately. For example, with errors [(level 1, code 3), (level 2, code 0),
                    // (level 2, code 5), (level 2, code 7)] and errorLevel 2, the first entry is
                    // skipped by level and the second by its code. Code 5 is cleared, code 7 is
                    // left, and the result is true.
                    for (HealthInfo.BaseError error : errors) {
                        int level = error.getErrorLevel();
                        SlamLogUtils.i("errorLevel=" + level);
                        // An errorLevel of 0 acts as a wildcard, so the first error with a
                        // positive code is cleared whatever its level.
                        if (errorLevel == 0 || errorLevel == level) {
                            int code = error.getErrorCode();
                            // Errors with a zero or negative code are skipped and the scan moves
                            // on to the next entry.
                            if (code > 0) {
                                return clearHealthError(slamAgent, slamwarePlatform, code);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SlamPlatformCalls.logException(slamAgent, "clearRobotHealthLevel()", e);
        }
        return false;
    }

    /**
     * 清除底盘某个错误
     *
     * @param errorCodeToClear 需要清除的错误码 {@link HealthInfo.BaseError#getErrorCode()}
     */
    static boolean clearHealthError(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, int errorCodeToClear) {
        // Logged before the null check, so attempts with a null platform are still recorded with
        // their code.
        SlamLogUtils.i("clearRobotHealthInfo() errorCode=" + errorCodeToClear);
        if (slamwarePlatform != null) {
            try {
                slamwarePlatform.clearRobotHealth(errorCodeToClear);
                // True only means clearRobotHealth did not throw. The health list is not re-read
                // to confirm the error is gone.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "clearRobotHealthInfo()", e);
            }
        }
        return false;
    }

    /**
     * 清除地图
     */
    static boolean clearMap(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // True means clearMap returned without an exception.
                slamwarePlatform.clearMap();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "clearMap()", e);
            }
        }
        return false;
    }

    /**
     * get composite map
     */
    static CompositeMap getCompositeMap(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Null on a null platform or an exception.
                return slamwarePlatform.getCompositeMap();
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getCompositeMap()", e);
            }
        }
        return null;
    }

    /**
     * set composite map and composite map origin
     *
     * @param compositeMap
     * @param origin
     */
    static boolean setCompositeMap(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, CompositeMap compositeMap, Pose origin) {
        // All three of the platform, the map and the origin must be non-null. Any null returns
        // false without a platform call.
        if (slamwarePlatform != null && compositeMap != null && origin != null) {
            try {
                slamwarePlatform.setCompositeMap(compositeMap, origin);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "setCompositeMap()", e);
            }
        }
        return false;
    }

    /**
     * 转成位图
     */
    static Map getExploreMap(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // The known area is requested for the same map type and kind that is then fetched,
                // so the returned bitmap covers the whole explored extent reported at that moment.
                RectF area = slamwarePlatform.getKnownArea(MapType.BITMAP_8BIT, MapKind.EXPLORE_MAP);
                return slamwarePlatform.getMap(MapType.BITMAP_8BIT, MapKind.EXPLORE_MAP, area);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getMap()", e);
            }
        }
        return null;
    }

    /**
     * 转成位图
     */
    static Map getExploreMapInArea(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, RectF area) {
        // A null area returns null. A non-null area is passed through unchanged, so it may lie
        // partly outside the known area.
        if (slamwarePlatform != null && area != null) {
            try {
                return slamwarePlatform.getMap(MapType.BITMAP_8BIT, MapKind.EXPLORE_MAP, area);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getMap() RectF", e);
            }
        }
        return null;
    }

    /**
     * 设置 map
     *
     * @param map
     */
    static boolean setMap(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, Map map) {
        // A null map returns false without a platform call. True means setMap did not throw.
        if (slamwarePlatform != null && map != null) {
            try {
                slamwarePlatform.setMap(map);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "setMap()", e);
            }
        }
        return false;
    }

    /**
     * gets whether map update is enabled.
     */
    static boolean isMapUpdate(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // False on a null platform or an exception, the same as a disabled setting, so
                // false is not proof that map updates are off.
                return slamwarePlatform.getMapUpdate();
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "isMapUpdate()", e);
            }
        }
        return false;
    }

    /**
     * sets whether map update is enabled.
     */
    static boolean setMapUpdate(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, boolean isUpdate) {
        if (slamwarePlatform != null) {
            try {
                // True means setMapUpdate did not throw; the setting is not read back.
                slamwarePlatform.setMapUpdate(isUpdate);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "setMapUpdate()", e);
            }
        }
        return false;
    }

    /**
     * 获取地图定位开关
     */
    static boolean isMapLocalization(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // False on a null platform or an exception, indistinguishable from a switched-off
                // localization setting.
                return slamwarePlatform.getMapLocalization();
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getMapLocalization()", e);
            }
        }
        return false;
    }

    /**
     * 设置地图定位开关
     */
    static boolean setMapLocalization(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, boolean isMapLocalization) {
        if (slamwarePlatform != null) {
            try {
                // True means setMapLocalization did not throw.
                slamwarePlatform.setMapLocalization(isMapLocalization);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "setMapLocalization()", e);
            }
        }
        return false;
    }

    /**
     * 获取 休眠模式
     */
    static SleepMode getSleepMode(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // The sleep mode comes from the PowerStatus snapshot. A null status, a null
                // platform or an exception all give null.
                PowerStatus status = slamwarePlatform.getPowerStatus();
                if (status != null) {
                    return status.getSleepMode();
                }
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getSleepMode()", e);
            }
        }
        return null;
    }

    /**
     * 获取剩余的里程碑
     */
    static Path getRemainingMilestones(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Asks the platform for its current action on every call. When no action is
                // running, the platform returns null and so does this method.
                IMoveAction moveAction = slamwarePlatform.getCurrentAction();
                if (moveAction != null) {
                    return moveAction.getRemainingMilestones();
                }
            } catch (Exception e) {
                e.printStackTrace();
                logException(slamAgent, "getRemainingMilestones()", e);
            }
        }
        return null;
    }

    /**
     * 获取剩余的路径
     */
    static Path getRemainingPath(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Same lookup as getRemainingMilestones, but returns the action's remaining path
                // instead of its milestones.
                IMoveAction moveAction = slamwarePlatform.getCurrentAction();
                if (moveAction != null) {
                    return moveAction.getRemainingPath();
                }
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getRemainingPath()", e);
            }
        }
        return null;
    }

    /**
     * 获取从 SlamwarePlatform 对象当前移动的 Action
     *
     * @param slamwarePlatform {@link AbstractSlamwarePlatform}
     * @return 返回当前正在执行的移动action
     */
    static IMoveAction getCurrentAction(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Null on a null platform or an exception, which looks the same as having no
                // current action.
                return slamwarePlatform.getCurrentAction();
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getAction()", e);
            }
        }
        return null;
    }

    /**
     * 获取状态
     */
    static ActionStatus getActionStatus(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Reads the platform's current action at call time, whereas getStatusOfAction
                // reads an action object the caller already holds. The two share the log tag
                // "getActionStatus()", so their failures look alike in the log.
                IMoveAction action = slamwarePlatform.getCurrentAction();
                if (action != null) {
                    return action.getStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getActionStatus()", e);
            }
        }
        return null;
    }

    /**
     * 获取状态
     */
    static ActionStatus getStatusOfAction(SlamAgent slamAgent, IMoveAction action) {
        if (action != null) {
            try {
                // No platform is needed. The status is read from the given action, and a null
                // action returns null without logging.
                return action.getStatus();
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getActionStatus()", e);
            }
        }
        return null;
    }

    /**
     * 获取当前电池电量
     */
    static int getBatteryPercentage(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Returns 0 on a null platform or an exception, so a failed read looks like an
                // empty battery to callers.
                return slamwarePlatform.getBatteryPercentage();
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getBatteryPercentage()", e);
            }
        }
        return 0;
    }

    /**
     * 获取电池是否在充电状态
     */
    static boolean isBatteryCharging(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // False on a null platform or an exception, the same as "not charging".
                return slamwarePlatform.getBatteryIsCharging();
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "isBatteryCharging()", e);
            }
        }
        return false;
    }

    /**
     * 是否在充电桩上
     */
    static boolean isDocked(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // The PowerStatus is used without a null check. A null status throws a
                // NullPointerException that the catch turns into false. Any docking status other
                // than OnDock also gives false.
                PowerStatus status = slamwarePlatform.getPowerStatus();
                if (status.getDockingStatus() == DockingStatus.OnDock) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "isDockingStatus()", e);
            }
        }
        return false;
    }

    /**
     * 移动到home点
     */
    static IMoveAction goHome(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        SlamLogUtils.i("goHome()");
        if (slamwarePlatform != null) {
            try {
                // Returns the platform's move action for tracking or cancelling, or null on a null
                // platform or an exception.
                return slamwarePlatform.goHome();
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "goHome()", e);
            }
        }
        return null;
    }

    /**
     * 移动到指定的坐标点
     *
     * @param location   需要移动的坐标点
     * @param moveOption 移动参数
     * @return IMoveAction 移动过程IMoveAction
     */
    static IMoveAction moveTo(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, Location location, MoveOption moveOption) {
        SlamLogUtils.i("moveTo()");
        if (slamwarePlatform != null) {
            try {
                // Unlike moveBy, the location and moveOption are forwarded without null checks.
                // The platform call alone decides how they are handled, and any exception it
                // throws ends in null.
                return slamwarePlatform.moveTo(location, moveOption);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "moveTo()", e);
            }
        }
        return null;
    }

    /**
     * 构建移动option
     *
     * @param isPreciseArrival true 精准到达目标点 false 大概到达目标点
     */
    static MoveOption buildMoveOption(boolean isPreciseArrival) {
        // Only the precise flag depends on the argument. The other four settings are fixed for
        // every call, so a caller needing a target heading or queued moves must build its own
        // MoveOption.
        MoveOption option = new MoveOption();
        option.setWithYaw(false);//有方向角的路点或目标点
        option.setPrecise(isPreciseArrival);//移动到精确点
        option.setReturnUnreachableDirectly(false);//移动目标不可到达时直接返回
        option.setAppending(false);//是否追加移动至队列
        option.setMilestone(true);//是否设置为里程碑
        return option;
    }

    /**
     * 设置移动
     *
     * @param direction {@link MoveDirection}
     */
    static IMoveAction moveBy(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, MoveDirection direction) {
        SlamLogUtils.i("moveBy()");
        // A null direction returns null without a platform call. The returned action represents
        // the step started in that direction.
        if (slamwarePlatform != null && direction != null) {
            try {
                return slamwarePlatform.moveBy(direction);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "moveBy()", e);
            }
        }
        return null;
    }

    /**
     * @param angle 方向
     */
    static IMoveAction moveByAngle(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, float angle, MoveOption option) {
        SlamLogUtils.i("moveBy() angle=" + angle);
        // The angle is not range-checked and goes to the platform as given. The log tag matches
        // the one used by moveBy, so failures of the two overloads share one label in the log.
        if (slamwarePlatform != null && option != null) {
            try {
                return slamwarePlatform.moveBy(angle, option);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "moveBy()", e);
            }
        }
        return null;
    }

    /**
     * 设置旋转速度
     *
     * @param rotateSpeed
     */
    static boolean setRotateSpeed(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, String rotateSpeed) {
        // Writes a separate parameter key from setMaxSpeed and, unlike it, logs nothing before the
        // checks. Null or empty strings are rejected, and true means the write did not throw.
        if (slamwarePlatform != null && !TextUtils.isEmpty(rotateSpeed)) {
            try {
                slamwarePlatform.setSystemParameter("base.max_angular_speed", rotateSpeed);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "setRotateSpeed()", e);
            }
        }
        return false;
    }

    /**
     * get rotate speed
     */
    static String getRotateSpeed(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Reads the same key that setRotateSpeed writes, or returns "" on a null platform
                // or an exception.
                return slamwarePlatform.getSystemParameter("base.max_angular_speed");
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getRotateSpeed()", e);
            }
        }
        return "";
    }

    /**
     * 转身
     *
     * @param angle     这里的角度单位是度
     * @param direction 转身的方向
     */
    static IMoveAction rotateByAngle(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, int angle, MoveDirection direction) {
        if (slamwarePlatform != null && direction != null) {
            try {
                // Only TURN_LEFT keeps the angle's sign. Every other direction negates it, not
                // only a right turn. For example, 90 with TURN_LEFT gives about 1.5708 in the
                // first Rotation component, and 90 with any other direction gives about -1.5708. A
                // negative input angle reverses the turn in both branches, and the other two
                // components are always 0.
                if (direction == MoveDirection.TURN_LEFT) {
                    // 把角度转换成弧度
                    return slamwarePlatform.rotate(new Rotation((float) Math.toRadians(angle), 0, 0));
                } else {
                    // 把角度转换成弧度
                    return slamwarePlatform.rotate(new Rotation((float) Math.toRadians(-angle), 0, 0));
                }
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "rotate()", e);
            }
        }
        return null;
    }

    /**
     * 调整当前朝向
     *
     * @param rotation Rotation
     */
    static IMoveAction rotateTo(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, Rotation rotation) {
        if (slamwarePlatform != null && rotation != null) {
            try {
                // A null rotation returns null without a platform call. Otherwise the platform's
                // action for the new heading is returned.
                return slamwarePlatform.rotateTo(rotation);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "rotateTo()", e);
            }
        }
        return null;
    }

    /**
     * 取消移动
     */
    static void cancelMove(SlamAgent slamAgent, IMoveAction action) {
        SlamLogUtils.i("cancelMove()");
        if (action != null) {
            try {
                // The action's name, status and reason are read for the log only after cancel()
                // returns. Since these reads sit in the same try, an exception from any of them is
                // also reported under the tag "cancelMove()". The method returns nothing, so
                // callers learn of a failure only through callbackException.
                action.cancel();
                SlamLogUtils.i("cancelMove() actionName=" + action.getActionName() + ",actionStatus=" + action.getStatus()
                        + ",reason=" + action.getReason());
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "cancelMove()", e);
            }
        }
    }

    /**
     * 发布深度帧图
     *
     * @param sensorId     sensor id
     * @param depthCamFram depthCam frame
     */
    static void publishDepthCamFrame(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, int sensorId, DepthCameraFrame depthCamFram) {
        if (slamwarePlatform != null && depthCamFram != null) {
            try {
                // The sensorId is not validated, and a null frame is skipped silently without any
                // log. Failures surface only through logException, since nothing is returned.
                slamwarePlatform.publishDepthCamFrame(sensorId, depthCamFram);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "publishDepthCamFrame()", e);
            }
        }
    }

    /**
     * add line
     *
     * @param usage the usage of this line segment
     * @param line  the line
     */
    static boolean addLine(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, ArtifactUsage usage, Line line) {
        if (slamwarePlatform != null && usage != null && line != null) {
            try {
                // Null usage or line returns false without a platform call. Otherwise the
                // platform's own boolean is passed on.
                return slamwarePlatform.addLine(usage, line);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "addLine()", e);
            }
        }
        return false;
    }

    /**
     * add lines
     *
     * @param usage the usage of these line segments
     * @param lines the lines, must not be empty
     */
    static boolean addLines(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, ArtifactUsage usage, List<Line> lines) {
        // An empty list is rejected just like null, so the platform is never asked to add zero
        // lines.
        if (slamwarePlatform != null && usage != null && lines != null && !lines.isEmpty()) {
            try {
                return slamwarePlatform.addLines(usage, lines);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "addLines()", e);
            }
        }
        return false;
    }

    /**
     * get lines
     *
     * @param usage the usage of the line segments
     */
    static List<Line> getLines(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, ArtifactUsage usage) {
        if (slamwarePlatform != null && usage != null) {
            try {
                // Null on a null platform, a null usage or an exception. An empty result from the
                // platform passes through unchanged.
                return slamwarePlatform.getLines(usage);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getLines()", e);
            }
        }
        return null;
    }

    /**
     * clear all of lines by the usage
     *
     * @param usage the usage of the line segments
     */
    static boolean clearLines(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, ArtifactUsage usage) {
        if (slamwarePlatform != null && usage != null) {
            try {
                // Removes the lines of the given usage only. The platform's boolean is returned,
                // or false when the guard or the call fails.
                return slamwarePlatform.clearLines(usage);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "clearLines()", e);
            }
        }
        return false;
    }

    /**
     * remove a line
     *
     * @param usage  the usage of the line segment
     * @param lineId the line segment's id
     */
    static boolean removeLineById(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, ArtifactUsage usage, int lineId) {
        if (slamwarePlatform != null && usage != null) {
            try {
                // The lineId is not checked here; whether an unknown id gives false is decided by
                // the platform.
                return slamwarePlatform.removeLineById(usage, lineId);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "removeLineById()", e);
            }
        }
        return false;
    }

    /**
     * 设置传感器屏蔽
     *
     * @param sensorMaskCtrlData
     */
    static boolean setSensorMask(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, List<SensorMaskCtrlData> sensorMaskCtrlData) {
        // Null or empty mask lists are rejected with false before any platform call.
        if (slamwarePlatform != null && sensorMaskCtrlData != null && !sensorMaskCtrlData.isEmpty()) {
            try {
                return slamwarePlatform.setSensorMask(sensorMaskCtrlData);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "setSensorMask()", e);
            }
        }
        return false;
    }

    /**
     * 获取设备当前被禁用的传感器屏蔽数据
     */
    static List<DisabledSensorMaskData> getDisabledSensorMasks(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        // Starts with an empty list, so a null platform or an exception yields an empty list
        // rather than null. If the platform itself returns null, that null replaces the empty list
        // and is returned.
        List<DisabledSensorMaskData> list = new ArrayList<>();
        if (slamwarePlatform != null) {
            try {
                list = slamwarePlatform.getDisabledSensorsMaskData();
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getDisabledSensorsMaskData()", e);
            }
        }
        return list;
    }

    /**
     * 获取传感器数据
     */
    static List<ImpactSensorInfo> getSensors(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        // Same fallback as getDisabledSensorMasks: empty list on a null platform or an exception,
        // but a null from the platform is returned as null.
        List<ImpactSensorInfo> list = new ArrayList<>();
        if (slamwarePlatform != null) {
            try {
                list = slamwarePlatform.getSensors();
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getSensors()", e);
            }
        }
        return list;
    }

    /**
     * 获取所有传感器的值
     */
    static HashMap<Integer, ImpactSensorValue> getSensorValues(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // Returns the platform's map from sensor id to value, or null on a null platform
                // or an exception.
                return slamwarePlatform.getSensorValues();
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getSensorValues()", e);
            }
        }
        return null;
    }

    /**
     * 通过传感器类型获取传感器id
     */
    static List<Integer> getSensorIdsByType(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, SensorType sensorType) {
        if (slamwarePlatform != null && sensorType != null) {
            try {
                // Walks all reported sensors in order and keeps the ids whose kind equals
                // sensorType, skipping null entries. For example, sensors [(1, A), null, (2, B),
                // (3, A)] with type A give [1, 3]. A null or empty sensor list returns null, while
                // a non-empty list with no match returns an empty list. Failures are logged under
                // the tag "getSensorValues()".
                List<ImpactSensorInfo> lists = slamwarePlatform.getSensors();
                if (lists != null && !lists.isEmpty()) {
                    List<Integer> list = new ArrayList<>();
                    for (ImpactSensorInfo sensorInfo : lists) {
                        if (sensorInfo != null && sensorInfo.getKind() == sensorType) {
                            list.add(sensorInfo.getSensorId());
                        }
                    }
                    return list;
                }
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getSensorValues()", e);
            }
        }
        return null;
    }

    /**
     * 通过传感器id获取传感器的值,传入null或空列表时返回null
     */
    static List<ImpactSensorValue> getSensorValuesByIds(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, List<Integer> ids) {
        // A null or empty id list returns null before any platform call, matching the method's own
        // comment.
        if (slamwarePlatform != null && ids != null && !ids.isEmpty()) {
            try {
                return slamwarePlatform.getSensorValues(ids);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getSensorValues()", e);
            }
        }
        return null;
    }

    /**
     * 获取传感器的值
     */
    static ImpactSensorValue getSensorValue(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, int id) {
        if (slamwarePlatform != null) {
            try {
                // Any int id is forwarded unchecked. Null comes back on a null platform or an
                // exception.
                return slamwarePlatform.getSensorValue(id);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getSensorValue()", e);
            }
        }
        return null;
    }

    /**
     * 创建系统事件提供者
     *
     * @param timeoutInMillis 时间（毫秒）
     * @return SystemEventProvider
     */
    static ISystemEventProvider createSystemEventProvider(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, int timeoutInMillis) {
        if (slamwarePlatform != null) {
            try {
                // The timeout in milliseconds goes to the platform unchecked. Null means the
                // provider could not be created.
                return slamwarePlatform.createSystemEventProvider(timeoutInMillis);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "createSystemEventProvider()", e);
            }
        }
        return null;
    }

    /**
     * 创建并初始化客户日志接收器
     */
    static ICustomerLogReceiver createCustomerLogReceiver(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform) {
        if (slamwarePlatform != null) {
            try {
                // The receiver is created and then initialised with a default init argument before
                // it is returned, so callers always receive an initialised receiver or null. If
                // creation returns null, init throws a NullPointerException that the catch turns
                // into null. If init throws, the created receiver is not returned.
                ICustomerLogReceiver customerLogReceiver = slamwarePlatform.createCustomerLogReceiver();
                CustomerLogReceiverInitArg customerArg = new CustomerLogReceiverInitArg();
                customerLogReceiver.init(customerArg);
                return customerLogReceiver;
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "getCustomerLogReceiver()", e);
            }
        }
        return null;
    }

    /**
     * 重启模块
     */
    static boolean restartModule(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, RestartMode mode) {
        if (slamwarePlatform != null && mode != null) {
            try {
                // A null mode returns false. True only means restartModule did not throw.
                slamwarePlatform.restartModule(mode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "restartModule()", e);
            }
        }
        return false;
    }

    /**
     * 发送并接收用户自定义 CBUS 消息
     *
     * @param message 发送的数据
     */
    static SendAndRecvUserDefinedCBusMsgResult sendUserDefinedCBusMessage(SlamAgent slamAgent, AbstractSlamwarePlatform slamwarePlatform, byte[] message) {
        // Only a null message is rejected; an empty byte array is still sent to the platform.
        if (slamwarePlatform != null && message != null) {
            try {
                // Returns the platform's combined send-and-receive result, or null on a guard
                // failure or an exception.
                return slamwarePlatform.sendAndRecvUserDefinedCBUSMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                SlamPlatformCalls.logException(slamAgent, "SendAndRecvUserDefinedCBusMsgResult()", e);
            }
        }
        return null;
    }

    private static void logException(SlamAgent slamAgent, String where, Exception e) {
        // Throwable.getMessage may be null, in which case the line shows "error=null". The tag
        // names the call site, and the stack trace has already been printed by the caller before
        // this runs.
        SlamLogUtils.i("slam method=" + where + ",error=" + e.getMessage());
        // With a null agent, the exception is still logged but no callback is made. Helpers can
        // therefore be used without an agent.
        if (slamAgent != null) {
            slamAgent.callbackException(e);
        }
    }

}
