/*
 * Drives MapView through MapScreen's touch helpers and checks that its edits reach the robot
 * SlamManager is connected to: drawn and dragged lines show up in getLines, a tap in remove mode
 * deletes a wall, and a rubber stroke turns map cells occupied. The robot's answers arrive
 * asynchronously, so each check polls a Callable built here through MapScreen.await. Every test
 * connects on port 5000 first and disconnects after.
 */
package com.sydeto.slam.view;

import static com.sydeto.slam.view.MapScreen.await;
import static com.sydeto.slam.view.MapScreen.dark;
import static com.sydeto.slam.view.MapScreen.draw;
import static com.sydeto.slam.view.MapScreen.map;
import static com.sydeto.slam.view.MapScreen.show;
import static com.sydeto.slam.view.MapScreen.stroke;
import static com.sydeto.slam.view.MapScreen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.dorrinia.slamware.geometry.Line;
import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.robot.ArtifactUsage;
import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.SlamManager;
import com.sydeto.slam.data.Rubber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.Callable;

/** The screen's edits that reach the robot: virtual lines and the rubber. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapEditTest {
    private static final ArtifactUsage WALL = ArtifactUsage.ArtifactUsageVirtualWall;
    private static final ArtifactUsage TRACK = ArtifactUsage.ArtifactUsageVirtualTrack;
    private final SlamManager slam = SlamManager.getInstance();

    @Before
    public void connect() {
        ShadowSystemProperties.override("ro.sys.version", "acmeai");
        assertEquals(0, slam.connect("127.0.0.1", 5000));
    }

    @After
    public void disconnect() {
        slam.disconnect();
    }

    private Callable<Boolean> linesAre(final ArtifactUsage usage, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return slam.getLines(usage).size() == count;
            }
        };
    }

    private Callable<Boolean> cellIsOccupied(final int cell) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Occupied cells hold -128; the array is indexed row by row, 40 cells a row.
                return slam.getMap().getData()[cell] == -128;
            }
        };
    }

    private static void assertLine(float x0, float y0, float x1, float y1, Line line) {
        PointF start = line.getStartPoint(), end = line.getEndPoint();
        assertEquals(x0, start.getX(), 0.01);
        assertEquals(y0, start.getY(), 0.01);
        assertEquals(x1, end.getX(), 0.01);
        assertEquals(y1, end.getY(), 0.01);
    }

    @Test
    public void linesDrawnOnTheMapAreAddedOnTheRobotAndATapRemovesOne() throws Exception {
        MapView view = show(map());
        view.setLine(WALL);
        // At 200 px a metre from the map's corner (-1, 0.5) at widget (0, 50), widget (100, 100)
        // to (300, 100) is world (-0.5, 0.25) to (0.5, 0.25).
        stroke(view, 100, 100, 300, 100);
        // A short 10 px stroke adds no wall; only one wall is expected below.
        stroke(view, 100, 150, 110, 160);
        // The dragged line at widget y 200 lands at world y 0.5 - 150 / 200 = -0.25 once confirmed
        // as a track.
        view.setDragLine(new PointF(100, 200), new PointF(300, 200));
        draw(view);
        view.confirmDragLine(TRACK);
        await(linesAre(WALL, 1));
        await(linesAre(TRACK, 1));
        assertLine(-0.5f, 0.25f, 0.5f, 0.25f, slam.getLines(WALL).get(0));
        assertLine(-0.5f, -0.25f, 0.5f, -0.25f, slam.getLines(TRACK).get(0));

        // The view is given the robot's walls so that the tap below has a line to find.
        view.setLines(WALL, slam.getLines(WALL));
        view.removeLine(WALL);
        // A tap 2 px below the wall removes it, and the track stays.
        stroke(view, 200, 102, 200, 102);
        await(linesAre(WALL, 0));
        assertEquals(1, slam.getLines(TRACK).size());
    }

    @Test
    public void aRubberStrokeTurnsTheStrokedCellsOccupiedOnScreenAndOnTheRobot() throws Exception {
        slam.setMap(map());
        slam.setPose(new Pose(-0.5f, 0, 0, 0, 0, 0));
        MapView view = show(map());
        // Rubber cells are stroked across 12 px of width.
        view.setRubberMode(Rubber.RUBBER_BLACK, 12);
        // Widget y 105 is row 5 from the top, world y 0.225, which is data row 14 since data rows
        // count up from y -0.5.
        stroke(view, 55, 105, 255, 105);
        touch(view, MotionEvent.ACTION_DOWN, 55, 205);
        // The first stroke is awaited while the second finger is already down at widget y 205,
        // which is data row 4.
        await(cellIsOccupied(14 * 40 + 15));
        // A second stroke begun before the first is applied is kept whole and applied too.
        Thread.sleep(200);
        touch(view, MotionEvent.ACTION_MOVE, 255, 205);
        touch(view, MotionEvent.ACTION_UP, 255, 205);
        await(cellIsOccupied(4 * 40 + 15));
        byte[] cells = slam.getMap().getData();
        // Columns 6 to 24 of the stroked row are occupied, while row 10 and column 30, away from
        // the stroke, stay free.
        for (int column = 6; column < 25; column++) {
            assertEquals(-128, cells[14 * 40 + column]);
            assertEquals(127, cells[10 * 40 + column]);
        }
        assertEquals(127, cells[14 * 40 + 30]);
        // Editing the map leaves the robot's pose where it was set.
        assertEquals(-0.5f, slam.getPose().getX(), 1e-6);
        assertTrue(dark(draw(view).getPixel(155, 105)));

        view.closeRubber();
        stroke(view, 100, 100, 130, 100);
        // With the rubber closed, the same kind of stroke pans the view, moving the map's corner
        // 30 px right, from 0 to 30.
        assertEquals(30, view.mapCoordinateToWidgetCoordinateF(-1, 0.5f).x, 0.01);
    }
}
