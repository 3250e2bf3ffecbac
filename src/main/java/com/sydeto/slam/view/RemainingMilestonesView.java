/*
 * Draws, over the map, a pin marker at each location of a milestone path, plus an optional small
 * circle at a tapped map point. setMilestonePath stores the path and requests a redraw.
 * setClickTips only stores the point, so the circle appears at the next redraw. onDraw converts
 * each map coordinate to widget coordinates through the shared map view and multiplies every size
 * by getScale. The tap circle is cleared once a drawing pass finds a path with points.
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

@SuppressLint("ViewConstructor")
public class RemainingMilestonesView extends AbstractSlamView
{
    private Paint paint;
    private Path milestonePath;

    public RemainingMilestonesView(Context context, WeakReference<MapView> mapView, int color)
    {
        super(context, mapView);

        paint = new Paint();

        paint.setColor(color);
        
        paint.setAntiAlias(true);
        
        paint.setStrokeWidth(1.0f);
        
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(null != clickTips)
        {
            // The same paint is used for the tap circle and the markers, so the stroke width is
            // set again before each use.
            paint.setStrokeWidth(1.0f * getScale());
            android.graphics.PointF pf = mapView.mapCoordinateToWidgetCoordinateF(clickTips);
            canvas.drawCircle(pf.x, pf.y, 1.2f * getScale(), paint);
        }
        if (null == milestonePath || null == milestonePath.getPoints())
        {
            return;
        }
        // Cleared only after the tap circle was drawn once and a path is present, so the circle
        // shows for a single pass; without a path it is redrawn on every pass.
        clickTips = null;
        paint.setStrokeWidth(1.0f * getScale());
        // An exception from any point ends the loop, so the later markers are skipped for this
        // pass.
        try
        {
            for (Location point : milestonePath.getPoints())
            {
                android.graphics.PointF pf = mapView.mapCoordinateToWidgetCoordinateF(point.getX(), point.getY());
                
                float x = pf.x;
                float y = pf.y;
                // pin marker: triangle with its tip on the location, circle on top
                android.graphics.Path mPath = new android.graphics.Path();
                mPath.moveTo(x,y);
                // With scale 2, the tip is at (x,y), the base corners at (x±1.6, y−5.2), and the
                // circle of radius 2.4 is centred on that base line.
                mPath.lineTo(x+0.8f*getScale(),y-2.6f*getScale());
                mPath.lineTo(x-0.8f*getScale(),y-2.6f*getScale());
                mPath.close();
                canvas.drawPath(mPath,paint);
                canvas.drawCircle(x,y-2.6f*getScale(),1.2f*getScale(),paint);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private PointF clickTips;
    
    public void setClickTips(PointF point)
    {
        // No invalidate is requested here, so the circle waits for the next redraw from any cause.
        clickTips = point;
    }

    public void setMilestonePath(Path milestonePath)
    {
        this.milestonePath = milestonePath;
        // postInvalidate allows this setter to be called from a thread other than the UI thread.
        postInvalidate();
    }

}
