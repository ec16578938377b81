/*
 * Shows a grade from 0 to 10 as five stars, where each star counts for two points so that odd
 * grades show a half star. The constructor reads the grade, size and spacing from unnamespaced XML
 * attributes and picks the drawables. onDraw draws five full stars and then covers the unearned
 * part by drawing five empty stars inside a clip. When the view is clickable, a touch sets the
 * grade from the x position and rounds it up to whole stars.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ralvitor.maapin.R;

public class StarGradeView extends View {

    private int mGrade;
    private Drawable star;
    private Drawable noStar;

    private int starPadding;

    public StarGradeView(Context context){
        this(context, null);
    }

    public StarGradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean isSmall = false;
        if (attrs != null) {
            mGrade = attrs.getAttributeIntValue(null, "grade", 0);
            isSmall = attrs.getAttributeBooleanValue(null, "small", isSmall);
            // star_padding defaults to 3 only when attrs is present; without attrs the padding
            // stays 0.
            starPadding = attrs.getAttributeIntValue(null,"star_padding",3);
        }
        init(isSmall);
    }

    public int getGrade() {
        return mGrade;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        if(isClickable()){
            int x = (int) event.getX();
            int temp = compGrade(x);
            if (temp != mGrade) {
                mGrade = temp;
                invalidate();
            }
            // Rounds an odd grade up so touches select whole stars; the pending redraw reads the
            // rounded value.
            mGrade += (mGrade % 2 == 0 ? 0 : 1);
            handled = true;
        }else handled = super.onTouchEvent(event);
        return handled;
    }

    private int compGrade(int x) {
        if (x < (starPadding / 2)) return 0;
        // Example with a 20 px star and padding 3: x = 5 gives 1, x = 15 gives 1 + 30/23 = 2, and
        // x = 100 gives 1 + 200/23 = 9.
        int grade = 1 + (2 * x) / (starPadding + star.getIntrinsicWidth());
        grade = Math.min(10, grade);
        return grade;
    }

    private void init(boolean isSmall) {
        if (isSmall) {
            star = getResources().getDrawable(R.drawable.small_star_full);
            noStar = getResources().getDrawable(R.drawable.small_star_empty);
        } else {
            star = getResources().getDrawable(R.drawable.star_full);
            noStar = getResources().getDrawable(R.drawable.star_empty);
        }
        star.setBounds(0,0,star.getIntrinsicWidth(), star.getIntrinsicHeight());
        noStar.setBounds(0,0,noStar.getIntrinsicWidth(), noStar.getIntrinsicHeight());
    }

    public void setGrade(int grade) {
        if (grade < 0 || grade > 10){
            Log.e(getClass().getSimpleName(), "set Grade shall be in [0,10]. Error value->" + grade);
            return;
        }
        this.mGrade = grade;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 5 * star.getIntrinsicWidth() + 4 * starPadding + (starPadding / 2);
        int height = star.getIntrinsicHeight();
        // Both specs are forced to EXACTLY, so the parent's constraints are ignored and the view
        // is always its content size, for example 5*20 + 4*3 + 1 = 113 px wide.
        widthMeasureSpec = 0 | MeasureSpec.EXACTLY | width;
        heightMeasureSpec = 0 | MeasureSpec.EXACTLY | height;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int wid = (star.getIntrinsicWidth() + starPadding);
        canvas.translate(starPadding / 2, 0);
        // Saved after the half-padding shift, so the empty stars below start from the same origin
        // as the full ones.
        canvas.save();
        star.draw(canvas);
        canvas.translate(wid, 0);
        star.draw(canvas);
        canvas.translate(wid, 0);
        star.draw(canvas);
        canvas.translate(wid, 0);
        star.draw(canvas);
        canvas.translate(wid, 0);
        star.draw(canvas);
        canvas.restore();
        Rect r = new Rect();
        r.right = getWidth();
        r.bottom = getHeight();
        r.left += star.getIntrinsicWidth() * mGrade / 2;
        // Example with a 20 px star and padding 3: grade 3 gives 30 + 1*3 = 33, the middle of the
        // second star, which spans 23..43; grade 10 gives 112, the end of the fifth star.
        r.left += (mGrade > 2 ? (((mGrade + 1) / 2) -1) * starPadding : 0);
        // Only the part right of the grade boundary receives the empty stars, so the full stars
        // stay visible to its left.
        canvas.clipRect(r);
        noStar.draw(canvas);
        canvas.translate(wid , 0);
        noStar.draw(canvas);
        canvas.translate(wid, 0);
        noStar.draw(canvas);
        canvas.translate(wid, 0);
        noStar.draw(canvas);
        canvas.translate(wid, 0);
        noStar.draw(canvas);
    }
}
