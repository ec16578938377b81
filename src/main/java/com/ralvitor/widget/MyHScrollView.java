/*
 * Shows or hides a pair of left and right arrow views to match the scroll position, recomputing on
 * every invalidate; clicking an arrow scrolls in that direction through
 * HorizontalScrollView.arrowScroll.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class MyHScrollView extends HorizontalScrollView {

	private View lArrow, rArrow;
	
	public MyHScrollView(Context context) {
		this(context, null);
	}
	public MyHScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void invalidate() {
		super.invalidate();
		arrowControl(-getScrollX(), -getScrollY());
	}
	
	public void setArrow(View lArrow, View rArrow){
		this.lArrow = lArrow;
		this.rArrow = rArrow;
		lArrow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				arrowScroll(FOCUS_LEFT);
			}
		});
		rArrow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				arrowScroll(FOCUS_RIGHT);
			}
		});
	}
	
	private void arrowControl(int x, int y){
		// Does nothing until setArrow has supplied both views. The edge tests use half the width
		// of the first item inside the single ViewGroup child, so an arrow hides once the view is
		// within half an item of that end: with a 100 px first item, an offset up to 50 hides the
		// left arrow.
		if(lArrow!=null&&rArrow!=null){
			
			// Content no wider than the view needs no arrows.
			if(getWidth()>=computeHorizontalScrollRange()){
				lArrow.setVisibility(View.GONE);
				rArrow.setVisibility(View.GONE);
			}else if(computeHorizontalScrollOffset()<=((ViewGroup)getChildAt(0)).getChildAt(0).getWidth()/2){
				lArrow.setVisibility(View.GONE);
				rArrow.setVisibility(View.VISIBLE);
			}else if(computeHorizontalScrollOffset()+getWidth()>=(computeHorizontalScrollRange()-((ViewGroup)getChildAt(0)).getChildAt(0).getWidth()/2)){
				lArrow.setVisibility(View.VISIBLE);
				rArrow.setVisibility(View.GONE);
			}else{
				lArrow.setVisibility(View.VISIBLE);
				rArrow.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
