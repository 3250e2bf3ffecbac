package com.sydeto.slam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.agent.listener.OnNavigateListener;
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
public class TaskResultTest {
    private final SlamManager slam = SlamManager.getInstance();
    private final BlockingQueue<Boolean> results = new ArrayBlockingQueue<>(4);

    private final OnNavigateListener navigateListener = new OnNavigateListener() {
        @Override
        public void onNavigateStartTry() {
        }

        @Override
        public void onNavigateObstacleRemind() {
        }

        @Override
        public void onNavigateRelocateBegin() {
        }

        @Override
        public void onNavigateRelocateEnd(boolean isRelocateSuccess) {
        }

        @Override
        public void onNavigateResult(boolean isSuccess) {
            results.add(isSuccess);
        }
    };

    @After
    public void tearDown() {
        slam.disconnect();
    }

    @Test
    public void rotationByNoAngleAndNavigationToNoTargetReportFalse() throws Exception {
        slam.rotate(0, true, new OnResultListener<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                results.add(result);
            }
        });
        slam.moveTo(null, navigateListener);
        slam.moveToRelocate(null, 0, 0, navigateListener);
        for (int i = 0; i < 3; i++) {
            assertEquals(Boolean.FALSE, results.poll(2, TimeUnit.SECONDS));
        }
    }

    @Test
    public void homePoseCountsAsADockUnlessAllZero() {
        ShadowSystemProperties.override("ro.sys.version", "acmeai");
        assertEquals(0, slam.connect("127.0.0.1", 4000));
        assertTrue(slam.setHomePose(new Pose(1, 2, 0, 0, 0, 0)));
        assertTrue(slam.isHasPiles());
        assertTrue(slam.setHomePose(new Pose()));
        assertFalse(slam.isHasPiles());
    }
}
