/*
 * Exercises SlamManager's control-board calls, each test on its own local port. The areas covered
 * are defined sensor groups with their status, report and detect lists, the board serial and
 * versions, motion status, raw user-defined frames, camera location, and firmware upgrade with
 * progress. connect() overrides the system version property and expects code 0. tearDown
 * disconnects the singleton so each test starts unconnected.
 */
package com.sydeto.slam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorrinia.slamware.action.MoveDirection;
import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.agent.firmware.IdType;
import com.sydeto.slam.agent.firmware.MoveStatus;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.agent.listener.OnUpgradeListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ControlBoardTest {
    private final SlamManager slam = SlamManager.getInstance();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void connect(int port) {
        ShadowSystemProperties.override("ro.sys.version", "acmeai");
        assertEquals(0, slam.connect("127.0.0.1", port));
    }

    @After
    public void tearDown() {
        slam.disconnect();
    }

    @Test
    public void sensorGroupsAreCountedSwitchedAndReported() {
        connect(3000);
        int count = slam.getDefinedSensorCount(IdType.SONAR);
        assertTrue(count > 1);
        // Status lists have one entry per sensor, indexed from 0, and every sonar starts at 1.
        assertEquals(Collections.nCopies(count, 1), slam.getDefinedSensorStatus(IdType.SONAR));

        // Turning off reporting for sonar 1 flips only index 1 of the status list to 0; index 0
        // stays 1.
        assertTrue(slam.setDefinedSensorDataReported(IdType.SONAR, 1, false));
        List<Integer> status = slam.getDefinedSensorStatus(IdType.SONAR);
        assertEquals(Integer.valueOf(0), status.get(1));
        assertEquals(Integer.valueOf(1), status.get(0));

        // The all-sensors form sets every cliff's report flag to 0, while detect info still has
        // one entry per cliff.
        assertTrue(slam.setDefinedAllSensorDataReported(IdType.CLIFF, false));
        int cliffs = slam.getDefinedSensorCount(IdType.CLIFF);
        assertEquals(Collections.nCopies(cliffs, 0), slam.getDefinedSensorDataReported(IdType.CLIFF));
        assertEquals(cliffs, slam.getDefinedSensorDetectInfo(IdType.CLIFF).size());

        // With the wall map and the robot at x 1.6, at least one sonar reports 1. With a default
        // Pose, every sonar entry is 0.
        slam.setMap(RobotRig.wallMap());
        slam.setPose(new Pose(1.6f, 0, 0, 0, 0, 0));
        assertTrue(slam.getDefinedSensorDetectInfo(IdType.SONAR).contains(1));
        slam.setPose(new Pose());
        assertEquals(Collections.nCopies(count, 0), slam.getDefinedSensorDetectInfo(IdType.SONAR));
    }

    @Test
    public void serialIsReadBackWholeAndVersionsAreMajorDotMinor() {
        connect(3001);
        // 24 characters are accepted and read back whole. A shorter serial replaces the old one
        // completely rather than overwriting its start. 25 characters are refused.
        String serial = "ABCDEFGHIJKLMNOPQRSTUVWX";
        assertTrue(slam.setControlPanelSerial(serial));
        assertEquals(serial, slam.getControlPanelSerial());
        assertTrue(slam.setControlPanelSerial("A1B2"));
        assertEquals("A1B2", slam.getControlPanelSerial());
        assertFalse(slam.setControlPanelSerial(serial + "Y"));

        // Each version is two dot-separated numbers, for example 1.2.
        assertTrue(slam.getControlPanelHardwareVersion().matches("\\d+\\.\\d+"));
        assertTrue(slam.getControlPanelSoftwareVersion().matches("\\d+\\.\\d+"));
    }

    @Test
    public void boardReportsMotionAcknowledgesOnlyGoodFramesAndPassesTheRawReply() {
        connect(3002);
        // Move status follows moveBy and cancelMove at once, with no wait between the call and the
        // check.
        assertEquals(MoveStatus.MOTIONLESS, slam.getDefinedMoveStatus());
        slam.moveBy(MoveDirection.FORWARD);
        assertEquals(MoveStatus.FORWARD, slam.getDefinedMoveStatus());
        slam.cancelMove();
        assertEquals(MoveStatus.MOTIONLESS, slam.getDefinedMoveStatus());
        assertTrue(slam.setDefinedMoveFast(true));
        assertTrue(slam.resetByDefined());
        assertTrue(slam.powerOffByDefined());

        // The two frames differ only in their last byte. The one named badSum still gets a raw
        // 7-byte reply, but with byte 5 non-zero; the other gets 0 there.
        byte[] badSum = {(byte) 0xAA, 0x09, 0x01, 0x05};
        byte[] reply = slam.sendAndReceiveUserDefinedMessage(badSum).getRecvData();
        assertEquals(7, reply.length);
        assertNotEquals(0, reply[5]);
        byte[] good = {(byte) 0xAA, 0x09, 0x01, 0x00};
        assertEquals(0, slam.sendAndReceiveUserDefinedMessage(good).getRecvData()[5]);
    }

    @Test
    public void cameraLocationSucceedsOnceALocationIsSet() throws Exception {
        connect(3003);
        // Before any camera location has run, the result reads false.
        assertFalse(slam.getDefinedCameraLocationResult());
        BlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
        // The six byte arguments are passed as given. The listener is expected to get true within
        // 5 s, and the location is stopped before tearDown disconnects.
        slam.startCameraLocationAsync((byte) 0, (byte) 10, (byte) 0, (byte) 20, (byte) 0, (byte) 90,
                new OnResultListener<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        results.add(result);
                    }
                });
        assertEquals(Boolean.TRUE, results.poll(5, TimeUnit.SECONDS));
        slam.stopCameraLocationAsync();
    }

    @Test
    public void upgradeSendsAFileToTheEndAndFailsForAMissingOne() throws Exception {
        connect(3004);
        File firmware = folder.newFile("board.bin");
        // 300 bytes of a varying pattern, each i * 7 cut to a byte, so the file is not all one
        // value.
        byte[] content = new byte[300];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        Files.write(firmware.toPath(), content);
        // Unbounded queues: progress can arrive many times, and only its last value is checked.
        BlockingQueue<Integer> progress = new LinkedBlockingQueue<>();
        BlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
        OnUpgradeListener listener = new OnUpgradeListener() {
            @Override
            public void onUpgradeProgress(int value) {
                progress.add(value);
            }

            @Override
            public void onUpgradeResult(boolean isSuccess) {
                results.add(isSuccess);
            }
        };

        // A path with no file behind it reports false within the 5 s poll.
        slam.upgradeControlPanelAsync(new File(folder.getRoot(), "missing.bin").getPath(), listener);
        assertEquals(Boolean.FALSE, results.poll(5, TimeUnit.SECONDS));

        // The task itself waits 45 s for the board to restart before sending the file.
        slam.upgradeControlPanelAsync(firmware.getPath(), listener);
        // 70 s leaves room for the task's 45 s wait plus the transfer.
        assertEquals(Boolean.TRUE, results.poll(70, TimeUnit.SECONDS));
        // Walks the queue to its last element; the final progress report must be 100.
        Integer last = null;
        for (Integer value : progress) {
            last = value;
        }
        assertEquals(Integer.valueOf(100), last);
    }
}
