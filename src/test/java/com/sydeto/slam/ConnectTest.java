/*
 * Tests SlamManager's connection life cycle against robots on the local host. Refused connects
 * leave nothing connected. A connected robot answers identity, Wi-Fi, speed and pose calls, and
 * disconnect clears its state. The manager is a singleton, so tearDown disconnects after every
 * test to keep one test's connection from leaking into the next.
 */
package com.sydeto.slam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.agent.listener.OnResultListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private final SlamManager slam = SlamManager.getInstance();

    @After
    public void tearDown() {
        slam.disconnect();
    }

    @Test
    public void connectIsRefusedForBadAddressesAndAnUnverifiedChassis() {
        // The test expects 10000 for an empty host or for port 0, and 10001 for port 1445, the
        // unverified-chassis case.
        assertEquals(10000, slam.connect("", 1445));
        assertEquals(10000, slam.connect("127.0.0.1", 0));
        assertEquals(10001, slam.connect("127.0.0.1", 1445));
        assertFalse(slam.isConnected());
        // A refused connect leaves the device id empty, not null.
        assertEquals("", slam.getDeviceId());
    }

    @Test
    public void connectedRobotAnswersIdentityNetworkSpeedAndPoses() throws Exception {
        // The system version property is set before connecting; the refused test runs without it.
        ShadowSystemProperties.override("ro.sys.version", "acmeai");
        assertEquals(0, slam.connect("127.0.0.1", 1446));
        assertTrue(slam.isConnected());
        assertFalse(slam.getDeviceId().isEmpty());
        assertFalse(slam.getSDKVersion().isEmpty());
        assertFalse(slam.getSlamVersion().isEmpty());

        // Capacity one, since the callback should come once. poll waits up to 5 s and gives null
        // if it never comes.
        BlockingQueue<Boolean> results = new ArrayBlockingQueue<>(1);
        slam.configWifiAsync("office", "secret", new OnResultListener<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                results.add(result);
            }
        });
        assertEquals(Boolean.TRUE, results.poll(5, TimeUnit.SECONDS));
        assertEquals("office", slam.getNet().getSsid());

        assertTrue(slam.setSpeed("0.3"));
        assertEquals("0.3", slam.getSpeed());
        // An empty speed string is refused, while "0.3" reads back as the same text.
        assertFalse(slam.setSpeed(""));

        assertTrue(slam.setPose(new Pose(1, 2, 0, 0.5f, 0, 0)));
        assertEquals(2, slam.getPose().getY(), 1e-6);
        assertTrue(slam.setHomePose(new Pose(3, 4, 0, 0, 0, 0)));
        assertEquals(3, slam.getHomePose().getX(), 1e-6);

        // After disconnect the device id reads back empty, as it did before any connect.
        slam.disconnect();
        assertFalse(slam.isConnected());
        assertEquals("", slam.getDeviceId());
    }
}
