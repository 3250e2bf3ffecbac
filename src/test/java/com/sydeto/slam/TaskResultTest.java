package com.sydeto.slam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.geometry.Size;
import com.dorrinia.slamware.robot.Map;
import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.agent.listener.OnNavigateListener;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.data.LocationBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskResultTest {
    private final SlamManager slam = SlamManager.getInstance();
    private final BlockingQueue<Boolean> results = new ArrayBlockingQueue<>(4);
    private volatile RectF relocationArea;

    private final OnNavigateListener navigateListener = new OnNavigateListener() {
        @Override
        public void onNavigateStartTry() {
        }

        @Override
        public void onNavigateObstacleRemind() {
        }

        @Override
        public void onNavigateRelocateBegin() {
            relocationArea = new RectF(slam.getRelocationArea());
        }

        @Override
        public void onNavigateRelocateEnd(boolean isRelocateSuccess) {
            results.add(isRelocateSuccess);
        }

        @Override
        public void onNavigateResult(boolean isSuccess) {
            results.add(isSuccess);
        }
    };

    // The move tasks poll by the Android clock, which moves on only when the test moves it.
    private Boolean next() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Boolean result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        return null;
    }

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
            assertEquals(Boolean.FALSE, next());
        }
    }

    @Test
    public void moveToRelocateRelocatesInsideTheTargetsArea() throws Exception {
        ShadowSystemProperties.override("ro.sys.version", "acmeai");
        assertEquals(0, slam.connect("127.0.0.1", 4001));
        byte[] cells = new byte[40 * 40];
        Arrays.fill(cells, (byte) 127);
        assertTrue(slam.setMap(new Map(new RectF(-1, -1, 1, 1), new PointF(0.05f, 0.05f), new Size(40, 40), cells)));
        assertTrue(slam.setPose(new Pose()));
        assertTrue(slam.setSpeed("5"));
        assertTrue(slam.setRotateSpeed("30"));
        LocationBean bean = new LocationBean();
        bean.setX(0.5f);
        bean.setY(0.5f);
        bean.setStartX(0.2f);
        bean.setStartY(0.2f);
        bean.setEndX(0.8f);
        bean.setEndY(0.8f);
        slam.moveToRelocate(bean, 0, 0, navigateListener);
        assertEquals(Boolean.TRUE, next()); // relocated
        assertEquals(Boolean.TRUE, next()); // arrived
        assertEquals(new RectF(0.2f, 0.2f, 0.8f, 0.8f), relocationArea);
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
