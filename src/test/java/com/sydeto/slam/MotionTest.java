/*
 * Tests SlamManager's motion calls on simulated robots, most holding the wall map. The areas
 * covered are raw move actions and their status, relocation, navigation to LocationBeans, docking,
 * and distance and rotation moves. Raw calls return an IMoveAction that end() polls, while the
 * listener forms report a Boolean read through RobotRig's next(). tearDown cancels any action and
 * drops the action listener before disconnecting, so neither carries into the next test.
 */
package com.sydeto.slam;

import static com.sydeto.slam.RobotRig.slam;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.dorrinia.slamware.action.ActionStatus;
import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.action.MoveDirection;
import com.dorrinia.slamware.discovery.SimulatedRobot;
import com.dorrinia.slamware.robot.Location;
import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.agent.listener.OnActionListener;
import com.sydeto.slam.data.LocationBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotionTest {
    @After
    public void tearDown() {
        slam.cancelAction();
        slam.setOnActionListener(null);
        slam.disconnect();
    }

    private static ActionStatus end(IMoveAction action) throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds, about 5 s. It then returns the status as it
        // stands, which is still RUNNING if the move never ended.
        for (int i = 0; i < 500 && action.getStatus() == ActionStatus.RUNNING; i++) {
            Thread.sleep(10);
        }
        return action.getStatus();
    }

    @Test
    public void rawMovesRunInTimeAndAWallTargetReportsItsReason() throws Exception {
        RobotRig.connect(2008);
        slam.setMap(RobotRig.wallMap());
        final RobotRig<String> reasons = new RobotRig<>();
        slam.setOnActionListener(new OnActionListener() {
            @Override
            public void onActionReason(String name, String reason) {
                reasons.add(reason);
            }
        });
        // At speed 0.2 the move to x 1 is still running when checked and cancelled, and the robot
        // stays below x 0.5.
        slam.setSpeed("0.2");
        IMoveAction action = slam.moveTo(new Location(1, 0, 0));
        // While the move runs, a path plan exists and its first remaining milestone is at the
        // target x of 1.
        assertEquals(ActionStatus.RUNNING, slam.getActionStatus());
        assertTrue(slam.isPathPlanSuccess());
        assertEquals(1, slam.getRemainingMilestones().getPoints().get(0).getX(), 1e-6);
        slam.cancelMove();
        // A cancelled action ends as ERROR, not FINISHED.
        assertEquals(ActionStatus.ERROR, action.getStatus());
        assertTrue(slam.getPose().getX() < 0.5f);

        // At speed 5 the move finishes within end()'s wait, and afterwards the path plan reads
        // false.
        slam.setSpeed("5");
        assertEquals(ActionStatus.FINISHED, end(slam.moveTo(new Location(1, 0, 0))));
        assertEquals(1, slam.getPose().getX(), 1e-4);
        assertFalse(slam.isPathPlanSuccess());
        // A turn given as 90 degrees left reads back as a yaw of π/2 radians.
        assertEquals(ActionStatus.FINISHED, end(slam.rotate(90, MoveDirection.TURN_LEFT)));
        assertEquals(Math.PI / 2, slam.getPose().getYaw(), 1e-4);
        assertTrue(reasons.isEmpty());

        // x 2.5 lies past the wall at 2.0. The action is already ERROR when returned, a reason is
        // reported, and the robot keeps x 1.
        assertEquals(ActionStatus.ERROR, slam.moveTo(new Location(2.5f, 0, 0)).getStatus());
        assertFalse(reasons.isEmpty());
        assertEquals(1, slam.getPose().getX(), 1e-4);
    }

    @Test
    public void relocationFinishesOnAHeldMapAroundThePose() throws Exception {
        RobotRig.connect(2009);
        RobotRig<Boolean> results = new RobotRig<>();
        // Before a map is set, quality is 0 and default relocation reports false.
        assertEquals(0, slam.getLocalizationQuality());
        slam.recoverLocationByDefault(results);
        assertEquals(Boolean.FALSE, results.next());

        // Setting the map raises quality to at least the safe threshold, so default relocation
        // succeeds.
        slam.setMap(RobotRig.wallMap());
        assertTrue(slam.getLocalizationQuality() >= slam.getRelocationQualitySafe());
        slam.recoverLocationByDefault(results);
        assertEquals(Boolean.TRUE, results.next());
        // A custom area spanning x 5 to 6 and y 5 to 6 reports false.
        slam.recoverLocationByCustom(new RectF(5, 6, 6, 5), false, results);
        assertEquals(Boolean.FALSE, results.next());
    }

    @Test
    public void navigationArrivesTurnedAndFailsIntoAWallOrWhileDirectCharging() throws Exception {
        SimulatedRobot robot = RobotRig.connect(2010);
        slam.setMap(RobotRig.wallMap());
        RobotRig<Boolean> results = new RobotRig<>();
        LocationBean bean = new LocationBean();
        bean.setX(1);
        bean.setY(-1);
        bean.setYaw(1.5f);
        // Navigation arrives at the bean's x, y and yaw to within 1e-4.
        slam.moveTo(bean, results);
        assertEquals(Boolean.TRUE, results.next());
        Pose pose = slam.getPose();
        assertEquals(1, pose.getX(), 1e-4);
        assertEquals(-1, pose.getY(), 1e-4);
        assertEquals(1.5f, pose.getYaw(), 1e-4);

        // x 2.5 is beyond the wall, so navigation fails and the robot keeps x 1.
        bean.setX(2.5f);
        slam.moveTo(bean, results);
        assertEquals(Boolean.FALSE, results.next());
        assertEquals(1, slam.getPose().getX(), 1e-4);

        // A type 1 target sets the robot's pose on arrival, its yaw 0 included.
        bean.setType(1);
        bean.setX(0);
        bean.setYaw(0);
        slam.moveTo(bean, results);
        assertEquals(Boolean.TRUE, results.next());
        assertEquals(0, slam.getPose().getYaw(), 1e-4);

        // With the charger plugged in, a target that worked before now fails.
        robot.plugCharger(true);
        bean.setX(0);
        slam.moveTo(bean, results);
        assertEquals(Boolean.FALSE, results.next());
    }

    @Test
    public void goHomeDocksAndChargesThenSucceedsAtOnce() throws Exception {
        RobotRig.connect(2011);
        slam.setMap(RobotRig.wallMap());
        // Home is set at (-1, 0.5) with yaw 2. After goHome the pose matches it, and the robot is
        // docked and charging but not direct charging.
        slam.setHomePose(new Pose(-1, 0.5f, 0, 2, 0, 0));
        RobotRig<Boolean> results = new RobotRig<>();
        slam.goHome(results);
        assertEquals(Boolean.TRUE, results.next());
        assertTrue(slam.isDockingStatus());
        assertTrue(slam.isBatteryCharging());
        assertFalse(slam.isDirectCharge());
        Pose pose = slam.getPose();
        assertEquals(-1, pose.getX(), 1e-4);
        assertEquals(2, pose.getYaw(), 1e-4);

        // A second goHome while docked still succeeds. Rotating while docked fails, while moving
        // 0.5 m works and ends charging.
        slam.goHome(results);
        assertEquals(Boolean.TRUE, results.next());
        slam.rotate(90, true, results);
        assertEquals(Boolean.FALSE, results.next());
        slam.moveToDistance(0.5f, results);
        assertTrue(results.next());
        assertFalse(slam.isBatteryCharging());
    }

    @Test
    public void moveDistanceAndRotateTurnAndDriveByTheAmount() throws Exception {
        RobotRig.connect(2012);
        RobotRig<Boolean> results = new RobotRig<>();
        // The 1 m move goes along yaw 0 and gives x 1. rotate(90, true) turns to π/2, and one full
        // circle ends at the same yaw.
        slam.moveToDistance(1, results);
        assertEquals(Boolean.TRUE, results.next());
        assertEquals(1, slam.getPose().getX(), 1e-4);
        slam.rotate(90, true, results);
        assertEquals(Boolean.TRUE, results.next());
        assertEquals(Math.PI / 2, slam.getPose().getYaw(), 1e-4);
        slam.rotateCircle(1, false, results);
        assertEquals(Boolean.TRUE, results.next());
        assertEquals(Math.PI / 2, slam.getPose().getYaw(), 1e-4);
    }
}
