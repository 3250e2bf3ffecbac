/*
 * Draws map-coordinate line segments plus a marker for one selected point, and finds the segment
 * closest to a touched widget point. Each draw converts endpoints through mapView, so lines follow
 * the map's current transform. setLines, setLine, clearLines and selectLineAt change the state and
 * call refreshIfNeeded. persistSelection decides whether the marker survives the draw that shows
 * it. findNearestLineId keeps the segments whose padded bounding box holds the touch, then ranks
 * them by how far the slope from the segment start to the touch differs from the segment's own
 * slope.
 */
package com.sydeto.slam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.dorrinia.slamware.geometry.Line;
import com.dorrinia.slamware.geometry.PointF;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressLint("ViewConstructor")
public class VirtualLineView extends AbstractSlamView {

    private final Paint paint;

    /**
     * Stored as passed by setLines; clearLines empties this same list.
     */
    private List<Line> lines;

    /**
     * Marker position in map coordinates.
     */
    private PointF selectedPoint;

    /**
     * When false, drawLines shows the marker once and then drops it.
     */
    private boolean persistSelection;

    public VirtualLineView(Context context, WeakReference<MapView> mapView, int color) {
        super(context, mapView);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(0.6F);
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawLines(Canvas canvas) {
        // 画线起始点
        if (selectedPoint != null) {
            paint.setStrokeWidth(0.6F * getScale());
            final android.graphics.PointF p = mapView.mapCoordinateToWidgetCoordinateF(selectedPoint);
            // A scale of 10 gives a 12 pixel radius.
            float radius = 1.2F * getScale();
            canvas.drawCircle(p.x, p.y, radius, paint);
            if (!persistSelection) {
                selectedPoint = null;
            }
        }

        // The marker is drawn even when there are no lines.
        if (lines == null || lines.isEmpty()) {
            return;
        }
        try {
            paint.setStrokeWidth(0.6F * getScale());
            for (Line line : lines) {
                final android.graphics.PointF start = mapView.mapCoordinateToWidgetCoordinateF(line.getStartPoint());
                final android.graphics.PointF end = mapView.mapCoordinateToWidgetCoordinateF(line.getEndPoint());
                if (start.x == end.x && start.y == end.y) {
                    // 起点与终点重合，画点
                    canvas.drawPoint(start.x, start.y, paint);
                } else {
                    canvas.drawLine(start.x, start.y, end.x, end.y, paint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the segment ID, or -1 when no segment qualifies. Example: start (0, 0) and end (100,
     * 50) give lineSlope 0.5; a touch at (40, 22) lies inside the box and gives pointSlope 0.55, a
     * difference of 0.05, which is under the limit of 5.
     */
    private int findNearestLineId(Point point) {
        final float LINE_DISTANCE = 5F;
        float distance;
        float bestDistance = Float.MAX_VALUE;
        int lineId = -1;
        if (lines == null || lines.isEmpty()) {
            return lineId;
        }
        try {
            for (Line line : lines) {
                final android.graphics.PointF startP = mapView.mapCoordinateToWidgetCoordinateF(line.getStartPoint());
                final android.graphics.PointF endP = mapView.mapCoordinateToWidgetCoordinateF(line.getEndPoint());
                float margin = 7F;
                // The box around each segment is widened by 7 pixels on every side, so a
                // horizontal or vertical segment still has a touchable area.
                float startX = Math.min(startP.x, endP.x) - margin, endX = Math.max(startP.x, endP.x) + margin;
                float startY = Math.min(startP.y, endP.y) - margin, endY = Math.max(startP.y, endP.y) + margin;
                if (point.x < startX
                        || point.x > endX
                        || point.y < startY
                        || point.y > endY) {
                    // 不存于矩形框内就不需要统计了
                    continue;
                }

                // 比较点与起点连线的斜率和线段斜率之差
                float lineSlope, pointSlope = 0;
                // For steep segments, dx/dy is compared instead of dy/dx. Example: start (0,0),
                // end (2,40): 40 > 20, so lineSlope = 2/40 = 0.05.
                if (Math.abs(endP.y - startP.y) > Math.abs(endP.x - startP.x) * 10F) {
                    // When the denominator would be zero, the slope is taken as 0.
                    pointSlope = (point.y == startP.y) ? 0 : ((point.x - startP.x) / (point.y - startP.y));
                    lineSlope = (endP.y == startP.y) ? 0 : ((endP.x - startP.x) / (endP.y - startP.y));
                } else {
                    pointSlope = (point.x == startP.x) ? 0 : ((point.y - startP.y) / (point.x - startP.x));
                    lineSlope = (endP.x == startP.x) ? 0 : ((endP.y - startP.y) / (endP.x - startP.x));
                }
                distance = Math.abs(pointSlope - lineSlope);
                // Only differences under 5 count; among those the smallest wins, and a tie keeps
                // the earlier segment.
                if (distance < LINE_DISTANCE) {
                    if (lineId == -1) {
                        bestDistance = distance;
                        lineId = line.getSegmentId();
                    } else {
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            lineId = line.getSegmentId();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lineId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLines(canvas);
    }

    public void setLines(List<Line> lines) {
        this.lines = lines;
        refreshIfNeeded();
    }

    // 记录画线的起始点
    public void setLine(PointF pointF) {
        // Trace, if the draw runs after this call returns: the first call leaves persistSelection
        // true, so its marker stays. The second call sets it false, so that marker is drawn once
        // and cleared.
        this.selectedPoint = pointF;
        refreshIfNeeded();
        // 每次都反转，这样才能实现第一次保持不变，第二次才擦除的效果
        persistSelection = !persistSelection;
    }

    /**
     * Returns false when there were no lines; the selection is still dropped, but no refresh is
     * requested in that case.
     */
    public boolean clearLines() {
        this.persistSelection = false;
        this.selectedPoint = null;
        if (lines == null || lines.isEmpty()) {
            return false;
        }
        this.lines.clear();
        refreshIfNeeded();
        return true;
    }

    public int selectLineAt(Point point) {
        // The touched point becomes a marker that is shown for one draw only.
        this.persistSelection = false;
        if (point == null) {
            return -1;
        }
        this.selectedPoint = mapView.widgetCoordinateToMapCoordinate(point.x, point.y);
        refreshIfNeeded();
        // The search uses the widget point, while the marker uses its map conversion.
        return findNearestLineId(point);
    }

}
