/*
 * Declares, with no behaviour of its own, the robot calls the project relies on: identity and
 * versions, network and system parameters, health, pose and maps, motion actions handed back as
 * IMoveAction, virtual lines, sensors and their masks, event and log readers, module restart, raw
 * bus messages and disconnect. Every method is abstract, so each answer comes from a subclass such
 * as SimulatedRobot.
 */
package com.dorrinia.slamware;

import android.graphics.RectF;

import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.action.MoveDirection;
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
import com.dorrinia.slamware.robot.MapKind;
import com.dorrinia.slamware.robot.MapType;
import com.dorrinia.slamware.robot.MoveOption;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.PowerStatus;
import com.dorrinia.slamware.robot.RecoverLocalizationOptions;
import com.dorrinia.slamware.robot.RestartMode;
import com.dorrinia.slamware.robot.Rotation;
import com.dorrinia.slamware.robot.SendAndRecvUserDefinedCBusMsgResult;
import com.dorrinia.slamware.robot.SensorMaskCtrlData;
import com.dorrinia.slamware.system.ISystemEventProvider;

import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the robot vendor's SDK class of this name: the calls this project makes on a
 * connected robot. DeviceManager hands out the simulated robot that implements them.
 */
public abstract class AbstractSlamwarePlatform {
    public abstract int getManufacturerId();

    public abstract String getManuFacturerName();

    public abstract String getDeviceId();

    public abstract String getSlamwareVersion();

    public abstract String getSDKVersion();

    public abstract HashMap<String, String> getNetworkStatus();

    public abstract boolean configureNetwork(int mode, HashMap<String, String> options);

    public abstract boolean setSystemParameter(String key, String value);

    public abstract String getSystemParameter(String key);

    public abstract HealthInfo getRobotHealth();

    public abstract void clearRobotHealth(int errorCode);

    public abstract void setPose(Pose pose);

    public abstract Pose getPose();

    public abstract boolean setHomePose(Pose pose);

    public abstract Pose getHomePose();

    public abstract LaserScan getLaserScan();

    public abstract int getLocalizationQuality();

    public abstract RectF getKnownArea(MapType type, MapKind kind);

    public abstract Map getMap(MapType type, RectF area);

    public abstract Map getMap(MapType type, MapKind kind, RectF area);

    public abstract void setMap(Map map);

    public abstract IMoveAction recoverLocalization(RectF area, RecoverLocalizationOptions options);

    public abstract void clearMap();

    public abstract CompositeMap getCompositeMap();

    public abstract void setCompositeMap(CompositeMap map, Pose pose);

    public abstract boolean getMapUpdate();

    public abstract void setMapUpdate(boolean update);

    public abstract boolean getMapLocalization();

    public abstract void setMapLocalization(boolean localization);

    public abstract PowerStatus getPowerStatus();

    public abstract int getBatteryPercentage();

    public abstract boolean getBatteryIsCharging();

    public abstract IMoveAction getCurrentAction();

    public abstract IMoveAction goHome();

    public abstract IMoveAction moveTo(Location location, MoveOption option);

    public abstract IMoveAction moveBy(MoveDirection direction);

    public abstract IMoveAction moveBy(float angle, MoveOption option);

    public abstract IMoveAction rotate(Rotation rotation);

    public abstract IMoveAction rotateTo(Rotation rotation);

    public abstract boolean addLine(ArtifactUsage usage, Line line);

    public abstract boolean addLines(ArtifactUsage usage, List<Line> lines);

    public abstract List<Line> getLines(ArtifactUsage usage);

    public abstract boolean clearLines(ArtifactUsage usage);

    public abstract boolean removeLineById(ArtifactUsage usage, int lineId);

    public abstract boolean setSensorMask(List<SensorMaskCtrlData> masks);

    public abstract List<DisabledSensorMaskData> getDisabledSensorsMaskData();

    public abstract List<ImpactSensorInfo> getSensors();

    public abstract HashMap<Integer, ImpactSensorValue> getSensorValues();

    public abstract List<ImpactSensorValue> getSensorValues(List<Integer> sensorIds);

    public abstract ImpactSensorValue getSensorValue(int sensorId);

    public abstract void publishDepthCamFrame(int sensorId, DepthCameraFrame frame);

    public abstract ISystemEventProvider createSystemEventProvider(int timeoutInMillis);

    public abstract ICustomerLogReceiver createCustomerLogReceiver();

    public abstract boolean restartModule(RestartMode mode);

    public abstract SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBUSMessage(byte[] message);

    public abstract void disconnect();
}
