/*
 * Map overlay that draws a filled marker at a clicked world point and the remaining path as dots,
 * converting each world coordinate through MapView at draw time. setClickTips and setRemaining
 * store data and request a redraw, and onDraw paints the tip first, then the path. After a path
 * has been drawn, the first draw without one also clears the click tip.
 */
package com.sydeto.slam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorrinia.slamware.action.Path;
import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.robot.Location;

import java.lang.ref.WeakReference;

/**
 * 类说明：剩余里程
 */
@SuppressLint("ViewConstructor")
public class RemainingMileageView extends AbstractSlamView {
    private final Paint circlePaint;
    private final Paint pathPaint;
    private PointF clickTipPoint;
    private Path remainingPath;
    /**
     * True after the path has been drawn since the last click tip, which lets a later empty path
     * clear the tip.
     */
    private boolean pathDrawn;

    public RemainingMileageView(Context context, WeakReference<MapView> mapView, int color) {
        super(context, mapView);
        circlePaint = new Paint();
        circlePaint.setColor(color);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(1f);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setColor(color);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(2.0f);
    }

    private void drawClickTip(Canvas canvas) {
        if (clickTipPoint == null) {
            return;
        }
        try {
            // Stroke width and radius scale with getScale(), so the marker grows and shrinks with
            // zoom.
            circlePaint.setStrokeWidth(getScale() * 1f);
            android.graphics.PointF dst = mapView.mapCoordinateToWidgetCoordinateF(clickTipPoint);
            canvas.drawCircle(dst.x, dst.y, getScale() * 1.2f, circlePaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawRemainingPath(Canvas canvas) {
        if (remainingPath == null || remainingPath.getPoints() == null) {
            // Once the drawn path is gone, the click tip is cleared as well
            if (pathDrawn) {
                pathDrawn = false;
                clickTipPoint = null;
            }
            return;
        }
        try {
            // The dots are drawn as points whose size follows the stroke width, so they also scale
            // with zoom.
            pathPaint.setStrokeWidth(getScale() * 2.0f);
            for (Location location : remainingPath.getPoints()) {
                android.graphics.PointF point = mapView.mapCoordinateToWidgetCoordinateF(location.getX(), location.getY());
                canvas.drawPoint(point.x, point.y, pathPaint);
            }
            pathDrawn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The tip is drawn first, so path dots paint over it.
        drawClickTip(canvas);
        drawRemainingPath(canvas);
    }

    public void setClickTips(PointF tips) {
        clickTipPoint = tips;
        // Resetting the flag keeps a still-empty path from wiping this new tip on the next draw.
        pathDrawn = false;
        refreshIfNeeded();
    }

    public void setRemaining(Path remainingMilestones, Path remainingPath) {
        this.remainingPath = remainingPath;
        // Passing two nulls stores the null path without requesting a redraw, so the tip is
        // cleared only on the next draw triggered elsewhere.
        if (remainingMilestones != null || remainingPath != null) {
            refreshIfNeeded();
        }
    }
}
