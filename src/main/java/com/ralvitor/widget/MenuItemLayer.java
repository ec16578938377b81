/*
 * Shows its image only while a finger is down or moving on it, and at the same moments shows or
 * hides the parent's third child; the touch is then passed on normally, so clicks still work.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MenuItemLayer extends ImageView {

	private boolean draw;
	
	public MenuItemLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(draw)
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean d = draw;
		// Visibility and redraw change only on a switch between pressed and released; the parent
		// must be a ViewGroup with at least three children.
		draw = event.getAction()==MotionEvent.ACTION_MOVE||event.getAction()==MotionEvent.ACTION_DOWN;
		if(d!=draw){
			((ViewGroup)getParent()).getChildAt(2).setVisibility(draw?VISIBLE:GONE);
			invalidate();
		}
		return super.onTouchEvent(event);
	}
	
}
