/*
 * Checks the robot state SlamManager reports for simulated robots: the home pose taken while
 * docked, battery and charging, the emergency stop and health errors, sensor readings and masks,
 * and system events and customer logs, plus settings kept with no robot at all. Each test that
 * needs a robot connects through RobotRig.connect on a port of its own, so no two tests share a
 * simulated robot. Asynchronous calls answer into a RobotRig queue that next() drains while it
 * moves the Android clock on.
 */
package com.sydeto.slam;

import static com.sydeto.slam.RobotRig.slam;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.dorrinia.slamware.action.ActionStatus;
import com.dorrinia.slamware.action.MoveDirection;
import com.dorrinia.slamware.discovery.SimulatedRobot;
import com.dorrinia.slamware.log.customer.ICustomerLogReceiver;
import com.dorrinia.slamware.log.customer.ReadResult;
import com.dorrinia.slamware.log.customer.ResultCode;
import com.dorrinia.slamware.robot.ImpactSensorValue;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.SensorType;
import com.dorrinia.slamware.robot.SleepMode;
import com.dorrinia.slamware.system.ISystemEventProvider;
import com.dorrinia.slamware.system.SystemEvent;
import com.dorrinia.slamware.system.SystemEventType;
import com.dorrinia.slamware.utils.StdPair;
import com.sydeto.slam.agent.SlamCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RobotStateTest {
    @After
    public void tearDown() {
        // The manager is one static instance shared by every test, so each test's connection is
        // dropped here before the next test starts.
        slam.disconnect();
    }

    @Test
    public void homePoseIsTakenFromTheDockedPoseOnlyWhileCharging() throws Exception {
        SimulatedRobot robot = RobotRig.connect(2005);
        RobotRig<Boolean> results = new RobotRig<>();
        slam.setHomePoseAsync(0.2f, results);
        // The robot is not on its dock yet, so taking the home pose from the docked pose fails.
        assertEquals(Boolean.FALSE, results.next());
        slam.setHomePose(new Pose(1, 2, 0, 0, 0, 0));
        robot.putOnDock();
        // Docking puts the simulated robot at the home pose set just above, so its x reads 1.
        assertEquals(1, slam.getPose().getX(), 1e-6);
        slam.setHomePoseAsync(0.2f, results);
        assertEquals(Boolean.TRUE, results.next());
        // At this zero heading the 0.2 comes off x: 1 - 0.2 = 0.8, while y stays at 2.
        assertEquals(0.8f, slam.getHomePose().getX(), 1e-6);
        assertEquals(2, slam.getHomePose().getY(), 1e-6);
    }

    @Test
    public void powerFollowsTheDockAndTheChargerCable() throws Exception {
        SimulatedRobot robot = RobotRig.connect(2006);
        assertEquals(SleepMode.AWAKE, slam.getSleepMode());
        assertTrue(slam.getBatteryPercentage() > 0);
        assertFalse(slam.isBatteryCharging());
        // A plugged cable alone counts as direct charge.
        robot.plugCharger(true);
        assertTrue(slam.isDirectCharge());
        robot.plugCharger(false);
        // With the cable out and the robot docked, charging is reported, but not as direct charge.
        robot.putOnDock();
        assertTrue(slam.isDockingStatus());
        assertTrue(slam.isBatteryCharging());
        assertFalse(slam.isDirectCharge());
    }

    @Test
    public void healthShowsTheEmergencyStopAndHeldErrorsUntilCleared() throws Exception {
        SimulatedRobot robot = RobotRig.connect(2007);
        robot.setEmergencyStop(true);
        assertTrue(slam.isSystemEmergencyStop());
        assertTrue(slam.isSystemStop());
        assertFalse(slam.isSystemBrakeStop());
        // While the emergency stop is down, a rotate request comes back with ERROR status instead
        // of moving the robot.
        assertEquals(ActionStatus.ERROR, slam.rotate(90, MoveDirection.TURN_LEFT).getStatus());
        robot.setEmergencyStop(false);
        assertFalse(slam.isSystemEmergencyStop());
        assertFalse(slam.isSystemStop());

        robot.raiseHealthError(0x807, 0x08070000, 1);
        robot.raiseHealthError(0x205, SlamCode.CODE_MOTOR_ERROR, 2);
        robot.raiseHealthError(0x805, 0x08050000, 2);
        assertTrue(slam.isSystemBrakeStop());
        assertTrue(slam.isDefinedMotorError());
        assertTrue(slam.isControlBusDisconnect());
        // Clearing by health level is enough to end the brake stop.
        assertTrue(slam.clearRobotHealthLevel());
        assertFalse(slam.isSystemBrakeStop());
        // A single error is cleared by its own code.
        assertTrue(slam.clearRobotHealthInfo(SlamCode.CODE_MOTOR_ERROR));
        assertFalse(slam.isDefinedMotorError());
        RobotRig<Boolean> results = new RobotRig<>();
        // A clear with 0 leaves no errors at all, including the control bus error that neither
        // earlier clear removed.
        slam.clearRobotHealthInfoAsync(0, results);
        assertEquals(Boolean.TRUE, results.next());
        assertTrue(slam.getRobotHealthInfo().getErrors().isEmpty());
    }

    @Test
    public void sonarsSeeTheWallUnlessMasked() throws Exception {
        RobotRig.connect(2015);
        slam.setMap(RobotRig.wallMap());
        // The wall map's wall starts at x = 2 m (cell column 240 at 0.05 m from -10 m), so a robot
        // at 1.6 m facing along x sees it 0.4 m ahead.
        slam.setPose(new Pose(1.6f, 0, 0, 0, 0, 0));
        List<Integer> sonars = slam.getSensorIds(SensorType.Sonar);
        assertEquals(3, sonars.size());
        // The middle of the three sonars reads about 2.0 - 1.6 = 0.4 m.
        assertEquals(0.4f, slam.getSensorValues(sonars).get(1).getValue(), 0.03f);
        assertEquals(1, slam.getSensorValue(slam.getSensorIds(SensorType.Bumper).get(0)).getValue(), 0);

        RobotRig<Boolean> results = new RobotRig<>();
        slam.setSensorMaskAsync(true, false, results);
        assertEquals(Boolean.TRUE, results.next());
        // The async mask call puts all three sonars on the disabled list, and each of them then
        // reads 0.
        assertEquals(3, slam.getDisabledSensorsMaskData().size());
        for (ImpactSensorValue value : slam.getSensorValues(sonars)) {
            assertEquals(0, value.getValue(), 0);
        }
        // With these arguments the middle sonar leaves the disabled list, which drops to 2, and
        // its reading of the wall comes back.
        assertTrue(slam.setSensorMask(sonars.get(1), true, true));
        assertEquals(2, slam.getDisabledSensorsMaskData().size());
        assertTrue(slam.getSensorValues().get(sonars.get(1)).getValue() > 0);
        // Sensor id 99 matches no sensor, so the call returns false.
        assertFalse(slam.setSensorMask(99, true, false));
    }

    @Test
    public void eventsAndLogsAreTheRobotsOwnSinceTheLastRead() throws Exception {
        RobotRig.connect(2018);
        // The provider is created before the map is set so that it sees both map events, in the
        // order they happened.
        ISystemEventProvider provider = slam.createSystemEventProvider(100);
        slam.setMap(RobotRig.wallMap());
        slam.setMapUpdate(true);
        ArrayList<SystemEvent> events = new ArrayList<>();
        assertTrue(provider.readEvents(events));
        assertEquals(2, events.size());
        assertEquals(SystemEventType.SET_MAP_DONE, events.get(0).getType());
        assertEquals(SystemEventType.MAP_UPDATE_ENABLE, events.get(1).getType());
        slam.recoverLocationByCustom(new RectF(5, 5, 6, 6), false);
        // A second read returns only what has happened since the first: the failed relocation in
        // the 5..6 m square.
        assertTrue(provider.readEvents(events));
        assertEquals(1, events.size());
        assertEquals(SystemEventType.RELOCALIZATION_FAIL, events.get(0).getType());

        ICustomerLogReceiver logs = slam.getCustomerLogReceiver();
        assertTrue(logs.isInitialized());
        StdPair<ResultCode, ReadResult> read = logs.recvLogs(100);
        assertEquals(ResultCode.OK, read.getFirst());
        assertTrue(read.getSecond().getLogs().get(0).endsWith("SET_MAP_DONE"));
        // The last sequence number the receiver reports equals the number of log lines it just
        // returned.
        assertEquals(read.getSecond().getLogs().size(), logs.getLastRecvStatus().getLastSeqNum());
        assertTrue(slam.restartModule());
    }

    @Test
    public void agentKeepsItsSettings() {
        // A negative radius is ignored and 0.3 is kept; the default is put back afterwards because
        // the singleton outlives this test.
        slam.setChassisRadius(0.3f);
        slam.setChassisRadius(-1);
        assertEquals(0.3f, slam.getChassisRadius(), 0);
        slam.setChassisRadius(SlamCode.CHASSIS_RADIUS_DEFAULT);
        // Both overloads give the 3-4-5 triangle: from (0, 0) to (3, 4), and from (1, 1) to (4,
        // 5).
        assertEquals(5, slam.getTwoPointDistance(0, 0, 3, 4), 1e-6);
        assertEquals(5, slam.getTwoPointDistance(new Pose(1, 1, 0, 0, 0, 0), new Pose(4, 5, 0, 0, 0, 0)), 1e-6);
    }
}
