/*
 * Runs simulated time on demand: most queries call advance, which takes the nanoseconds since its
 * last call, updates the battery and runs the current Motion for that long. Action calls plan a
 * Motion from the present pose as turn and drive steps, check each straight leg against the held
 * map, and start makes it current, ending any running action with ERROR. In the map's byte grid a
 * negative cell is occupied and 0 unknown; laser and sensor readings are taken off it. Events and
 * log lines collect in lists each reader walks from its own position; bus messages go to
 * ControlBoard.
 */
package com.dorrinia.slamware.discovery;

import android.graphics.RectF;

import com.dorrinia.slamware.AbstractSlamwarePlatform;
import com.dorrinia.slamware.action.ActionStatus;
import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.action.MoveDirection;
import com.dorrinia.slamware.action.Path;
import com.dorrinia.slamware.geometry.Line;
import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.geometry.Size;
import com.dorrinia.slamware.log.customer.CustomerLogReceiverInitArg;
import com.dorrinia.slamware.log.customer.CustomerLogReceiverLastRecvStatus;
import com.dorrinia.slamware.log.customer.ICustomerLogReceiver;
import com.dorrinia.slamware.log.customer.ReadResult;
import com.dorrinia.slamware.log.customer.ResultCode;
import com.dorrinia.slamware.log.customer.ServerStatus;
import com.dorrinia.slamware.message.DepthCameraFrame;
import com.dorrinia.slamware.message.SeqNumHelp;
import com.dorrinia.slamware.robot.ArtifactUsage;
import com.dorrinia.slamware.robot.CompositeMap;
import com.dorrinia.slamware.robot.DisabledSensorMaskData;
import com.dorrinia.slamware.robot.DockingStatus;
import com.dorrinia.slamware.robot.HealthInfo;
import com.dorrinia.slamware.robot.ImpactSensorInfo;
import com.dorrinia.slamware.robot.ImpactSensorValue;
import com.dorrinia.slamware.robot.LaserPoint;
import com.dorrinia.slamware.robot.LaserScan;
import com.dorrinia.slamware.robot.Location;
import com.dorrinia.slamware.robot.Map;
import com.dorrinia.slamware.robot.MapKind;
import com.dorrinia.slamware.robot.MapLayer;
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
import com.dorrinia.slamware.system.SystemEvent;
import com.dorrinia.slamware.system.SystemEventType;
import com.dorrinia.slamware.utils.StdPair;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Stand-in for a robot base and its vendor's SDK: a simulated robot that DeviceManager hands out
 * for a loopback address. Its manufacturer id and name are neutral, so the project's chassis check
 * refuses it.
 */
public class SimulatedRobot extends AbstractSlamwarePlatform {
    /**
     * Action steps, numbered as currentMotion reports them.
     */
    private static final int FORWARD = 1;
    private static final int BACKWARD = 2;
    private static final int TURNING = 3;
    /**
     * Kinds of action: what a finished one leaves behind.
     */
    private static final int MOVE = 0;
    private static final int HOME = 1;
    private static final int RELOCATE = 2;
    private static final float STEP_SECONDS = 0.5f;
    private static final float CHARGE_PER_SECOND = 0.5f;
    private static final float DRAIN_PER_SECOND = 0.1f;
    private static final int OUTSIDE = 1000;
    private static final float RADIUS = 0.25f;
    private static final float SONAR_RANGE = 0.5f;
    private static final float LASER_RANGE = 8;
    private static final int EMERGENCY_STOP_CODE = 0x08010000;
    private static final String EMERGENCY_STOP = "emergency stop pressed";
    /**
     * The sensors by id, and where each looks: radians from the heading.
     */
    private static final SensorType[] SENSOR_KINDS = {SensorType.Bumper, SensorType.Bumper, SensorType.Cliff,
            SensorType.Cliff, SensorType.Sonar, SensorType.Sonar, SensorType.Sonar};
    private static final float[] SENSOR_ANGLES = {0.6f, -0.6f, 0.6f, -0.6f, 0.5f, 0, -0.5f};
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
    private Motion current;
    private long lastTick = System.nanoTime();
    private boolean docked;
    private boolean chargerPlugged;
    private float battery = 50;
    private final ArrayList<DisabledSensorMaskData> masks = new ArrayList<>();
    private boolean emergencyStop;
    private final ArrayList<HealthInfo.BaseError> errors = new ArrayList<>();
    private final ArrayList<SystemEvent> events = new ArrayList<>();
    private final ArrayList<String> logs = new ArrayList<>();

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

    /**
     * The emergency stop, while pressed, shows as an error of the system-stop component; other
     * errors are held until cleared.
     */
    @Override
    public synchronized HealthInfo getRobotHealth() {
        ArrayList<HealthInfo.BaseError> list = new ArrayList<>(errors);
        if (emergencyStop) {
            list.add(new HealthInfo.BaseError(0x801, EMERGENCY_STOP_CODE, 2));
        }
        return new HealthInfo(emergencyStop, list);
    }

    @Override
    public synchronized void clearRobotHealth(int errorCode) {
        for (HealthInfo.BaseError error : new ArrayList<>(errors)) {
            if (error.getErrorCode() == errorCode) {
                errors.remove(error);
            }
        }
    }

    /**
     * A person presses the emergency stop, or releases it. Pressed, it stops the robot and
     * refuses moves.
     */
    public synchronized void setEmergencyStop(boolean pressed) {
        emergencyStop = pressed;
        if (pressed) {
            stop(EMERGENCY_STOP);
        }
        log("emergency stop " + (pressed ? "pressed" : "released"));
    }

    /**
     * A fault on the robot, held as a health error until cleared.
     */
    public synchronized void raiseHealthError(int componentType, int errorCode, int level) {
        errors.add(new HealthInfo.BaseError(componentType, errorCode, level));
        log("health error " + Integer.toHexString(errorCode));
    }

    @Override
    public synchronized void setPose(Pose pose) {
        advance();
        this.pose = new Pose(pose);
        record(SystemEventType.SET_POSE_DONE);
    }

    @Override
    public synchronized Pose getPose() {
        advance();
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

    /**
     * A ray every degree around the heading, stopped by the first occupied cell; none hit is
     * invalid.
     */
    @Override
    public synchronized LaserScan getLaserScan() {
        advance();
        Vector<LaserPoint> points = new Vector<>();
        for (int degree = -180; degree < 180; degree++) {
            float angle = (float) Math.toRadians(degree);
            float distance = ray(angle, LASER_RANGE);
            points.add(new LaserPoint(Math.max(distance, 0), angle, distance >= 0));
        }
        return new LaserScan(new Pose(pose), points);
    }

    /**
     * How far from the robot's centre a ray at this angle from the heading meets an occupied
     * cell, or -1 when it meets none within the range.
     */
    private float ray(float angle, float range) {
        double heading = pose.getYaw() + angle;
        float step = map.getResolution().getX() / 2;
        for (float distance = step; distance <= range; distance += step) {
            int cell = cell(pose.getX() + distance * (float) Math.cos(heading), pose.getY() + distance * (float) Math.sin(heading));
            if (cell == OUTSIDE) {
                return -1;
            }
            if (cell < 0) {
                return distance;
            }
        }
        return -1;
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
        record(SystemEventType.SET_MAP_DONE);
    }

    /**
     * 20 m square at 0.05 m, centred on 0,0, all unknown.
     */
    private static Map emptyMap() {
        Map map = new Map(new RectF(-10, -10, 10, 10), new PointF(0.05f, 0.05f), new Size(400, 400), new byte[400 * 400]);
        map.setUsage("explore_map");
        return map;
    }

    /**
     * Finishes on a held map with the pose inside the area (either way up), after a full turn
     * when rotating is allowed; else ends in ERROR.
     */
    @Override
    public synchronized IMoveAction recoverLocalization(RectF area, RecoverLocalizationOptions options) {
        Motion motion = plan("RecoverLocalizationAction", RELOCATE, 1);
        if (getLocalizationQuality() == 0) {
            motion.reason = "no map to localize in";
        } else if (pose.getX() < Math.min(area.left, area.right) || pose.getX() > Math.max(area.left, area.right)
                || pose.getY() < Math.min(area.top, area.bottom) || pose.getY() > Math.max(area.top, area.bottom)) {
            motion.reason = "robot outside the search area";
        } else if (options.getRecoverMovementType() == RecoverLocalizationMovement.RotateOnly) {
            motion.turn((float) (2 * Math.PI));
        }
        return start(motion);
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
        record(update ? SystemEventType.MAP_UPDATE_ENABLE : SystemEventType.MAP_UPDATE_DISABLE);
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
    public synchronized PowerStatus getPowerStatus() {
        advance();
        return new PowerStatus(SleepMode.AWAKE, docked ? DockingStatus.OnDock : DockingStatus.NotOnDock);
    }

    @Override
    public synchronized int getBatteryPercentage() {
        advance();
        return (int) battery;
    }

    @Override
    public synchronized boolean getBatteryIsCharging() {
        advance();
        return docked || chargerPlugged;
    }

    /**
     * A person puts the robot on its dock: it stands at the home pose, docked and charging.
     */
    public synchronized void putOnDock() {
        stop("moved by hand");
        pose = new Pose(homePose);
        docked = true;
    }

    /**
     * A person plugs the charger cable into the robot, or pulls it out: charging off the dock.
     */
    public synchronized void plugCharger(boolean plugged) {
        advance();
        chargerPlugged = plugged;
    }

    @Override
    public synchronized IMoveAction getCurrentAction() {
        advance();
        return current;
    }

    /**
     * Drives to a point half a metre in front of the home pose, turns to its heading and backs
     * onto the dock.
     */
    @Override
    public synchronized IMoveAction goHome() {
        Motion motion = plan("GoHomeAction", HOME, 1);
        if (!docked) {
            float yaw = homePose.getYaw();
            motion.drive(homePose.getX() + 0.5f * (float) Math.cos(yaw), homePose.getY() + 0.5f * (float) Math.sin(yaw), true);
            motion.turnTo(yaw);
            motion.drive(homePose.getX(), homePose.getY(), false);
        }
        return start(motion);
    }

    @Override
    public synchronized IMoveAction moveTo(Location location, MoveOption option) {
        Motion motion = plan("MoveToAction", MOVE, (float) option.getSpeedRatio());
        motion.drive(location.getX(), location.getY(), true);
        return start(motion);
    }

    /**
     * One step: half a second of driving or turning at full speed.
     */
    @Override
    public synchronized IMoveAction moveBy(MoveDirection direction) {
        Motion motion = plan("MoveByAction", MOVE, 1);
        if (direction == MoveDirection.TURN_LEFT || direction == MoveDirection.TURN_RIGHT) {
            motion.turn(angularSpeed() * STEP_SECONDS * (direction == MoveDirection.TURN_LEFT ? 1 : -1));
        } else {
            float step = speed() * STEP_SECONDS * (direction == MoveDirection.FORWARD ? 1 : -1);
            motion.drive(pose.getX() + step * (float) Math.cos(pose.getYaw()), pose.getY() + step * (float) Math.sin(pose.getYaw()),
                    direction == MoveDirection.FORWARD);
        }
        return start(motion);
    }

    /**
     * One step along the heading turned by the angle (radians).
     */
    @Override
    public synchronized IMoveAction moveBy(float angle, MoveOption option) {
        Motion motion = plan("MoveByAction", MOVE, (float) option.getSpeedRatio());
        float step = speed() * motion.speedRatio * STEP_SECONDS;
        double heading = pose.getYaw() + angle;
        motion.drive(pose.getX() + step * (float) Math.cos(heading), pose.getY() + step * (float) Math.sin(heading), true);
        return start(motion);
    }

    @Override
    public synchronized IMoveAction rotate(Rotation rotation) {
        Motion motion = plan("RotateAction", MOVE, 1);
        motion.turn(rotation.getYaw());
        return start(motion);
    }

    @Override
    public synchronized IMoveAction rotateTo(Rotation rotation) {
        Motion motion = plan("RotateToAction", MOVE, 1);
        motion.turnTo(rotation.getYaw());
        return start(motion);
    }

    private float speed() {
        return Float.parseFloat(parameters.get("base.max_moving_speed"));
    }

    private float angularSpeed() {
        return Float.parseFloat(parameters.get("base.max_angular_speed"));
    }

    private static float normalize(double angle) {
        return (float) Math.atan2(Math.sin(angle), Math.cos(angle));
    }

    /**
     * The held map's cell at a world point, or OUTSIDE.
     */
    private int cell(float x, float y) {
        RectF area = map.getMapArea();
        float resolution = map.getResolution().getX();
        int column = (int) Math.floor((x - area.left) / resolution);
        int row = (int) Math.floor((y - area.top) / resolution);
        if (column < 0 || row < 0 || column >= map.getDimension().getWidth() || row >= map.getDimension().getHeight()) {
            return OUTSIDE;
        }
        return map.getData()[row * map.getDimension().getWidth() + column];
    }

    /**
     * Why the straight way from one point to another can't be driven, or null.
     */
    private String blocked(float fromX, float fromY, float toX, float toY) {
        int samples = (int) Math.ceil(Math.hypot(toX - fromX, toY - fromY) / (map.getResolution().getX() / 2));
        for (int i = 1; i <= samples; i++) {
            int cell = cell(fromX + (toX - fromX) * i / samples, fromY + (toY - fromY) * i / samples);
            if (cell == OUTSIDE) {
                return "target outside the map";
            }
            if (cell < 0) {
                return "way blocked by an obstacle";
            }
        }
        return null;
    }

    /**
     * Brings the robot up to now: the running action goes on, the battery charges or drains.
     * Called with the robot locked.
     */
    private void advance() {
        long now = System.nanoTime();
        float seconds = (now - lastTick) / 1e9f;
        lastTick = now;
        if (docked || chargerPlugged) {
            battery = Math.min(100, battery + CHARGE_PER_SECOND * seconds);
        }
        if (current != null && current.status == ActionStatus.RUNNING) {
            if (!current.steps.isEmpty()) {
                battery = Math.max(0, battery - DRAIN_PER_SECOND * seconds);
            }
            current.run(seconds);
        }
    }

    /**
     * A new action planned from the pose as it is now.
     */
    private Motion plan(String name, int kind, float speedRatio) {
        advance();
        return new Motion(name, kind, speedRatio);
    }

    /**
     * The action replaces the running one; one planned with a reason ends in ERROR at once.
     */
    private IMoveAction start(Motion motion) {
        stop("cancelled");
        current = motion;
        log(motion.name + " started");
        if (emergencyStop) {
            motion.finish(ActionStatus.ERROR, EMERGENCY_STOP);
        } else if (!motion.reason.isEmpty()) {
            motion.finish(ActionStatus.ERROR, motion.reason);
        } else if (!motion.steps.isEmpty()) {
            docked = false;
        }
        return motion;
    }

    private void stop(String reason) {
        advance();
        if (current != null && current.status == ActionStatus.RUNNING) {
            current.finish(ActionStatus.ERROR, reason);
        }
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

    /**
     * Disabling a sensor keeps a mask for it, enabling drops it; false when an id is unknown.
     */
    @Override
    public synchronized boolean setSensorMask(List<SensorMaskCtrlData> masks) {
        boolean known = true;
        for (SensorMaskCtrlData mask : masks) {
            if (mask.getSensorId() < 0 || mask.getSensorId() >= SENSOR_KINDS.length) {
                known = false;
                continue;
            }
            this.masks.remove(maskOf(mask.getSensorId()));
            if (!mask.isEnabled()) {
                this.masks.add(new DisabledSensorMaskData(mask.getSensorId(), mask.isAlways()));
            }
        }
        return known;
    }

    private DisabledSensorMaskData maskOf(int sensorId) {
        for (DisabledSensorMaskData mask : masks) {
            if (mask.getSensorId() == sensorId) {
                return mask;
            }
        }
        return null;
    }

    @Override
    public synchronized List<DisabledSensorMaskData> getDisabledSensorsMaskData() {
        return new ArrayList<>(masks);
    }

    @Override
    public List<ImpactSensorInfo> getSensors() {
        List<ImpactSensorInfo> sensors = new ArrayList<>();
        for (int id = 0; id < SENSOR_KINDS.length; id++) {
            sensors.add(new ImpactSensorInfo(id, SENSOR_KINDS[id]));
        }
        return sensors;
    }

    @Override
    public synchronized HashMap<Integer, ImpactSensorValue> getSensorValues() {
        HashMap<Integer, ImpactSensorValue> values = new HashMap<>();
        for (int id = 0; id < SENSOR_KINDS.length; id++) {
            values.put(id, getSensorValue(id));
        }
        return values;
    }

    @Override
    public synchronized List<ImpactSensorValue> getSensorValues(List<Integer> sensorIds) {
        List<ImpactSensorValue> values = new ArrayList<>();
        for (int id : sensorIds) {
            values.add(getSensorValue(id));
        }
        return values;
    }

    /**
     * Bumpers and cliff sensors read 1, or 0 when hit: a bumper touching an occupied cell, a cliff
     * sensor over a point off the held map. Sonars read the distance to an occupied cell within
     * their range, else 0. A masked sensor reads as not hit; an unknown id reads null.
     */
    @Override
    public synchronized ImpactSensorValue getSensorValue(int sensorId) {
        if (sensorId < 0 || sensorId >= SENSOR_KINDS.length) {
            return null;
        }
        advance();
        boolean masked = maskOf(sensorId) != null;
        float angle = SENSOR_ANGLES[sensorId];
        if (SENSOR_KINDS[sensorId] == SensorType.Sonar) {
            return new ImpactSensorValue(masked ? 0 : Math.max(ray(angle, SONAR_RANGE), 0));
        }
        double heading = pose.getYaw() + angle;
        boolean hit = SENSOR_KINDS[sensorId] == SensorType.Bumper ? ray(angle, RADIUS + 0.02f) >= 0
                : cell(pose.getX() + RADIUS * (float) Math.cos(heading), pose.getY() + RADIUS * (float) Math.sin(heading)) == OUTSIDE;
        return new ImpactSensorValue(hit && !masked ? 0 : 1);
    }

    /**
     * How many sensors of a kind the robot has.
     */
    static int countOf(SensorType kind) {
        int count = 0;
        for (SensorType each : SENSOR_KINDS) {
            count += each == kind ? 1 : 0;
        }
        return count;
    }

    /**
     * What the sensors of a kind detect, in id order, as the control board reports it: 1 while a
     * bumper or cliff sensor reads hit (0) or a sonar reads an obstacle in range (above 0), else 0.
     */
    synchronized byte[] detections(SensorType kind) {
        byte[] detected = new byte[countOf(kind)];
        int index = 0;
        for (int id = 0; id < SENSOR_KINDS.length; id++) {
            if (SENSOR_KINDS[id] == kind) {
                float value = getSensorValue(id).getValue();
                detected[index++] = (byte) ((kind == SensorType.Sonar ? value > 0 : value == 0) ? 1 : 0);
            }
        }
        return detected;
    }

    @Override
    public synchronized void publishDepthCamFrame(int sensorId, DepthCameraFrame frame) {
        log("depth camera frame from sensor " + sensorId);
    }

    /**
     * Each provider reads the events recorded since its last read, or since it was made.
     */
    @Override
    public synchronized ISystemEventProvider createSystemEventProvider(int timeoutInMillis) {
        return new ISystemEventProvider() {
            private int next = events.size();

            @Override
            public boolean readEvents(ArrayList<SystemEvent> list) {
                synchronized (SimulatedRobot.this) {
                    list.clear();
                    list.addAll(events.subList(next, events.size()));
                    next = events.size();
                    return true;
                }
            }
        };
    }

    private void record(SystemEventType type) {
        events.add(new SystemEvent(type, System.currentTimeMillis()));
        log("event " + type);
    }

    private void log(String line) {
        logs.add(System.currentTimeMillis() + " " + line);
    }

    /**
     * Hands back the robot's log lines, numbered from 1, once inited.
     */
    @Override
    public ICustomerLogReceiver createCustomerLogReceiver() {
        return new ICustomerLogReceiver() {
            private boolean initialized;
            private long next = 1;
            private long last = SeqNumHelp.INVALID_SEQ_NUM;

            @Override
            public boolean isInitialized() {
                return initialized;
            }

            @Override
            public ResultCode init(CustomerLogReceiverInitArg customerLogReceiverInitArg) {
                initialized = true;
                return ResultCode.OK;
            }

            @Override
            public void setNextReadStartSeqNum(long seqNum) {
                next = seqNum;
            }

            @Override
            public void resetNextReadStartSeqNum() {
                next = 1;
            }

            @Override
            public StdPair<ResultCode, ServerStatus> queryServerStatus() {
                synchronized (SimulatedRobot.this) {
                    return new StdPair<>(initialized ? ResultCode.OK : ResultCode.FAIL, new ServerStatus(logs.size() + 1));
                }
            }

            @Override
            public StdPair<ResultCode, ReadResult> recvLogs(int count) {
                synchronized (SimulatedRobot.this) {
                    ArrayList<String> lines = new ArrayList<>();
                    while (initialized && lines.size() < count && SeqNumHelp.isValidSeqNum(next) && next <= logs.size()) {
                        lines.add(logs.get((int) next - 1));
                        last = next++;
                    }
                    return new StdPair<>(initialized ? ResultCode.OK : ResultCode.FAIL, new ReadResult(lines));
                }
            }

            @Override
            public CustomerLogReceiverLastRecvStatus getLastRecvStatus() {
                return new CustomerLogReceiverLastRecvStatus(last);
            }
        };
    }

    @Override
    public synchronized boolean restartModule(RestartMode mode) {
        log("restart " + mode);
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
    synchronized int currentMotion() {
        advance();
        return current != null && !current.steps.isEmpty() ? (int) current.steps.peek()[0] : 0;
    }

    private final ControlBoard controlBoard = new ControlBoard(this);

    @Override
    public void disconnect() {
    }

    /**
     * An action of the robot: steps (turn by an angle, drive forward or back to a point) that run
     * in time as the robot is queried; RUNNING until the last step is done, then FINISHED.
     */
    private class Motion implements IMoveAction {
        private final String name;
        private final int kind;
        private final float speedRatio;
        private final ArrayDeque<float[]> steps = new ArrayDeque<>();
        private ActionStatus status = ActionStatus.RUNNING;
        private String reason = "";
        /**
         * Where the planned steps leave the robot.
         */
        private float x;
        private float y;
        private float yaw;

        Motion(String name, int kind, float speedRatio) {
            this.name = name;
            this.kind = kind;
            this.speedRatio = speedRatio;
            x = pose.getX();
            y = pose.getY();
            yaw = pose.getYaw();
        }

        void turn(float angle) {
            if (Math.abs(angle) > 1e-5f) {
                steps.add(new float[]{TURNING, angle});
                yaw = normalize(yaw + angle);
            }
        }

        void turnTo(float heading) {
            turn(normalize(heading - yaw));
        }

        /**
         * Forward turns to face the point first; backward keeps the heading.
         */
        void drive(float toX, float toY, boolean forward) {
            if (forward && (toX != x || toY != y)) {
                turnTo((float) Math.atan2(toY - y, toX - x));
            }
            String why = blocked(x, y, toX, toY);
            if (why != null && reason.isEmpty()) {
                reason = why;
            }
            steps.add(new float[]{forward ? FORWARD : BACKWARD, toX, toY});
            x = toX;
            y = toY;
        }

        void run(float seconds) {
            while (!steps.isEmpty()) {
                float[] step = steps.peek();
                if (step[0] == TURNING) {
                    float can = angularSpeed() * seconds;
                    float angle = Math.max(-can, Math.min(can, step[1]));
                    pose.setYaw(normalize(pose.getYaw() + angle));
                    step[1] -= angle;
                    if (step[1] != 0) {
                        return;
                    }
                    seconds = can > 0 ? seconds * (1 - Math.abs(angle) / can) : seconds;
                } else {
                    float can = speed() * speedRatio * seconds;
                    float dx = step[1] - pose.getX();
                    float dy = step[2] - pose.getY();
                    float distance = (float) Math.hypot(dx, dy);
                    if (distance > can) {
                        pose.setX(pose.getX() + dx * can / distance);
                        pose.setY(pose.getY() + dy * can / distance);
                        return;
                    }
                    pose.setX(step[1]);
                    pose.setY(step[2]);
                    seconds = can > 0 ? seconds * (1 - distance / can) : seconds;
                }
                steps.poll();
            }
            finish(ActionStatus.FINISHED, "");
        }

        void finish(ActionStatus status, String reason) {
            this.status = status;
            this.reason = reason;
            steps.clear();
            log(name + " " + status + " " + reason);
            if (kind == HOME && status == ActionStatus.FINISHED) {
                docked = true;
            }
            if (kind == RELOCATE) {
                record(status == ActionStatus.FINISHED ? SystemEventType.RELOCALIZATION_SUCCESS : SystemEventType.RELOCALIZATION_FAIL);
            }
        }

        @Override
        public String getReason() {
            synchronized (SimulatedRobot.this) {
                advance();
                return reason;
            }
        }

        @Override
        public String getActionName() {
            return name;
        }

        @Override
        public ActionStatus getStatus() {
            synchronized (SimulatedRobot.this) {
                advance();
                return status;
            }
        }

        @Override
        public void cancel() {
            synchronized (SimulatedRobot.this) {
                advance();
                if (status == ActionStatus.RUNNING) {
                    finish(ActionStatus.ERROR, "cancelled");
                }
            }
        }

        /**
         * The end point of the remaining way.
         */
        @Override
        public Path getRemainingMilestones() {
            synchronized (SimulatedRobot.this) {
                advance();
                Vector<Location> points = new Vector<>();
                for (float[] step : steps) {
                    if (step[0] != TURNING) {
                        points.clear();
                        points.add(new Location(step[1], step[2], 0));
                    }
                }
                return new Path(points);
            }
        }

        /**
         * The remaining straight way, a point every 0.1 m.
         */
        @Override
        public Path getRemainingPath() {
            synchronized (SimulatedRobot.this) {
                advance();
                Vector<Location> points = new Vector<>();
                float fromX = pose.getX();
                float fromY = pose.getY();
                for (float[] step : steps) {
                    if (step[0] != TURNING) {
                        int samples = Math.max(1, (int) Math.ceil(Math.hypot(step[1] - fromX, step[2] - fromY) / 0.1));
                        for (int i = 1; i <= samples; i++) {
                            points.add(new Location(fromX + (step[1] - fromX) * i / samples, fromY + (step[2] - fromY) * i / samples, 0));
                        }
                        fromX = step[1];
                        fromY = step[2];
                    }
                }
                return new Path(points);
            }
        }
    }
}
