/*
 * Draws a ring of selectable sectors by rotating the view's own drawable about the view center,
 * and turns touches into a sector index. onLayout fixes the center and pins the drawable at top
 * center. onTouchEvent converts each touch into a signed angle from straight up with computeAngle,
 * maps it to a sector with setCurrentArea, and writes alpha levels into alphaList. onDraw paints
 * every sector whose alpha is nonzero, fades the non-current ones on each pass, and keeps
 * scheduling redraws until only the current sector is left. A sweep across all sectors plays on
 * the first draws unless a touch arrives first.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class RoundTableView extends ImageView {

    public interface IEventHandler{
        void onCenterClicked(int index);
        /**
         * Called whenever the sector under the finger changes during a touch, and with -1 once the
         * finger is lifted.
         */
        void onPointerChanged(int index);
    }

    private IEventHandler mListener;
    private int itemCount = 8;
    /**
     * Signed angle in degrees from straight up to the last touch, positive right of center, within
     * -180..180; the initial value lasts only until computeAngle first runs.
     */
    int angle = 180 / itemCount;
    private int centerX;
    int currentArea = -1 ;
    private int centerY;
    private final float alphaDroopRate = 0.7f;
    /**
     * Alpha per sector: 255 is the current sector, 178 one just left, lower values are fading, and
     * 0 is not drawn.
     */
    private int[] alphaList = new int[8];
    private int animeIndex;
    private boolean performAnimation = true;
    private Drawable draw;
    private int centerRadius;

    public RoundTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventHandler(IEventHandler eh){
        this.mListener = eh;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch stops the opening sweep and clears what it has lit so far.
        if (performAnimation){
            performAnimation=false;
            resetAlphaList();
        }
        // The third point is the top-middle of the view, so the angle is measured from straight
        // up.
        computeAngle((int) event.getX(), (int) event.getY(), centerX, centerY, centerX, 0);
        setCurrentArea(angle);
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            
            alphaList[currentArea] = 255;
        }else if (event.getAction() == MotionEvent.ACTION_MOVE){
            for (int i = 0; i < alphaList.length; i++) {
                // Demotes the sector the finger just left to 178 so drawAlphaList begins fading
                // it.
                if (alphaList[i] == 255) alphaList[i] = 178;
            }
            alphaList[currentArea] = 255;
        } else if (event.getAction() == MotionEvent.ACTION_UP){
            if (mListener != null) {
                if (currentArea != -1){
                    mListener.onCenterClicked(currentArea);
                }
                mListener.onPointerChanged(-1);
            }
            resetAlphaList();
            currentArea = -1;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            resetAlphaList();
            currentArea = -1;
        }
        invalidate();
        return true;
    }

    private void resetAlphaList() {
        for (int i = 0; i < alphaList.length; i++) {
            alphaList[i] = 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        centerX = (getRight() - getLeft()) / 2;
        centerY = -getTop() + getBottom();
        centerY = centerY / 2;
        draw = getDrawable();
        draw.setBounds(centerX - 6, 0,centerX - 6 + draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each pass of the sweep lights one sector and demotes the previous one; animeIndex is
        // never reset, so the sweep runs once per instance.
        if (performAnimation){
            alphaList[animeIndex] = 255;
            if (animeIndex > 0) alphaList[animeIndex-1] = 178;
            currentArea = animeIndex;
            animeIndex++;
            drawAlphaList(canvas);
            if (animeIndex == itemCount){
                performAnimation = false;
                resetAlphaList();
                currentArea = -1;
                invalidate();
            }else{
                invalidate();
            }
        }else if (currentArea != -1){
            // A sum of exactly 255 means only the current sector is still lit and nothing is left
            // to fade.
            if (getAlphaSum() != 255){
                drawAlphaList(canvas);
                // Fading sectors remain, so another pass is scheduled in 80 ms; each pass scales
                // their alpha by 0.7.
                postInvalidateDelayed(80);
            }else{
                canvas.rotate(getDegreeByIndex(currentArea), centerX, centerY);
                draw.setAlpha(255);
                draw.draw(canvas);
            }
        }
    }

    private void drawAlphaList(Canvas canvas){
        for (int i = 0; i < alphaList.length; i++) {
            int alpha = alphaList[i];
            if (alpha == 0) continue;
            canvas.save();
            int deg = getDegreeByIndex(i);
            canvas.rotate(deg, centerX, centerY);
            draw.setAlpha(alpha);
            draw.draw(canvas);
            if (alpha != 255){
                // Example fade from 178: 124, 86, 60, 42, 29, then 0 because 29 is below 30.
                alphaList[i] = alpha < 30 ? 0 : ((int)(alpha*alphaDroopRate));
            }
            canvas.restore();
        }
    }

    private int getAlphaSum(){
        int alphaTotleAlpha = 0;
        for (int i : alphaList) {
            alphaTotleAlpha += i;
        }
        return alphaTotleAlpha;
    }

    private void setCurrentArea(int degree) {
        final int perDegree = 360 / itemCount;
        if (degree < 0) degree += 360;
        int temp = currentArea;
        // With 8 items each sector spans 45 degrees: straight right gives 90, which is area 2;
        // straight left gives -90, then 270, which is area 6.
        currentArea = (degree / perDegree) % itemCount;
        if (temp != currentArea && mListener != null) mListener.onPointerChanged(currentArea);
    }

    private void computeAngle(int x1, int y1, int x2, int y2, int x3, int y3) {
        double A = Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
        if (A < centerRadius) return;
        double B = Math.sqrt((x2-x3)*(x2-x3) + (y2-y3)*(y2-y3));
        double C = Math.sqrt((x3-x1)*(x3-x1) + (y3-y1)*(y3-y1));
        // Law of cosines for the angle at the center between the touch and the top-middle point;
        // the result runs from 0 to 180 degrees.
        double cosA = ((A * A + B * B - C * C) / 2.0 / A / B);
        double radian = Math.acos(cosA);
        double angle = 180 * radian / Math.PI;
        this.angle = (int) angle * (x1 > centerX ? 1 : -1);
    }



    private int getDegreeByIndex(int i) {
        int deg = (360 * (i) / itemCount);
        // Example with 8 items: index 5 gives 225, which becomes -135, the same rotation.
        if (deg > 180) deg -= 360;
        return deg;
    }

}
