/*
 * Draws each location of a path as a round dot over the map. setPath stores the path and requests
 * a redraw. onDraw maps each location to widget coordinates through the map view and draws a point
 * whose width follows getScale.
 */
package com.sydeto.slam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.dorrinia.slamware.action.Path;
import com.dorrinia.slamware.robot.Location;

import java.lang.ref.WeakReference;

@SuppressLint("ViewConstructor")
public class RemainingPathView extends AbstractSlamView
{
    private Paint paint;
    private Path path;


    public RemainingPathView(Context context, WeakReference<MapView> mapView, int color)
    {
        super(context, mapView);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(color);

        // The round cap makes drawPoint produce circular dots instead of squares.
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Initial width only; onDraw replaces it with 2 × getScale, e.g. 6 at scale 3.
        paint.setStrokeWidth(2.0f);

    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Nothing is drawn until a path with a point list has been set.
        if (null == path || null == path.getPoints())
        {
            return;
        }
        paint.setStrokeWidth(2.0f * getScale());
        // An exception from any point ends the loop, so the remaining dots are skipped for this
        // pass.
        try
        {
            for (Location point : path.getPoints())
            {
                PointF pf = mapView.mapCoordinateToWidgetCoordinateF(point.getX(), point.getY());
                canvas.drawPoint(pf.x, pf.y, paint);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    

    public void setPath(Path path)
    {
        this.path = path;
        postInvalidate();
    }

}
