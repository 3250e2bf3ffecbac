/*
 * Drags a view with a finger while keeping the whole view inside the given screen size.
 * ACTION_DOWN records a grab offset that each later ACTION_MOVE reuses, and each accepted move
 * reports the new view center to the callback.
 */
package com.sydeto.slam.agent;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class DragTouchListener implements View.OnTouchListener {

    private final int screenWidth; //屏幕宽度
    private final int screenHeight; //屏幕高度
    private final OnTouchPointListener listener; //回调监听
    private int touchOffsetX,touchOffsetY; //触摸点与View位置的偏移

    public DragTouchListener(int screenWidth, int screenHeight, OnTouchPointListener listener){
        this.screenWidth=screenWidth;
        this.screenHeight=screenHeight;
        this.listener=listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){

            case MotionEvent.ACTION_DOWN: //计算触摸点与View位置的偏移
                // Offset from the touch point to the view's center: width 100 touched at x=30
                // gives 50-30=20.
                touchOffsetX=v.getWidth()/2-(int)event.getX();
                touchOffsetY=v.getHeight()/2-(int)event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // With that offset, a finger at rawX 400 gives 400+20-50=370, the left edge that
                // keeps x=30 under the finger.
                int newPositionX=(int)event.getRawX()+touchOffsetX-v.getWidth()/2;
                int newPositionY=(int)event.getRawY()+touchOffsetY-v.getHeight()/2;

                //限制View移动的范围
                int halfWidth=v.getWidth()/2;
                int halfHeight=v.getHeight()/2;
                int rawX=newPositionX+halfWidth;
                int rawY=newPositionY+halfHeight;
                // Here rawX is the view center, 370+50=420; on a 1080-wide screen it must lie in
                // 50..1030 so no part leaves the screen.
                boolean isHandleX=rawX>=halfWidth && rawX<=(screenWidth-halfWidth);
                boolean isHandleY=rawY>=halfHeight && rawY<=(screenHeight-halfHeight);

                // Out of range on either axis drops the whole step, so the view does not slide
                // along the other axis.
                if(isHandleX && isHandleY){
                    v.setX(newPositionX);
                    v.setY(newPositionY);

                    if(listener!=null){
                        listener.onTouchPoint(v,rawX,rawY);
                    }
                }
                break;
        }
        return true;
    }

    public interface OnTouchPointListener{
        void onTouchPoint(View view, float rawX,float rawY);
    }

}
