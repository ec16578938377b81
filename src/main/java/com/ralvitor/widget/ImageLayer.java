/*
 * Draws eight icons evenly spaced on a circle around the view centre, swapping in the highlighted
 * version for the index matching the currentArea of an attached RoundTableView. onLayout sets the
 * centre and onMeasure sets the circle radius, and onDraw uses both to place the icons. getSector
 * clips a canvas to a triangular wedge from the centre between two angles.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvitor.maapin.R;

public class ImageLayer extends ImageView {

	private int centerX;
	private int centerY;
	
	private int imgCenterRadius;
	
	private RoundTableView mRtv;
	private Drawable[] draws;
	private Drawable[] whiteDraws;
	
	public ImageLayer(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public ImageLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The normal and highlighted arrays are paired by index, so both id lists must keep the
		// same length and order.
		int[] normalIds = {
				R.drawable.home_item1, R.drawable.home_item2, R.drawable.home_item3, R.drawable.home_item4,
				R.drawable.home_item5, R.drawable.home_item6, R.drawable.home_item7,R.drawable.home_item8
		};
		draws = new Drawable[normalIds.length];
		whiteDraws = new Drawable[normalIds.length];
		
		for(int i=0;i<normalIds.length;i++){
			Drawable d = getResources().getDrawable(normalIds[i]);
			draws[i] = d;
		}
		int[] whiteIds = {
			R.drawable.home_item1x, R.drawable.home_item2x, R.drawable.home_item3x, R.drawable.home_item4x,
			R.drawable.home_item5x, R.drawable.home_item6x, R.drawable.home_item7x,R.drawable.home_item8x
		};
		for(int i=0;i<whiteIds.length;i++){
			Drawable d = getResources().getDrawable(whiteIds[i]);
			whiteDraws[i] = d;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The centre in the view's own coordinates: half its width and half its height.
		centerX = (getRight()-getLeft())/2;
		centerY = (-getTop()+getBottom())/2;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int minLen = Math.min(getMeasuredWidth(), getMeasuredHeight());
		// Icons sit on a circle a third of the shorter side, so a 270 by 300 view gives 90 px.
		imgCenterRadius = (int) (minLen/3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//计算8次
		int[] out = new int[2];
		int area = -1;
		// With no RoundTableView attached, area stays -1 and no icon is highlighted.
		if(mRtv!=null){
			area = mRtv.currentArea;
		}
		for(int i=0;i<draws.length;i++){
			 getStartXY(out, i);
			 Drawable drawable = area==i?whiteDraws[i]:draws[i];
			 int halfW = drawable.getIntrinsicWidth()/2;
			 int halfH = drawable.getIntrinsicHeight()/2;
			 // Each icon is centred on its circle point at its intrinsic size.
			 drawable.setBounds(out[0]-halfW, out[1]-halfH, out[0]+halfW, out[1]+halfH);
			 drawable.draw(canvas);
		}
	}
	
	/**
	 * Angles run clockwise from straight up, starting at 22 degrees and stepping 45, so index 0
	 * sits just right of the top and index 2 at 112 degrees; x uses sin and y uses minus cos
	 * because screen y grows downward.
	 */
	private void getStartXY(int[] out, int index){
		int a = 22;
		a += index*45;
		out[0] = (int) (centerX+imgCenterRadius*Math.sin(a*Math.PI/180));
		out[1] = (int) (centerY-imgCenterRadius*Math.cos(a*Math.PI/180));
	}
	
	public void setContent(RoundTableView rtv){
		mRtv = rtv;
	}
	
	/**
	 * 
	 * @param canvas 画布
	 * @param radius 半径
	 * @param fromDegree 从fromDegree顺时针旋转到toDegree的范围，不能大于180度，顺时针角度,旋转范围在[0~360)
	 * @param toDegree
	 * @param op 未使用，总是保留选择的扇形区域
	 */
	public void getSector(Canvas canvas, float radius, double fromDegree, double toDegree, Region.Op op){
		// The wedge is a straight-edged triangle through the centre and the two points at radius,
		// not an arc, and clipPath narrows the canvas's current clip to it.
		Path pathTriangle = new Path();
        pathTriangle.moveTo(centerX , centerY);
        
        float xFrom = (float) (centerX + radius * Math.sin(Math.PI*fromDegree/180));
        float yFrom = (float) (centerY - radius * Math.cos(Math.PI*fromDegree/180));
        float xTo = (float) (centerX + radius * Math.sin(Math.PI*toDegree/180));
        float yTo = (float) (centerY - radius * Math.cos(Math.PI*toDegree/180));
        pathTriangle.lineTo(xFrom, yFrom);
        pathTriangle.lineTo(xTo, yTo);
        pathTriangle.close();
        canvas.clipPath(pathTriangle);
	}
}
