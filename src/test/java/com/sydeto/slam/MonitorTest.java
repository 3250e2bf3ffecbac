/*
 * Tests the sensor, obstacle and emergency-stop monitors on a simulated robot at x 1.6 on the wall
 * map, close to its wall. Each monitor reports through a RobotRig listener read with next().
 * tearDown stops all three monitors before disconnecting, so none of them outlives its test.
 */
package com.sydeto.slam;

import static com.sydeto.slam.RobotRig.slam;
import static org.junit.Assert.assertEquals;

import com.dorrinia.slamware.action.MoveDirection;
import com.dorrinia.slamware.discovery.SimulatedRobot;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.SensorType;
import com.sydeto.slam.agent.listener.OnSensorListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    @After
    public void tearDown() {
        slam.stopMonitorObstacle();
        slam.stopSystemStopMonitor();
        slam.stopMonitorSensor();
        slam.disconnect();
    }

    @Test
    public void monitorsReportTheWallAheadAndTheEmergencyStop() throws Exception {
        SimulatedRobot robot = RobotRig.connect(2013);
        slam.setMap(RobotRig.wallMap());
        slam.setPose(new Pose(1.6f, 0, 0, 0, 0, 0));
        final RobotRig<SensorType> sensors = new RobotRig<>();
        slam.startMonitorSensor(new OnSensorListener() {
            @Override
            public void onSensorTrigger(SensorType sensorType, int sensorId) {
                sensors.add(sensorType);
            }
        });
        // The sensor monitor is stopped once a sonar trigger arrives, so it adds nothing during
        // the obstacle part.
        assertEquals(SensorType.Sonar, sensors.next());
        slam.stopMonitorSensor();

        RobotRig<Boolean> obstacles = new RobotRig<>();
        slam.startMonitorObstacle(obstacles);
        // The first obstacle report is true, since the robot starts near the wall.
        assertEquals(Boolean.TRUE, obstacles.next());
        // An obstacle there one 0.6 s and gone the next never gives three clear frames in a row.
        for (int i = 0; i < 4; i++) {
            slam.setPose(new Pose());
            Thread.sleep(600);
            slam.setPose(new Pose(1.6f, 0, 0, 0, 0, 0));
            Thread.sleep(600);
        }
        // poll gives null: no false was reported while the obstacle kept coming back.
        assertEquals(null, obstacles.poll());
        // Backing away keeps the obstacle gone for long enough that false is reported.
        slam.moveBy(MoveDirection.BACKWARD);
        assertEquals(Boolean.FALSE, obstacles.next());

        RobotRig<Boolean> stops = new RobotRig<>();
        // Each change of the emergency stop gives one report: true when set and false when
        // released.
        slam.startSystemStopMonitor(true, true, 50, stops);
        robot.setEmergencyStop(true);
        assertEquals(Boolean.TRUE, stops.next());
        robot.setEmergencyStop(false);
        assertEquals(Boolean.FALSE, stops.next());
    }
}
