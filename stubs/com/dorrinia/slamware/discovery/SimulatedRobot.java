package com.dorrinia.slamware.discovery;

import android.graphics.RectF;

import com.dorrinia.slamware.AbstractSlamwarePlatform;
import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.action.MoveDirection;
import com.dorrinia.slamware.geometry.Line;
import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.geometry.Size;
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
import com.dorrinia.slamware.robot.MapLayer;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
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
    private Map map = emptyMap();
    private boolean mapUpdate;
    private boolean mapLocalization = true;
    private final EnumMap<ArtifactUsage, ArrayList<Line>> lines = new EnumMap<>(ArtifactUsage.class);
    private int lastLineId;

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

    /**
     * High on a held map, 0 on an empty one (no cell free or occupied).
     */
    @Override
    public synchronized int getLocalizationQuality() {
        for (byte cell : map.getData()) {
            if (cell != 0) {
                return 90;
            }
        }
        return 0;
    }

    @Override
    public synchronized RectF getKnownArea(MapType type, MapKind kind) {
        return new RectF(map.getMapArea());
    }

    @Override
    public Map getMap(MapType type, RectF area) {
        return getMap(type, MapKind.EXPLORE_MAP, area);
    }

    /**
     * The cells of the held map inside the area (either way up), widened to whole cells; cells
     * outside the held map read unknown.
     */
    @Override
    public synchronized Map getMap(MapType type, MapKind kind, RectF area) {
        RectF held = map.getMapArea();
        float resolution = map.getResolution().getX();
        int width = map.getDimension().getWidth();
        int height = map.getDimension().getHeight();
        int left = (int) Math.floor((Math.min(area.left, area.right) - held.left) / resolution + 1e-3);
        int top = (int) Math.floor((Math.min(area.top, area.bottom) - held.top) / resolution + 1e-3);
        int right = (int) Math.ceil((Math.max(area.left, area.right) - held.left) / resolution - 1e-3);
        int bottom = (int) Math.ceil((Math.max(area.top, area.bottom) - held.top) / resolution - 1e-3);
        byte[] data = new byte[(right - left) * (bottom - top)];
        for (int row = Math.max(top, 0); row < Math.min(bottom, height); row++) {
            for (int column = Math.max(left, 0); column < Math.min(right, width); column++) {
                data[(row - top) * (right - left) + column - left] = map.getData()[row * width + column];
            }
        }
        Map part = new Map(new RectF(held.left + left * resolution, held.top + top * resolution,
                held.left + right * resolution, held.top + bottom * resolution),
                new PointF(resolution, resolution), new Size(right - left, bottom - top), data);
        part.setUsage(map.getUsage());
        return part;
    }

    @Override
    public synchronized void setMap(Map map) {
        this.map = new Map(new RectF(map.getMapArea()), new PointF(map.getResolution().getX(), map.getResolution().getY()),
                new Size(map.getDimension().getWidth(), map.getDimension().getHeight()), map.getData().clone());
        this.map.setUsage(map.getUsage());
    }

    /**
     * 20 m square at 0.05 m, centred on 0,0, all unknown.
     */
    private static Map emptyMap() {
        Map map = new Map(new RectF(-10, -10, 10, 10), new PointF(0.05f, 0.05f), new Size(400, 400), new byte[400 * 400]);
        map.setUsage("explore_map");
        return map;
    }

    @Override
    public IMoveAction recoverLocalization(RectF area, RecoverLocalizationOptions options) {
        return null;
    }

    @Override
    public synchronized void clearMap() {
        map = emptyMap();
    }

    /**
     * One layer: the held map.
     */
    @Override
    public synchronized CompositeMap getCompositeMap() {
        CompositeMap compositeMap = new CompositeMap();
        compositeMap.getMaps().add(getMap(MapType.BITMAP_8BIT, map.getMapArea()));
        return compositeMap;
    }

    /**
     * Holds the first grid layer and sets the pose; other layers are the caller's own.
     */
    @Override
    public synchronized void setCompositeMap(CompositeMap map, Pose pose) {
        for (MapLayer layer : map.getMaps()) {
            if (layer instanceof Map) {
                setMap((Map) layer);
                break;
            }
        }
        setPose(pose);
    }

    @Override
    public synchronized boolean getMapUpdate() {
        return mapUpdate;
    }

    @Override
    public synchronized void setMapUpdate(boolean update) {
        mapUpdate = update;
    }

    @Override
    public synchronized boolean getMapLocalization() {
        return mapLocalization;
    }

    @Override
    public synchronized void setMapLocalization(boolean localization) {
        mapLocalization = localization;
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

    /**
     * Each line is kept under a new id.
     */
    @Override
    public synchronized boolean addLine(ArtifactUsage usage, Line line) {
        return addLines(usage, Collections.singletonList(line));
    }

    @Override
    public synchronized boolean addLines(ArtifactUsage usage, List<Line> lines) {
        if (!this.lines.containsKey(usage)) {
            this.lines.put(usage, new ArrayList<Line>());
        }
        for (Line line : lines) {
            this.lines.get(usage).add(new Line(++lastLineId, line.getStartPoint(), line.getEndPoint()));
        }
        return true;
    }

    @Override
    public synchronized List<Line> getLines(ArtifactUsage usage) {
        return lines.containsKey(usage) ? new ArrayList<>(lines.get(usage)) : new ArrayList<Line>();
    }

    @Override
    public synchronized boolean clearLines(ArtifactUsage usage) {
        lines.remove(usage);
        return true;
    }

    /**
     * False when no line of that usage has the id.
     */
    @Override
    public synchronized boolean removeLineById(ArtifactUsage usage, int lineId) {
        for (Line line : getLines(usage)) {
            if (line.getSegmentId() == lineId) {
                return lines.get(usage).remove(line);
            }
        }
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
