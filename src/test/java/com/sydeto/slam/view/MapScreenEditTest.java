/*
 * Checks MapView edits made straight on the view with no robot: clearing the map, rubber points
 * just off the map, tap hits on lines close to the axes, and DragTouchListener moving a plain View
 * by its finger. show fills a 20x20 map with one cell value, fits it into a 200x200 view and keeps
 * the Map, so that a test can compare its cell array after an edit.
 */
package com.sydeto.slam.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.dorrinia.slamware.geometry.Line;
import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.geometry.Size;
import com.dorrinia.slamware.robot.ArtifactUsage;
import com.dorrinia.slamware.robot.Map;
import com.sydeto.slam.agent.DragTouchListener;
import com.sydeto.slam.data.Rubber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenEditTest {
    /**
     * The rubber test reads the cells back from this object after editing through the view.
     */
    private Map map;

    // A 1 m square map of 20x20 cells from (0, 0), fitted into a 200x200 view: 10 px a cell,
    // widget (x, y) is world (x / 200, 1 - y / 200).
    private MapView show(byte cell) {
        // 20 x 20 cells, all given the same value below.
        byte[] data = new byte[400];
        Arrays.fill(data, cell);
        map = new Map(new RectF(0, 0, 1, 1), new PointF(0.05f, 0.05f), new Size(20, 20), data);
        return MapScreen.show(map, 200, 200);
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void clearMapLeavesNoOldMapOnScreen() {
        MapView view = show((byte) -128);
        // Before clearing, the occupied map is drawn dark in the middle of the view.
        assertTrue(Color.red(drawn(view).getPixel(100, 100)) < 60);
        view.clearMap();
        // Lets queued main-looper work run before the view is drawn again.
        ShadowLooper.idleMainLooper();
        int[] pixels = new int[200 * 200];
        drawn(view).getPixels(pixels, 0, 200, 0, 0, 200, 200);
        for (int pixel : pixels) {
            // Every pixel has red above 60, so no dark occupied cell is left anywhere on screen.
            assertTrue(Color.red(pixel) > 60);
        }
    }

    @Test
    public void rubberPointsPastTheMapEdgeChangeNoCell() {
        MapView view = show((byte) 127);
        byte[] expected = map.getData().clone();
        // Widget (55, 55) is map pixel (5.5, 5.5), column 5 and row 5 from the top, which is data
        // row 20 - 1 - 5 = 14 because data rows count up from the bottom.
        expected[14 * 20 + 5] = -128;
        view.setRubberMode(Rubber.RUBBER_BLACK);
        // Map pixels (20.5, 5.5) and (5.5, 20.5) lie just past the right and bottom edges.
        view.modifyMapWidget(Arrays.asList(new android.graphics.PointF(205, 55),
                new android.graphics.PointF(55, 205), new android.graphics.PointF(55, 55)));
        // Only the one in-map point changed a cell; the two points just past the edges changed
        // nothing.
        assertArrayEquals(expected, map.getData());
    }

    @Test
    public void tapBesideANearVerticalOrNearHorizontalLineHitsItWhicheverWayItWasDrawn() {
        MapView view = show((byte) 127);
        // Drawn upward: widget (100, 180) to (102, 20); drawn leftward: widget (190, 60) to (130, 59).
        view.setLines(ArtifactUsage.ArtifactUsageVirtualWall, Arrays.asList(
                new Line(1, new PointF(0.5f, 0.1f), new PointF(0.51f, 0.9f)),
                new Line(2, new PointF(0.95f, 0.7f), new PointF(0.65f, 0.705f))));
        assertEquals(1, view.removeLine(ArtifactUsage.ArtifactUsageVirtualWall, new Point(100, 100)));
        assertEquals(2, view.removeLine(ArtifactUsage.ArtifactUsageVirtualWall, new Point(160, 60)));
    }

    @Test
    public void dragMovesTheViewByWhatTheFingerMoved() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 80);
        // The view sits at (100, 200) on screen and is 100 by 80 px.
        view.setX(100);
        view.setY(200);
        final float[] reported = new float[2];
        view.setOnTouchListener(new DragTouchListener(1000, 1000, new DragTouchListener.OnTouchPointListener() {
            @Override
            public void onTouchPoint(View v, float rawX, float rawY) {
                reported[0] = rawX;
                reported[1] = rawY;
            }
        }));
        // Down at (30, 20) inside the view, that is (130, 220) on screen, then the finger moves by (30, 50).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 270, 0));
        // The view moved by what the finger moved: 100 + 30 and 200 + 50.
        assertEquals(130, view.getX(), 0);
        assertEquals(250, view.getY(), 0);
        // The reported point is the moved view's centre: 130 + 100 / 2 and 250 + 80 / 2.
        assertArrayEquals(new float[]{180, 290}, reported, 0);
    }
}
