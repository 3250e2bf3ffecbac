/*
 * Checks how MapView fits and draws a map and its overlays, and how it turns touches into pans,
 * pinches, rotations, taps and relocation areas. Every test shows MapScreen's 40x20 map in a
 * 400x300 view at 10 px a cell and samples colours from a drawn bitmap with MapScreen's dark and
 * light tests. The listener records each callback in heard, in order, so a test can check both
 * which events arrived and that none did.
 */
package com.sydeto.slam.view;

import static com.sydeto.slam.view.MapScreen.dark;
import static com.sydeto.slam.view.MapScreen.draw;
import static com.sydeto.slam.view.MapScreen.light;
import static com.sydeto.slam.view.MapScreen.map;
import static com.sydeto.slam.view.MapScreen.pixel;
import static com.sydeto.slam.view.MapScreen.show;
import static com.sydeto.slam.view.MapScreen.stroke;
import static com.sydeto.slam.view.MapScreen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dorrinia.slamware.robot.HealthInfo;
import com.dorrinia.slamware.robot.ImpactSensorInfo;
import com.dorrinia.slamware.robot.ImpactSensorValue;
import com.dorrinia.slamware.robot.LaserPoint;
import com.dorrinia.slamware.robot.LaserScan;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.SensorType;
import com.sydeto.slam.data.LocationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
    /**
     * Holds a PointF for each click, a string for each sensor or health report, and a RectF for
     * each relocation area.
     */
    private final List<Object> heard = new ArrayList<>();
    private final MapView.OnMapListener listener = new MapView.OnMapListener() {
        @Override
        public void onMapClick(MotionEvent event) {
            heard.add(new PointF(event.getX(), event.getY()));
        }

        @Override
        public void onSensorStatus(SensorType sensorType, int sensorValue, boolean sensorStatus) {
            heard.add(sensorType + "#" + sensorValue + "=" + sensorStatus);
        }

        @Override
        public void onHealthInfo(int severity, String message) {
            heard.add(severity + " " + message);
        }

        @Override
        public void onRelocationArea(RectF area) {
            heard.add(area);
        }
    };

    private static void assertAt(float x, float y, PointF p) {
        assertEquals(x, p.x, 0.01);
        assertEquals(y, p.y, 0.01);
    }

    @Test
    public void mapIsFittedCentredAndShadedAndOnlyTheFirstMapIsCentred() {
        MapView view = show(map());
        // 2 m of map across 400 px is 200 px a metre, and the 200 px high map is centred in 300
        // px, leaving 50 px above and below.
        assertAt(0, 50, view.mapCoordinateToWidgetCoordinateF(-1, 0.5f));
        assertAt(400, 250, view.mapCoordinateToWidgetCoordinateF(1, -0.5f));
        Bitmap screen = draw(view);
        // Widget x 145 is column 14; y 105 lies in the upper half, where that column is free, and
        // y 195 in the lower half, where it is the wall; x 375 is in the unknown columns 35 to 39.
        int free = screen.getPixel(145, 105), wall = screen.getPixel(145, 195), unknown = screen.getPixel(375, 105);
        assertTrue(light(free));
        assertTrue(dark(wall));
        assertTrue(Color.red(unknown) > 100 && Color.red(unknown) < 160);
        // The view above the map is filled with the same colour as unknown cells.
        assertEquals(screen.getPixel(200, 20), unknown);

        // The stroke pans the view by (30, 20), and the next map keeps that pan.
        stroke(view, 300, 100, 330, 120);
        view.setMap(map());
        assertAt(30, 70, view.mapCoordinateToWidgetCoordinateF(-1, 0.5f));
        // After this call the next map is fitted and centred again, back to (0, 50).
        view.setMapUpdate(false, false);
        view.setMap(map());
        assertAt(0, 50, view.mapCoordinateToWidgetCoordinateF(-1, 0.5f));
        view.setMapUpdate(false, true);
        // With the second flag true, the wall pixel at (145, 195) is drawn in the unknown colour.
        assertEquals(unknown, draw(view).getPixel(145, 195));
    }

    @Test
    public void panPinchAndRotateMoveEveryLayerTogetherAndATapReachesTheListener() {
        MapView view = show(map());
        view.setOnMapListener(listener);
        view.setRobotPose(new Pose(-0.5f, 0, 0, 0, 0, 0));

        touch(view, MotionEvent.ACTION_DOWN, 140, 150);
        // The fingers start at (140, 150) and (60, 150), 80 px apart around the midpoint (100,
        // 150), and move to (100, 210) and (100, 90), 120 px apart around the same midpoint: a
        // scale of 120 / 80 = 1.5 and a quarter turn.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 140, 150, 60, 150);
        touch(view, MotionEvent.ACTION_MOVE, 100, 210, 100, 90);
        touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 210, 100, 90);
        touch(view, MotionEvent.ACTION_UP, 100, 210);
        // 1.5 times larger and turned a quarter clockwise about the fingers' first midpoint
        assertEquals(30, view.mapDistanceToWidgetDistance(0.1f), 0.01);
        // Before the gesture this point was at (145, 195), that is (45, 45) from the pivot; scaled
        // to (67.5, 67.5) and turned clockwise on screen it becomes (-67.5, 67.5), giving (32.5,
        // 217.5).
        PointF wall = view.mapCoordinateToWidgetCoordinateF(-0.275f, -0.225f);
        assertAt(32.5f, 217.5f, wall);
        Bitmap screen = draw(view);
        assertTrue(dark(pixel(screen, wall)));
        // The robot at (-0.5, 0) sits on the pivot (100, 150), so it has not moved; the pixel 35
        // px up and left of it is checked for the robot's blue.
        int robot = screen.getPixel(100 - 35, 150 - 35);
        assertTrue(Color.blue(robot) - Color.red(robot) > 50);
        // None of the two-finger gesture came through as a click.
        assertTrue(heard.isEmpty());

        // A slow drag, at most 10 px an event, pans; cancelled, it leaves the next tap a tap.
        PointF origin = view.mapCoordinateToWidgetCoordinateF(0, 0);
        touch(view, MotionEvent.ACTION_DOWN, 200, 100);
        touch(view, MotionEvent.ACTION_MOVE, 208, 100);
        touch(view, MotionEvent.ACTION_MOVE, 216, 100);
        touch(view, MotionEvent.ACTION_CANCEL, 216, 100);
        // The finger went 16 px to the right, but the view ends only 8 px right of where it was.
        assertAt(origin.x + 8, origin.y, view.mapCoordinateToWidgetCoordinateF(0, 0));
        stroke(view, 320, 60, 322, 61);
        // After the cancelled drag, a 2 px stroke is a tap, reported once at its lift point.
        assertEquals(Arrays.<Object>asList(new PointF(322, 61)), heard);
    }

    @Test
    public void overlaysAreDrawnAtTheirWorldPointsAndConversionsRoundTrip() {
        MapView view = show(map());
        view.setRobotPose(new Pose(-0.5f, 0, 0, 0, 0, 0));
        view.setLaserScan(new LaserScan(new Pose(-0.5f, 0, 0, 0, 0, 0), new Vector<>(Arrays.asList(
                new LaserPoint(0.4f, (float) Math.PI / 2, true), new LaserPoint(0.1f, 0, false)))));
        view.setHomePose(new Pose(0.5f, 0.25f, 0, 0, 0, 0));
        view.setClickTips(new com.dorrinia.slamware.geometry.PointF(0.75f, -0.25f));
        LocationBean label = new LocationBean();
        label.setLocationNumber("A");
        label.setX(0.25f);
        label.setY(-0.3f);
        view.addLocationLabel(label);
        Bitmap screen = draw(view);
        // The robot is at widget (100, 150); the laser point 0.4 m straight up from it is (100,
        // 150 - 0.4 x 200) = (100, 70); the home point is (300, 100), sampled 20 px above.
        int robot = screen.getPixel(77, 127), laser = screen.getPixel(100, 70), home = screen.getPixel(300, 80);
        // The tip at (0.75, -0.25) is (350, 200); label A at (0.25, -0.3) is (250, 210), its
        // marker sampled 26 px above.
        int tip = screen.getPixel(350, 200), marker = screen.getPixel(250, 210 - 26);
        assertTrue(Color.blue(robot) - Color.red(robot) > 50);
        assertTrue(Color.red(laser) - Color.blue(laser) > 100);
        assertEquals(Color.GREEN, home);
        assertEquals(Color.GREEN, tip);
        assertEquals(Color.BLUE, marker);
        view.deleteLocationLabel("A");
        // Once the label is deleted, the point where its marker was is light free map again.
        assertTrue(light(draw(view).getPixel(250, 210 - 26)));

        com.dorrinia.slamware.geometry.PointF world = view.widgetCoordinateToMapCoordinate(123, 87);
        assertAt(123, 87, view.mapCoordinateToWidgetCoordinateF(world));
        // Widget (123, 87) is map pixel (123 / 10, (87 - 50) / 10) = (12.3, 3.7), counted from the
        // top-left, and cut down to (12, 3).
        assertEquals(new android.graphics.Point(12, 3), view.widgetCoordinateToMapPixelCoordinate(123, 87));
        assertAt(12.3f, 3.7f, view.mapCoordinateToMapPixelCoordinateF(world));
    }

    @Test
    public void triggeredSensorsAndKnownHealthErrorsReachTheListenerWhenDrawn() {
        MapView view = show(map());
        view.setOnMapListener(listener);
        HashMap<Integer, ImpactSensorValue> values = new HashMap<>();
        values.put(1, new ImpactSensorValue(0));
        values.put(2, new ImpactSensorValue(0));
        view.setSensors(Arrays.asList(new ImpactSensorInfo(1, SensorType.Bumper), new ImpactSensorInfo(2, SensorType.Sonar),
                new ImpactSensorInfo(3, SensorType.Cliff)), values, new Pose());
        ArrayList<HealthInfo.BaseError> errors = new ArrayList<>(Arrays.asList(new HealthInfo.BaseError(2053, 1, 1),
                new HealthInfo.BaseError(2049, 2, 1)));
        view.setHealth(new HealthInfo(true, errors), new Pose());
        draw(view);
        // A value of 0 reports true for the bumper and false for the sonar, and the cliff, which
        // has no value in the map, is not reported; of the two errors only 2053 produces a
        // message.
        assertEquals(Arrays.<Object>asList("Bumper#1=true", "Sonar#2=false", "2053 ControlBusDisconnect"), heard);
    }

    @Test
    public void aDraggedRelocationAreaIsReportedInWorldCoordinatesWhicheverWayItIsDrawn() {
        MapView view = show(map());
        view.setOnMapListener(listener);
        view.setRelocationPart(true);
        // Widget (100, 100) to (250, 220) is world x -0.5 to 0.25 and world y 0.25 to 0.5 - 170 /
        // 200 = -0.35.
        stroke(view, 100, 100, 250, 220);
        stroke(view, 250, 220, 100, 100);
        stroke(view, 100, 100, 115, 300);
        // The stroke drawn back the other way gives the same area, and the third stroke adds no
        // report.
        assertEquals(2, heard.size());
        for (Object area : heard) {
            assertAt(-0.5f, 0.25f, new PointF(((RectF) area).left, ((RectF) area).top));
            assertAt(0.25f, -0.35f, new PointF(((RectF) area).right, ((RectF) area).bottom));
        }

        view.setRelocationPart(false);
        view.setArea(new RectF(-0.5f, 0.25f, 0.25f, -0.35f));
        // The set area is drawn in blue, and (175, 100) lies on its top edge.
        assertEquals(Color.BLUE, draw(view).getPixel(175, 100));
        stroke(view, 100, 100, 130, 100);
        assertEquals(2, heard.size());
        // With relocation off, the stroke pans the view 30 px instead of reporting an area.
        assertAt(130, 100, view.mapCoordinateToWidgetCoordinateF(-0.5f, 0.25f));
    }
}
