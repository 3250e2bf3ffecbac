/*
 * Checks what the manager's asynchronous moves report to their listener: false for a zero
 * rotation, a null target or a null relocation target, and, for moveToRelocate, the relocation
 * outcome followed by the arrival result. The RobotRig subclass below copies the relocation area
 * when relocation begins and queues the relocation outcome, so next() returns the two results in
 * order.
 */
package com.sydeto.slam;

import static com.sydeto.slam.RobotRig.slam;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.geometry.Size;
import com.dorrinia.slamware.robot.Map;
import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.data.LocationBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TaskResultTest {
    /**
     * Volatile so that a write made on whichever thread runs the callback is seen by the test
     * thread.
     */
    private volatile RectF relocationArea;

    private final RobotRig<Boolean> results = new RobotRig<Boolean>() {
        @Override
        public void onNavigateRelocateBegin() {
            // A new RectF, so the final assert sees the area as it stood when relocation began.
            relocationArea = new RectF(slam.getRelocationArea());
        }

        @Override
        public void onNavigateRelocateEnd(boolean isRelocateSuccess) {
            add(isRelocateSuccess);
        }
    };

    @After
    public void tearDown() {
        slam.disconnect();
    }

    @Test
    public void rotationByNoAngleAndNavigationToNoTargetReportFalse() throws Exception {
        // No robot is connected here; each of the three calls still queues exactly one FALSE.
        slam.rotate(0, true, results);
        slam.moveTo(null, results);
        slam.moveToRelocate(null, 0, 0, results);
        for (int i = 0; i < 3; i++) {
            assertEquals(Boolean.FALSE, results.next());
        }
    }

    @Test
    public void moveToRelocateRelocatesInsideTheTargetsArea() throws Exception {
        RobotRig.connect(4001);
        byte[] cells = new byte[40 * 40];
        Arrays.fill(cells, (byte) 127);
        // A 2 m square of free 5 cm cells centred on 0, 0, which holds the bean's target and area.
        assertTrue(slam.setMap(new Map(new RectF(-1, -1, 1, 1), new PointF(0.05f, 0.05f), new Size(40, 40), cells)));
        assertTrue(slam.setPose(new Pose()));
        LocationBean bean = new LocationBean();
        bean.setX(0.5f);
        bean.setY(0.5f);
        bean.setStartX(0.2f);
        bean.setStartY(0.2f);
        bean.setEndX(0.8f);
        bean.setEndY(0.8f);
        slam.moveToRelocate(bean, 0, 0, results);
        assertEquals(Boolean.TRUE, results.next()); // relocated
        assertEquals(Boolean.TRUE, results.next()); // arrived
        // The area read at relocation start is the bean's start and end corners, 0.2 to 0.8 on
        // both axes.
        assertEquals(new RectF(0.2f, 0.2f, 0.8f, 0.8f), relocationArea);

        RobotRig<Boolean> throwing = new RobotRig<Boolean>() {
            @Override
            public void onNavigateRelocateBegin() {
                throw new IllegalStateException();
            }
        };
        slam.moveToRelocate(bean, 0, 0, throwing);
        // A callback that throws when relocation begins makes the whole move report FALSE.
        assertEquals(Boolean.FALSE, throwing.next());
    }

    @Test
    public void homePoseCountsAsADockUnlessAllZero() throws Exception {
        RobotRig.connect(4000);
        assertTrue(slam.setHomePose(new Pose(1, 2, 0, 0, 0, 0)));
        assertTrue(slam.isHasPiles());
        assertTrue(slam.setHomePose(new Pose()));
        // An all-zero home pose counts as having no dock.
        assertFalse(slam.isHasPiles());
    }
}
