/*
 * Unless useDefault(true) is set, this Gallery measures itself 300 px wider than offered and,
 * after each layout, scrolls by an offset derived from its first child's half width and the
 * content centre, shifting touch x by the same amount.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery {

	private boolean def;
	private int deltaX;
	
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void useDefault(boolean def){
		this.def = def;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(def)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else{
			// In non-default mode the width is the offered size plus 300, forced exact.
			int width = MeasureSpec.getSize(widthMeasureSpec) + 300;
			super.onMeasure(width|MeasureSpec.EXACTLY, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(!def&&getChildCount()>0){
			// The extra 300 is subtracted from the width only when the view's left edge is
			// negative.
			deltaX = getChildAt(0).getWidth()/2 - ((getWidth()-(getLeft()<0?300:0) - getPaddingLeft() - getPaddingRight())/2+getPaddingLeft());
			scrollTo(-deltaX, 0);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(!def){
			// Touches are shifted by deltaX to match the scroll applied in onLayout.
			ev.setLocation(ev.getX()-deltaX, ev.getY());
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
}
