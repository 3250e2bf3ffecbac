/*
 * A touch overlay for drawing either a line or a rectangle over the map, and for showing a
 * selected rectangle. handleTouch records the press point and rebuilds a preview path on each
 * move. On release it either sends a line in map coordinates to SlamManager, when an ArtifactUsage
 * is given, or hands a rectangle in map coordinates to the map view as a relocation area. onDraw
 * shows the preview while drawing is set and a path exists. Otherwise it shows the area given to
 * setArea, mapped back to widget coordinates so that it follows the map.
 */
package com.sydeto.slam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.dorrinia.slamware.geometry.Line;
import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.robot.ArtifactUsage;
import com.sydeto.slam.SlamManager;
import com.sydeto.slam.util.SlamLogUtils;

import java.lang.ref.WeakReference;

@SuppressLint("ViewConstructor")
public class AreaView extends View {

    /**
     * Widget coordinates of the press, which become the fixed end of the line or the fixed corner
     * of the rectangle.
     */
    private float startX, startY;
    /**
     * Set on press and cleared only by reset; it decides whether onDraw shows the preview or
     * selectedArea.
     */
    private boolean drawing;
    private final Paint paint;
    /**
     * Multiplier for the selected area's stroke width, supplied by setArea.
     */
    private float strokeScale = 1.0F;

    private Path path;
    private final MapView mapView;
    /**
     * Area in map coordinates; left/top and right/bottom hold two opposite corners.
     */
    private RectF selectedArea;

    public AreaView(Context context, WeakReference<MapView> wkMapView) {
        super(context);
        mapView = wkMapView.get();
        paint = new Paint();
        paint.setStrokeWidth(1.2f);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    /**
     * close adds a segment back along the same line, so the preview still looks like one line.
     */
    private void drawLinePreview(float x, float y) {
        float x1 = startX;
        float y1 = startY;
        path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x, y);
        path.close();
        invalidate();
    }

    /**
     * A drag of no more than 15 pixels on both axes counts as a tap and adds nothing. For example,
     * dx 10 and dy 20 passes, because one axis is over 15.
     */
    private void finishLine(float x, float y, ArtifactUsage usage) {
        float x1 = startX;
        float y1 = startY;
        float width = Math.abs(x - x1);
        float height = Math.abs(y - y1);
        SlamLogUtils.i("line widget width=" + width + ",height=" + height);
        if (width <= 15.0F && height <= 15.0F) {
            reset();
            return;
        }
        //世界坐标
        PointF point1 = mapView.widgetCoordinateToMapCoordinate(x1, y1);
        //世界坐标
        PointF point2 = mapView.widgetCoordinateToMapCoordinate(x, y);
        float w = Math.abs(point2.getX() - point1.getX());
        float h = Math.abs(point2.getY() - point1.getY());
        SlamLogUtils.i("line map width=" + w + ",height=" + h);
        // The line is also dropped when both map spans are 0.1 or less; reset runs either way.
        if (w > 0.1f || h > 0.1f) {
            SlamManager.getInstance().addLineAsync(usage, new Line(point1, point2), null);
        }
        reset();
    }

    /**
     * Both branches trace the same rectangle from the press corner, only visiting the other three
     * corners in a different order.
     */
    private void drawRectPreview(float x, float y) {
        float x1 = startX;
        float y1 = startY;
        path = new Path();
        path.moveTo(x1, y1);
        if (y > y1) {
            path.lineTo(x1, y);
            path.lineTo(x, y);
            path.lineTo(x, y1);
        } else {
            path.lineTo(x, y1);
            path.lineTo(x, y);
            path.lineTo(x1, y);
        }
        path.close();
        invalidate();
    }

    /**
     * Unlike a line, a rectangle needs more than 20 pixels on both axes, so a 100 by 15 drag is
     * rejected.
     */
    private void finishArea(float x, float y) {
        float x1 = startX;
        float y1 = startY;
        float width = Math.abs(x - x1);
        float height = Math.abs(y - y1);
        SlamLogUtils.i("area widget width=" + width + ",height=" + height);
        if (width <= 20.0F || height <= 20.0F) {
            reset();
            return;
        }
        //世界坐标
        PointF point1;
        PointF point2;
        // Chooses the corners so that point1 comes from the smaller widget x and y and point2 from
        // the larger, whichever way the drag went. For example, a drag from (200,300) to (50,100)
        // converts (50,100) and then (200,300).
        if (y1 < y) {
            if (x1 < x) {
                point1 = this.mapView.widgetCoordinateToMapCoordinate(x1, y1);
                point2 = this.mapView.widgetCoordinateToMapCoordinate(x, y);
            } else {
                point1 = this.mapView.widgetCoordinateToMapCoordinate(x, y1);
                point2 = this.mapView.widgetCoordinateToMapCoordinate(x1, y);
            }
        } else {
            if (x1 < x) {
                point1 = this.mapView.widgetCoordinateToMapCoordinate(x1, y);
                point2 = this.mapView.widgetCoordinateToMapCoordinate(x, y1);
            } else {
                point1 = this.mapView.widgetCoordinateToMapCoordinate(x, y);
                point2 = this.mapView.widgetCoordinateToMapCoordinate(x1, y1);
            }
        }
        float w = Math.abs(point2.getX() - point1.getX());
        float h = Math.abs(point2.getY() - point1.getY());
        SlamLogUtils.i("area map width=" + w + ",height=" + h);
        // Both map spans must be at least 0.5. On success reset is not called, so the preview
        // stays on screen until reset runs.
        if (w >= 0.5f && h >= 0.5f) {
            mapView.dispatchRelocationArea(new RectF(point1.getX(), point1.getY(), point2.getX(), point2.getY()));
        } else {
            reset();
        }
    }

    @SuppressLint("DrawAllocation")
    private void drawSelectedArea(Canvas canvas) {
        // Each corner is mapped on its own and the corners are joined as a polygon, so the outline
        // follows the projection of every point rather than staying axis-aligned.
        if (selectedArea != null) {
            try {
                // The width is set on the shared paint, so a scale of 2 gives 2.4, and later
                // previews also draw at this width.
                paint.setStrokeWidth(1.2f * strokeScale);
                Point p1 = mapView.mapCoordinateToWidgetCoordinate(selectedArea.left, selectedArea.top);
                Point p2 = mapView.mapCoordinateToWidgetCoordinate(selectedArea.left, selectedArea.bottom);
                Point p3 = mapView.mapCoordinateToWidgetCoordinate(selectedArea.right, selectedArea.bottom);
                Point p4 = mapView.mapCoordinateToWidgetCoordinate(selectedArea.right, selectedArea.top);
                Path path = new Path();
                path.moveTo(p1.x, p1.y);
                path.lineTo(p2.x, p2.y);
                path.lineTo(p3.x, p3.y);
                path.lineTo(p4.x, p4.y);
                path.close();
                canvas.drawPath(path, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawing && path != null) {
            canvas.drawPath(path, paint);
        } else {
            drawSelectedArea(canvas);
        }
    }

    /**
     * Always returns true, so the caller consumes the whole gesture. A null artifactUsage selects
     * the rectangle handling on move and on release, so the same value must be passed for every
     * event of a gesture. Other actions, such as cancel, are ignored.
     */
    public boolean handleTouch(final MotionEvent event, ArtifactUsage artifactUsage) {
        try {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = x;
                    startY = y;
                    drawing = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (artifactUsage != null) {
                        drawLinePreview(x, y);
                    } else {
                        drawRectPreview(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (artifactUsage != null) {
                        finishLine(x, y, artifactUsage);
                    } else {
                        finishArea(x, y);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void setArea(RectF area, float scale) {
        // A null area clears the rectangle from the screen.
        selectedArea = area;
        strokeScale = scale;
        postInvalidate();
    }

    /**
     * Clears only the preview; selectedArea is kept, so onDraw falls back to showing it.
     */
    public void reset() {
        if (path != null) {
            path.reset();
            postInvalidate();
        }
        drawing = false;
    }
}
