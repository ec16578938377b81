/*
 * Draws a five-column counter bar with a label and a number in each column, and reports taps on
 * columns as indexes. setScores supplies the numbers and must be called before the first draw,
 * with at least as many values as there are labels. onTouchEvent tracks one pressed column in
 * touchedArea, and onDraw shades that column and switches its text to white. The last column shows
 * its label centered with its count below it and can never be pressed.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ralvitor.maapin.R;

public class ShopCountView extends View {

    private int downX;
    private int touchedArea = -1;

    private IOnCountItemClick mListener;
    private int[] counts;
    private String[] texts = {"优惠","商品","群组","点评","访问量"};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drawn once per column at that column's right edge; onMeasure sizes it to the full view
     * height.
     */
    private Drawable divider = getResources().getDrawable(R.drawable.btn_divider);
    private Drawable shadeDrawable = getResources().getDrawable(R.drawable.count_item_bg);

    public ShopCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShopCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setScores(int... counts){
        this.counts = counts;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = x;
            touchedArea = getTouchArea(x);
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            // A press is dropped once the finger drifts more than 10 px horizontally from the down
            // point or crosses into another column.
            if (touchedArea != -1 && (Math.abs(x - downX) > 10 || (getTouchArea(x)) != touchedArea)) {
                touchedArea = -1;
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
            // No callback and no redraw when nothing is pressed.
            if (touchedArea == -1 || touchedArea == counts.length){
                touchedArea = -1;
                break;
            }
            if (mListener != null) {
                mListener.onCountItemClick(touchedArea);
            }
            touchedArea = -1;
            invalidate();
            break;
        default:
            touchedArea = -1;
            invalidate();
            break;
        }
        return true;
    }

    private int getTouchArea(int x) {
        int txtCount = texts.length;
        // Example with width 500 and five labels: x = 250 gives 5*250/500 = 2; x = 450 gives 4,
        // the last column, so it returns -1.
        int area = Math.min(txtCount * x / getWidth(), txtCount - 1);
        return (area == txtCount - 1 ? -1 : area);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The integer division happens before the conversion to float, so any remainder pixels are
        // left out of every column.
        float width = getWidth() / texts.length;
        for (int i = 0; i < texts.length; i++) {
            // Translating before each draw puts the first divider at the first column's right edge
            // instead of at x = 0.
            canvas.translate(width, 0);
            divider.draw(canvas);
        }
        canvas.restore();
        if (touchedArea != -1){
            canvas.save();
            float left = touchedArea * width ;
            if (touchedArea != 0)left += .5;
            float right = (touchedArea + 1) * width;
            float top = 0, bottom = getHeight();
            RectF rf = new RectF(left, top, right, bottom);
            canvas.clipRect(rf);
            // Setting the shade's bounds to the clip makes it fill exactly the pressed column.
            shadeDrawable.setBounds(canvas.getClipBounds());
            shadeDrawable.draw(canvas);
            canvas.restore();
        }
        //draw mid text
        float[] xpoints = new float[texts.length];
        paint.setTextSize(getDrawSize(13));
        int h = getHeight() / texts.length;
        // ascent() is negative, so subtracting half of it moves the baseline down by about half a
        // text height.
        float baseline = h - paint.ascent() / 2;
        baseline += getDrawSize(3 + 5);
        float width2 = getWidth() / texts.length;
        for (int i = 0; i < texts.length ; i++) {
            String text = texts[i];
            float textWidth = paint.measureText(text);
            // Labels are right-aligned inside their column, 5 sp from its right edge; xpoints
            // keeps each label's left x so its number can end there.
            float x = (i + 1) * width2 - getDrawSize(5) - textWidth;
            xpoints[i] = x;
            if (i == texts.length -1 ) {
                paint.setColor(0xff575757);
                // This reduces to (2n-1)W/(2n) - textWidth/2, so with n = 5 the text is centered
                // at 9/10 of the width, the middle of the last column.
                x = ((2 * texts.length - 2) * getWidth() + getWidth() - texts.length * textWidth) / 2 / texts.length;
                canvas.drawText(text, x, baseline, paint);
                text = counts[i] + "";
                textWidth = paint.measureText(text);
                x = ((2 * texts.length - 2) * getWidth() + getWidth() - texts.length * textWidth) / 2 / texts.length;
                canvas.drawText(counts[i] + "", x, baseline + getDrawSize(12), paint);
            }else {
                if (i == touchedArea) {
                    paint.setColor(0xffffffff);
                }else
                    paint.setColor(0xff000000);
                canvas.drawText(text, x, baseline, paint);
            }
        }
        //draw numbers
        paint.setTextSize(getDrawSize(22));
        h = getHeight() / 2;
        baseline = h - paint.ascent() / 2;
        for (int i = 0; i < texts.length -1 ; i++) {
            int count;
            if (counts.length > i){
                count = counts[i];
            }else count = 0;
            // Numbers are right-aligned to end where their label starts.
            float x = xpoints[i] - paint.measureText(count+"");
            if (i == touchedArea){
                paint.setColor(0xffffffff);
            }else
                paint.setColor(0xffff0000);
            canvas.drawText(count + "", x, baseline, paint);
        }
    }

    public void setTexts(String[] stringArray) {
        texts = stringArray;
        invalidate();
    }

    private float getDrawSize(float size) {
        // Converts a size in sp to pixels using the current display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        divider.setBounds(0, 0, divider.getIntrinsicWidth(), getMeasuredHeight());
    }
    
    public interface IOnCountItemClick {
        void onCountItemClick(int pos);
    }

    public void setOnCountItemClick(IOnCountItemClick iocc) {
        this.mListener = iocc;
    }
    
}
