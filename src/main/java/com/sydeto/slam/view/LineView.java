/*
 * Shows a line being placed on the map and commits it as a map artifact. setPoints stores
 * endpoints in widget coordinates, clears the cached path and asks for a redraw. draw then paints
 * the segment when both ends are set, or a dot at one endpoint when only one is. Once a path has
 * been built, setArtifactUsage converts the endpoints to map coordinates, sends the line to
 * SlamManager asynchronously and clears the points.
 */
package com.sydeto.slam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dorrinia.slamware.geometry.Line;
import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.robot.ArtifactUsage;
import com.sydeto.slam.SlamManager;

import java.lang.ref.WeakReference;

@SuppressLint("ViewConstructor")
public class LineView extends AbstractSlamView {

    private final Paint linePaint;

    private boolean showStartPoint = true;
    private boolean showEndPoint = true;

    /**
     * Endpoints are kept in widget coordinates; commitLine converts them to map coordinates.
     */
    private PointF startPoint;
    private PointF endPoint;
    /**
     * Built on the first draw that has both endpoints and reused until setPoints clears it;
     * setArtifactUsage commits only while it exists.
     */
    private Path path;
    private ArtifactUsage artifactUsage;

    public LineView(Context context, WeakReference<MapView> rf, int color) {
        super(context, rf);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(3.2f);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    private void drawLine(Canvas canvas) {
        if (startPoint == null && endPoint == null) {
            return;
        }
        try {
            if (path != null) {
                canvas.drawPath(path, linePaint);
            } else if (startPoint != null && endPoint != null) {
                path = new Path();
                path.moveTo(startPoint.getX(), startPoint.getY());
                path.lineTo(endPoint.getX(), endPoint.getY());
                canvas.drawPath(path, linePaint);
            } else if (showStartPoint || showEndPoint) {
                float radius = getScale() * 1.2f;
                if (showStartPoint && startPoint != null) {
                    canvas.drawCircle(startPoint.getX(), startPoint.getY(), radius, linePaint);
                } else if (showEndPoint && endPoint != null) {
                    canvas.drawCircle(endPoint.getX(), endPoint.getY(), radius, linePaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void commitLine() {
        if (startPoint != null && endPoint != null) {
            PointF mapPointStart = mapView.widgetCoordinateToMapCoordinate(startPoint.getX(), startPoint.getY());
            PointF mapPointEnd = mapView.widgetCoordinateToMapCoordinate(endPoint.getX(), endPoint.getY());
            // The request is started without waiting for a result, and the points are cleared
            // straight after it.
            SlamManager.getInstance().addLineAsync(artifactUsage, new Line(mapPointStart, mapPointEnd), null);
        }
        if (path != null) {
            path.reset();
        }
        // Clearing both points also drops the path and requests a redraw, so the committed line
        // leaves this view.
        setPoints(null, null);
    }

    @Override
    public void draw(Canvas canvas) {
        // The line is drawn after super.draw, so it sits on top of whatever the superclass draws.
        super.draw(canvas);
        drawLine(canvas);
    }

    public void setEndpointVisibility(boolean start, boolean end) {
        this.showStartPoint = start;
        this.showEndPoint = end;
    }

    public void setPoints(PointF startPoint, PointF endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.path = null;
        refreshIfNeeded();
    }

    public void setArtifactUsage(ArtifactUsage artifactUsage) {
        this.artifactUsage = artifactUsage;
        // Without a built path the usage is only stored, for use by a later commit.
        if (path != null) {
            commitLine();
        }
    }
}
