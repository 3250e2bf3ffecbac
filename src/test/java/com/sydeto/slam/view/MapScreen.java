package com.sydeto.slam.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dorrinia.slamware.geometry.Size;
import com.dorrinia.slamware.robot.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * A 400x300 MapView on an activity, showing a 40x20 map of 5 cm cells from (-1, -0.5): fitted at
 * 10 px a cell, map pixel (c, r) spans widget (10c, 50 + 10r). Cells are free but for a wall in
 * column 14 (world x -0.3..-0.25) over the lower half (world y below 0) and unknown columns 35-39.
 */
final class MapScreen {
    static Map map() {
        byte[] cells = new byte[40 * 20];
        for (int i = 0; i < cells.length; i++) {
            int column = i % 40;
            cells[i] = (byte) (column >= 35 ? 0 : column == 14 && i < 400 ? -128 : 127);
        }
        return new Map(new RectF(-1, -0.5f, 1, 0.5f), new com.dorrinia.slamware.geometry.PointF(0.05f, 0.05f),
                new Size(40, 20), cells);
    }

    static MapView show(Map map) {
        return show(map, 400, 300);
    }

    static MapView show(Map map, int width, int height) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView view = new MapView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(width, height));
        ShadowLooper.idleMainLooper();
        view.setMap(map);
        ShadowLooper.idleMainLooper();
        return view;
    }

    static Bitmap draw(MapView view) {
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int pixel(Bitmap bitmap, PointF p) {
        return bitmap.getPixel(Math.round(p.x), Math.round(p.y));
    }

    static boolean dark(int color) {
        return Color.red(color) < 60 && Color.blue(color) < 60;
    }

    static boolean light(int color) {
        return Color.red(color) > 200 && Color.green(color) > 200 && Color.blue(color) > 200;
    }

    /** One finger down at the first point, moved to the second and lifted there. */
    static void stroke(MapView view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Sends one event with a pointer at each (x, y) pair given. */
    static void touch(MapView view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Waits up to five seconds for what the robot answers to come true. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
