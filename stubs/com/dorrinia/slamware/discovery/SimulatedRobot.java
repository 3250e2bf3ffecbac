package com.dorrinia.slamware.discovery;

import android.graphics.RectF;

import com.dorrinia.slamware.AbstractSlamwarePlatform;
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
 * Stand-in for a robot base and its vendor's SDK: a simulated robot that DeviceManager hands out
 * for a loopback address. Its manufacturer id and name are neutral, so the project's chassis check
 * refuses it.
 */
public class SimulatedRobot extends AbstractSlamwarePlatform {
    private final String address;
    private final HashMap<String, String> network = new HashMap<>();
    private final HashMap<String, String> parameters = new HashMap<>();
    private Pose pose = new Pose();
    private Pose homePose = new Pose();

    SimulatedRobot(String address) {
        this.address = address;
        network.put("mode", "ap");
        network.put("ssid", "robot-" + address.hashCode());
        network.put("ip", address.substring(0, address.lastIndexOf(':')));
        parameters.put("base.max_moving_speed", "0.5");
        parameters.put("base.max_angular_speed", "1.0");
    }

    @Override
    public int getManufacturerId() {
        return 0;
    }

    @Override
    public String getManuFacturerName() {
        return "simulator";
    }

    @Override
    public String getDeviceId() {
        return "SIM-" + Integer.toHexString(address.hashCode()).toUpperCase();
    }

    @Override
    public String getSlamwareVersion() {
        return "1.0.0-sim";
    }

    @Override
    public String getSDKVersion() {
        return "1.0.0-sim";
    }

    @Override
    public synchronized HashMap<String, String> getNetworkStatus() {
        return new HashMap<>(network);
    }

    /**
     * Mode 1 joins the network named by "ssid" (a password is required), mode 0 opens the robot's
     * own access point again.
     */
    @Override
    public synchronized boolean configureNetwork(int mode, HashMap<String, String> options) {
        if (mode == 1) {
            String ssid = options.get("ssid");
            if (ssid == null || ssid.isEmpty() || options.get("password") == null) {
                return false;
            }
            network.put("mode", "station");
            network.put("ssid", ssid);
            return true;
        }
        if (mode == 0) {
            network.put("mode", "ap");
            network.put("ssid", "robot-" + address.hashCode());
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean setSystemParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    @Override
    public synchronized String getSystemParameter(String key) {
        return parameters.get(key);
    }

    @Override
    public HealthInfo getRobotHealth() {
        return null;
    }

    @Override
    public void clearRobotHealth(int errorCode) {
    }

    @Override
    public synchronized void setPose(Pose pose) {
        this.pose = new Pose(pose);
    }

    @Override
    public synchronized Pose getPose() {
        return new Pose(pose);
    }

    @Override
    public synchronized boolean setHomePose(Pose pose) {
        this.homePose = new Pose(pose);
        return true;
    }

    @Override
    public synchronized Pose getHomePose() {
        return new Pose(homePose);
    }

    @Override
    public LaserScan getLaserScan() {
        return null;
    }

    @Override
    public int getLocalizationQuality() {
        return 0;
    }

    @Override
    public RectF getKnownArea(MapType type, MapKind kind) {
        return null;
    }

    @Override
    public Map getMap(MapType type, RectF area) {
        return null;
    }

    @Override
    public Map getMap(MapType type, MapKind kind, RectF area) {
        return null;
    }

    @Override
    public void setMap(Map map) {
    }

    @Override
    public IMoveAction recoverLocalization(RectF area, RecoverLocalizationOptions options) {
        return null;
    }

    @Override
    public void clearMap() {
    }

    @Override
    public CompositeMap getCompositeMap() {
        return null;
    }

    @Override
    public void setCompositeMap(CompositeMap map, Pose pose) {
    }

    @Override
    public boolean getMapUpdate() {
        return false;
    }

    @Override
    public void setMapUpdate(boolean update) {
    }

    @Override
    public boolean getMapLocalization() {
        return false;
    }

    @Override
    public void setMapLocalization(boolean localization) {
    }

    @Override
    public PowerStatus getPowerStatus() {
        return null;
    }

    @Override
    public int getBatteryPercentage() {
        return 0;
    }

    @Override
    public boolean getBatteryIsCharging() {
        return false;
    }

    @Override
    public IMoveAction getCurrentAction() {
        return null;
    }

    @Override
    public IMoveAction goHome() {
        return null;
    }

    @Override
    public IMoveAction moveTo(Location location, MoveOption option) {
        return null;
    }

    @Override
    public IMoveAction moveBy(MoveDirection direction) {
        return null;
    }

    @Override
    public IMoveAction moveBy(float angle, MoveOption option) {
        return null;
    }

    @Override
    public IMoveAction rotate(Rotation rotation) {
        return null;
    }

    @Override
    public IMoveAction rotateTo(Rotation rotation) {
        return null;
    }

    @Override
    public boolean addLine(ArtifactUsage usage, Line line) {
        return false;
    }

    @Override
    public boolean addLines(ArtifactUsage usage, List<Line> lines) {
        return false;
    }

    @Override
    public List<Line> getLines(ArtifactUsage usage) {
        return null;
    }

    @Override
    public boolean clearLines(ArtifactUsage usage) {
        return false;
    }

    @Override
    public boolean removeLineById(ArtifactUsage usage, int lineId) {
        return false;
    }

    @Override
    public boolean setSensorMask(List<SensorMaskCtrlData> masks) {
        return false;
    }

    @Override
    public List<DisabledSensorMaskData> getDisabledSensorsMaskData() {
        return null;
    }

    @Override
    public List<ImpactSensorInfo> getSensors() {
        return null;
    }

    @Override
    public HashMap<Integer, ImpactSensorValue> getSensorValues() {
        return null;
    }

    @Override
    public List<ImpactSensorValue> getSensorValues(List<Integer> sensorIds) {
        return null;
    }

    @Override
    public ImpactSensorValue getSensorValue(int sensorId) {
        return null;
    }

    @Override
    public void publishDepthCamFrame(int sensorId, DepthCameraFrame frame) {
    }

    @Override
    public ISystemEventProvider createSystemEventProvider(int timeoutInMillis) {
        return null;
    }

    @Override
    public ICustomerLogReceiver createCustomerLogReceiver() {
        return null;
    }

    @Override
    public boolean restartModule(RestartMode mode) {
        return true;
    }

    /**
     * The control board on the robot's bus answers these; ControlBoard holds its state.
     */
    @Override
    public SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBUSMessage(byte[] message) {
        return new SendAndRecvUserDefinedCBusMsgResult(controlBoard.answer(message));
    }

    /**
     * What the robot is doing now, as the control board reports it: 0 still, 1 forward,
     * 2 backward, 3 turning.
     */
    int currentMotion() {
        return 0;
    }

    private final ControlBoard controlBoard = new ControlBoard(this);

    @Override
    public void disconnect() {
    }
}
