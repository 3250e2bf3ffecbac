/*
 * Records a single-finger stroke as a path and shows it in yellow while the finger moves. On
 * release it turns the stroke into widget pixel points for MapView.modifyMapWidget. The owner
 * forwards touch events to handleTouch: DOWN starts the stroke, each MOVE extends it, and UP draws
 * the path into an offscreen bitmap and hands it to a SnapshotTask on TaskExecutor. The task scans
 * the bitmap on its own thread, then posts a clear to the UI thread and calls onStopUpdate(true),
 * the counterpart of the onStopUpdate(false) made at release. The path and the touching flag are
 * shared by the UI thread and the task.
 */
package com.sydeto.slam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.sydeto.slam.util.SlamLogUtils;
import com.sydeto.slam.util.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class RubberView extends View {

    /**
     * Holds every segment since the last clear; only clear resets it.
     */
    private final Path path;

    private final Paint paint;

    private final MapView mapView;

    /**
     * End point of the last segment, used as both the start and the control point of the next
     * quadTo.
     */
    private float lastX, lastY;

    /**
     * Stroke width in pixels from setPixelWidth; zero or less keeps the current width, which
     * starts at 15.
     */
    private int pixelWidth;

    /**
     * Set on DOWN and cleared only by clear; onDraw paints the path only while it is set, and
     * clear does nothing once it is false.
     */
    private boolean drawing;

    /**
     * True between DOWN and UP or CANCEL; the runnable a SnapshotTask posts reads it to decide
     * whether the path may be cleared.
     */
    private boolean touching;

    /**
     * The weak reference is read once and a strong reference is kept; if it was already cleared,
     * mapView is null.
     */
    public RubberView(Context context, WeakReference<MapView> mapView) {
        super(context);
        this.mapView = mapView.get();
        this.path = new Path();

        paint = new Paint();
        paint.setStrokeWidth(15F);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    private void startStroke(float x, float y) {
        // Applied only at stroke start, so a width set mid-stroke takes effect on the next stroke.
        if (pixelWidth > 0) {
            paint.setStrokeWidth(pixelWidth);
        }
        drawing = true;
        touching = true;
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        this.invalidate();
    }

    private void moveStroke(float x, float y) {
        // The control point equals the segment's start, so each quadratic segment is a straight
        // line from the previous touch point to this one.
        path.quadTo(lastX, lastY, x, y);
        lastX = x;
        lastY = y;
        this.invalidate();
    }

    private void saveSnapshot() {
        final int w = this.getWidth();
        final int h = this.getHeight();
        SlamLogUtils.i("view width=" + w + ", height=" + h);
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Drawn with the same paint, so the bitmap holds the pixels shown on screen, including
        // anti-aliased edge pixels with partial alpha.
        canvas.drawPath(path, paint);
        // Cleared before the task is queued, so the task's posted clear is not skipped for this
        // stroke.
        touching = false;
        mapView.onStopUpdate(false);
        TaskExecutor.getInstance().execute(new SnapshotTask(bitmap));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawing && path != null) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Returns true for every action, so the whole gesture counts as consumed; x and y are in this
     * view's coordinates.
     */
    public boolean handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                moveStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                saveSnapshot();
                break;
            case MotionEvent.ACTION_CANCEL:
                // The aborted stroke is dropped, not applied.
                touching = false;
                clear();
                break;
            default:
                break;
        }
        return true;
    }

    public void clear() {
        if (drawing) {
            drawing = false;
            if (path != null) {
                path.reset();
                this.postInvalidate();
            }
        }
    }

    public void setPixelWidth(int pixelWidth) {
        this.pixelWidth = pixelWidth;
    }

    private class SnapshotTask implements Runnable {

        private Bitmap bitmap;

        private SnapshotTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Scans column by column and keeps each pixel that is neither fully transparent nor pure
         * black, recording its column and row. A 1080 by 1920 view costs 2,073,600 getPixel calls.
         */
        private void extractPoints() {
            if (bitmap != null) {
                final List<PointF> pointFList = new ArrayList<>();
                final int w = bitmap.getWidth();
                final int h = bitmap.getHeight();
                for (int i = 0; i < w; i++) {
                    for (int j = 0; j < h; j++) {
                        int pixel = bitmap.getPixel(i, j);
                        int alpha = Color.alpha(pixel);
                        if (alpha == 0) {
                            continue;
                        }
                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        if (r == 0 && g == 0 && b == 0) {
                            continue;
                        }
                        pointFList.add(new PointF(i, j));
                    }
                }
                if (!pointFList.isEmpty()) {
                    mapView.modifyMapWidget(pointFList);
                }
                // With the reference dropped, a second run of the same task skips the scan.
                bitmap = null;
            }
            // Clearing and resuming updates also happen when the bitmap is null or no point was
            // found. The path is cleared on the UI thread, and not while a new stroke is drawn:
            // that stroke's path holds this one too, and its own task clears it.
            RubberView.this.post(new Runnable() {
                @Override
                public void run() {
                    if (!touching) {
                        clear();
                    }
                }
            });
            // Runs on the executor thread right after the post, so it can happen before the posted
            // clear.
            mapView.onStopUpdate(true);
        }

        @Override
        public void run() {
            extractPoints();
        }

    }

}
