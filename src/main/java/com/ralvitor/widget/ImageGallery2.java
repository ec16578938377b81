/*
 * Shows a horizontal cover-flow of images fetched one at a time from a list of URLs, with the
 * image nearest the centre drawn flat and the others tilted around the Y axis. A single scroll
 * value, currentOffset, runs from 0 to maxOffset. resetPoints turns it into an x position per
 * image in points, and onDraw paints the images farthest-from-centre first so the centre image
 * lands on top. Dragging changes the offset directly, while lifting the finger snaps it to a whole
 * image through moveToPos, which onDraw then steps toward every 50 ms. The event handler is told
 * when the centre image changes and when a centre image is tapped.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;

public class ImageGallery2 extends View implements ImageManager.ImageCallback {
    public interface IEventHandler {
        void onImageItemSelected(int itemIndex);

        void onImageItemClicked(int itemIndex);
    }

    private static final int MAX_ROTATION_ANGLE = 50;
    private static final int MAX_ZOOM = -120;
    private static final int PHONT_DISTANCE = 35;
    
    /**
     * The x of the content centre, set in onSizeChanged; every image position and tilt is measured
     * from it.
     */
    private int mCoveflowCenter;

    private Bitmap[] mBitmaps;
    private Camera mCamera = new Camera();

    /**
     * The spacing beside the centre image and the scroll distance of one image, scaled by screen
     * density in the constructor, so 60 becomes 120 at density 2.
     */
    private int HALF_WIDTH = 60;
    private int HEIGHT = 120;
	
    private String[] urls;
    
    private boolean actionUp = true;
    
    private DrawFilter df;
    
    /**
     * Holds the current x of each image, indexed like mBitmaps; sortPoints holds the same Point
     * objects reordered for drawing, and bmIndexs holds the matching bitmap indexes.
     */
    private Point[] points;
    private Point[] sortPoints;
    
    private int[] bmIndexs;
    
    /**
     * targetOffset is where a snap animation ends, and stepOffset is the signed number of pixels
     * added to currentOffset per frame.
     */
    private int targetOffset;
    private int currentOffset;
    private int stepOffset;
    
    private float density;
    
    private int maxOffset;
    
    private boolean doAnime;
    
    private long lastMoveTime;
    /**
     * Milliseconds between move events, or -1 right after a finger lift so that the next move
     * measures from the down time.
     */
    private int lastTimeBitween;
    
    private int currentFront;
    
    
    /**
     * Holds only the x change of the latest move event, since lastX is refreshed after every
     * event.
     */
    private float deltaX;
    private float lastX;
    /**
     * The image index under a touch that began on the centre image, or -1 once the touch no longer
     * counts as a tap.
     */
    private int downLocation;
    
    private IEventHandler mEventHandler;

        
	public ImageGallery2(Context context) {
		this(context, null);
	}

	public ImageGallery2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		df = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		density = getResources().getDisplayMetrics().density;
		HEIGHT *=density;
		HALF_WIDTH *=density;
	}
	
	public int getBitmapCount(){
		return mBitmaps==null?0:mBitmaps.length;
	}
	
	/**
	 * Only the first non-empty array is accepted and later calls are ignored; only urls[0] is
	 * requested here, and onGetImageInUIThread chains the rest.
	 */
	public void setBitmapUrls(String[] urls){
		if(urls!=null&&urls.length!=0&&this.urls==null){
			this.urls = urls;
			mBitmaps = new Bitmap[urls.length];
			initPoints();
			ImageManager.getInstance().getImage(getContext(), YeetouchUtil.getSizedImg(urls[0], ImageManager.ThemeOneSizes.GOODS_SIZE), this);

		}
	}
	
	public void setImage(int index, Bitmap bm){
		// Calls while mBitmaps is null or with an index past its end are dropped.
		if(mBitmaps!=null&&mBitmaps.length>index){
			mBitmaps[index] = bm;
			invalidate();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Bitmaps are recycled when the view leaves the window; after that getBitmapCount returns
		// 0 and onDraw draws nothing.
		if(mBitmaps!=null){
			for (Bitmap b : mBitmaps) {
				if(b!=null&&!b.isRecycled()){
					b.recycle();
				}
			}
			mBitmaps = null;
			System.gc();
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to exactly HEIGHT plus vertical padding, whatever the parent asks
		// for.
		super.onMeasure(widthMeasureSpec, MeasureSpec.EXACTLY|HEIGHT+getPaddingTop()+getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(sortPoints==null){//如果没有足够的图片，那么scrollview滚动。
			return super.onTouchEvent(event);
		}
		// Any touch stops a running snap animation and turns off the zoom in transformImageBitmap
		// until the finger lifts.
		actionUp = false;
		doAnime = false;
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			lastX = event.getX();
			deltaX = 0;
			// A tap counts only if it starts within HALF_WIDTH of the centre, and it records the
			// image index that currentOffset sits on.
			if(Math.abs(lastX-mCoveflowCenter)<HALF_WIDTH){
				downLocation = currentOffset/HALF_WIDTH;	
			}else{
				downLocation = -1;
			}	
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			// A press that has drifted onto another image index stops counting as a tap once 500
			// ms have passed since the down event.
			if(downLocation !=currentOffset/HALF_WIDTH&&event.getEventTime()-event.getDownTime()>500){
				downLocation = -1;
			}
			if(lastTimeBitween==-1){
				lastTimeBitween = (int) (event.getEventTime() - event.getDownTime());
			}else{
				lastTimeBitween = (int) (event.getEventTime() - lastMoveTime);
			}
			lastMoveTime = event.getEventTime();
			deltaX = event.getX() - lastX;
			// Moving right gives a positive deltaX, which lowers currentOffset and brings earlier
			// images toward the centre.
			resetPoints((int)deltaX);
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			// Projects one more step of the last move, then rounds to the nearest multiple of
			// HALF_WIDTH. With HALF_WIDTH 60 and nextX 100, 100%60 is 40, which is not under 30,
			// so nextX becomes 120; a nextX of 80 leaves 20 and rounds down to 60.
			int nextX = (int) (currentOffset-deltaX);
			if(nextX%HALF_WIDTH<HALF_WIDTH/2){
				nextX-=nextX%HALF_WIDTH;
			}else{
				nextX-=-HALF_WIDTH+nextX%HALF_WIDTH;
			}
			nextX = Math.max(0, nextX);
			nextX = Math.min(maxOffset, nextX);
			moveToPos(nextX);
			lastTimeBitween = -1;
			actionUp = true;
			// The tap fires only if the snap target is the same image the touch started on.
			if (mEventHandler != null &&downLocation==targetOffset/HALF_WIDTH)
				mEventHandler.onImageItemClicked(downLocation);
		}
		lastX = event.getX();
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCoveflowCenter = getCenterOfCoverflow();
		initPoints();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmaps == null||mBitmaps.length == 0)
			return;
		
		Rect r = canvas.getClipBounds();
		canvas.setDrawFilter(df);
		// Sorting by distance from the centre, farthest first, makes nearer images paint over
		// farther ones.
		sortPoints();
		canvas.translate(0, 5);
		for (int i=0;i<sortPoints.length;i++) {
			Point p = sortPoints[i];
			
			// Only images whose x lies strictly inside the clip's horizontal bounds are drawn.
			if(p.x>r.left&&p.x<r.right){
				canvas.save();
				drawBitmap(canvas, p, mBitmaps[bmIndexs[i]]);
				canvas.restore();
			}
		}
		if (doAnime) {
			// doAnime is cleared only on the frame after currentOffset reaches the target, so one
			// more frame is drawn, and that frame has the zoom.
			doAnime = !(targetOffset==currentOffset);
			int i = targetOffset-currentOffset;
			// The step is capped by the remaining distance i so it never overshoots. A positive
			// step meeting a negative i takes i itself: stepOffset 5 and i of -8 give -8, so the
			// target is reached in one frame.
			if(stepOffset>0){
				stepOffset = Math.min(stepOffset,i);
			}else{
				stepOffset = Math.max(stepOffset,i);
			}
			// resetPoints subtracts its argument, so passing -stepOffset adds stepOffset to
			// currentOffset.
			resetPoints(-stepOffset);
			postInvalidateDelayed(50);
		} 
		
	}

	protected void drawBitmap(Canvas canvas, Point p, Bitmap bm) {
		if(bm==null)
			return ;
		// The image exactly at the centre is drawn flat with no camera transform; the others are
		// first translated so that their centre sits at p.x.
		if(p.x==mCoveflowCenter){
			canvas.drawBitmap(bm, p.x-bm.getWidth()/2, 0, null);
		}else{
			int  distance = mCoveflowCenter-p.x;
			canvas.translate(p.x - (bm.getWidth()/2), 0);
			// Tilt grows linearly with distance up to MAX_ROTATION_ANGLE. With HALF_WIDTH 60, a
			// distance of 30 gives 30*50/60 = 25 degrees; beyond HALF_WIDTH the tilt stays at 50,
			// and it is positive for images left of centre.
			if( Math.abs(distance)<HALF_WIDTH ){
				Matrix m = transformImageBitmap(bm, canvas.getMatrix(), (int)(distance*MAX_ROTATION_ANGLE/HALF_WIDTH));
				canvas.drawBitmap(bm, m, null);
			}else{
				Matrix m = transformImageBitmap(bm, canvas.getMatrix(), (distance>0?1:-1)*MAX_ROTATION_ANGLE);
				canvas.drawBitmap(bm, m, null);
			}
		}
		
	}

	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2	+ getPaddingLeft();
	}
	
	/**
	 * Lays out positions for an offset of 0: image 0 at the centre, image 1 HALF_WIDTH to the
	 * right, and each later image PHONT_DISTANCE further. A centre of 200 and HALF_WIDTH 60 give
	 * 200, 260, 295, 330. Clearing sortPoints makes sortPoints() rebuild from the new Point
	 * objects.
	 */
	private void initPoints(){
		if(mBitmaps==null||mBitmaps.length==0)
			return ;
		points = new Point[mBitmaps.length];
		sortPoints = null;
		for (int i=0;i<points.length;i++) {
			points[i] = new Point();
			if(i==0){
				points[i].x = mCoveflowCenter ;
			}else if(i==1){
				points[i].x = mCoveflowCenter+HALF_WIDTH;
			}else{
				points[i].x = mCoveflowCenter+HALF_WIDTH+(i-1)*PHONT_DISTANCE;
			}
		}
		// maxOffset is one HALF_WIDTH per image after the first, so four images give 180 at
		// HALF_WIDTH 60.
		maxOffset = points.length<=1?0:HALF_WIDTH*(points.length-1);
	}
	
	/**
	 * Moves currentOffset by -offset, clamps it to [0, maxOffset] and recomputes every x, with x
	 * below being the offset counted in images. Each image slides HALF_WIDTH per image of offset
	 * while it is within one image of the centre, and PHONT_DISTANCE otherwise, so image i reaches
	 * the centre when x equals i.
	 */
	private void resetPoints(int offset){
		if(offset==0)
			return ;
		currentOffset-=offset;
		currentOffset = Math.max(0, currentOffset);
		currentOffset = Math.min(maxOffset, currentOffset);
		float x = (float)currentOffset/HALF_WIDTH;
		int intValue = (int) x;
		for(int i=0;i<points.length;i++){
			Point p = points[i];
			int startX = mCoveflowCenter + (i<=0?0:HALF_WIDTH)+(i<=1?0:(i-1)*PHONT_DISTANCE);
			if(i==0){
				if(intValue<1){
					p.x = (int) (startX - (HALF_WIDTH*(x-intValue))-(intValue*PHONT_DISTANCE));	
				}else{
					p.x = (int) (startX-HALF_WIDTH-((x-1)*PHONT_DISTANCE));
				}
			}else if(i==1){
				if(intValue<2){
					p.x = (int) (startX - HALF_WIDTH*x);
				}else{
					p.x = (int) (startX-HALF_WIDTH*2-((x-2)*PHONT_DISTANCE));
				}
			}else{
				// Take i=2 with HALF_WIDTH 60: startX is centre+95. At x 1.5 the middle branch
				// takes away 35+60*0.5 = 65, leaving centre+30, and at x 2 the image is exactly at
				// the centre.
				if(intValue<i-1){
					p.x = (int) (startX - x*PHONT_DISTANCE);
				}else if(intValue<i+1){
					p.x = (int) (startX - (i-1)*PHONT_DISTANCE-(HALF_WIDTH*(x-i+1)));
				}else{
					p.x = (int) (startX - (i-1)*PHONT_DISTANCE - HALF_WIDTH*2 - ((x-i-1)*PHONT_DISTANCE));
				}
			}
		}
		// onImageItemSelected fires only when the nearest image changes; since currentFront starts
		// at 0, image 0 is not reported at first.
		int fp = getFrontPoint();
		if(fp!=-1&&fp!=currentFront){
			currentFront = fp;
			if(mEventHandler!=null)
				mEventHandler.onImageItemSelected(currentFront);
		}
		invalidate();
	}
	
	/**
	 * Returns the index whose x is nearest the centre; on ties the lower index is kept.
	 */
	private int getFrontPoint(){
		if(points==null||points.length==0)
			return -1;
		int s=0;
		int dis = Math.abs(points[0].x-mCoveflowCenter);
		for(int i=1;i<points.length;i++){
			Point p = points[i];
			int newDis = Math.abs(p.x-mCoveflowCenter);
			if(dis>newDis){
				dis = newDis;
				s = i;
			}
		}
		return s;
	}
	
	
	/**
	 * 
	 * @param pos  动画的逻辑目标偏移
	 */
	protected void moveToPos(int pos) {
		// Ignored while an animation runs; touches clear doAnime first, so every finger lift
		// starts a fresh animation.
		if(doAnime){
			return ;
		}
		doAnime = true;
		targetOffset = pos;
		int t = lastTimeBitween;
		int s = targetOffset-currentOffset;
		// Distances under 10 px use a step of 5, whose sign onDraw corrects against the remaining
		// distance. With no timing (t<=0) the step is a fifth of the distance. Otherwise the
		// previous stepOffset is kept but clamped between a fifth and a half of the distance, so s
		// of 100 allows 20 to 50.
		if(Math.abs(s)<10){
			stepOffset = 5;
		}else{
			if(t<=0){
				stepOffset = s/5;
			}else{
				if(s>0){
					stepOffset = Math.min(s/2, stepOffset);
					stepOffset = Math.max(s/5, stepOffset);
				}else{
					stepOffset = Math.max(s/2, stepOffset);
					stepOffset = Math.min(s/5, stepOffset);
				}
			}
		}
		invalidate();
	}
	
	public void moveToNextImg(){
		// Jumps without animation to the next multiple of HALF_WIDTH: at HALF_WIDTH 60, 70 becomes
		// 120 and 60 becomes 120.
		resetPoints(-HALF_WIDTH+currentOffset%HALF_WIDTH);
	}
	
	public void moveToProvImg(){
		// Goes back to the previous multiple, or a whole image if already on one, so 70 becomes 60
		// and 60 becomes 0; the clamping in resetPoints stops both methods at the ends.
		resetPoints(currentOffset%HALF_WIDTH==0?HALF_WIDTH:currentOffset%HALF_WIDTH);
	}
	
	/**
	 * Builds the 3D rotation and zoom transform for a bitmap in the cover flow.
	 * 
	 * @param child
	 *            Image bitmap in the Galley
	 * @param baseMatrix
	 *            optional: matrix to be altered for the bitmap
	 * @param rotationAngle
	 *            rotation around the Y axis in degrees
	 * @return transformed
	 */
	private Matrix transformImageBitmap(Bitmap child, Matrix baseMatrix, int rotationAngle) {
		// save and restore around the work keep the shared mCamera from building up translations
		// and rotations across bitmaps.
		mCamera.save();
		final Matrix imageMatrix;
		if (baseMatrix == null)
			imageMatrix = new Matrix();
		else
			imageMatrix = baseMatrix;
		final int imageWidth = child.getWidth();
		final int imageHeight = child.getHeight();
		int rotation = Math.abs(rotationAngle);

		// The camera sits 100 units back. When idle (no animation, finger up), images tilted under
		// 50 degrees are pulled forward by -120 plus 1.5 per degree, so a flat image moves by 120
		// and one at 40 degrees by 60.
		mCamera.translate(0.0f, 0.0f, 100.0f);
		
		// As the angle of the view gets less, zoom in
		if (!doAnime && actionUp&&rotation<MAX_ROTATION_ANGLE) {
			float zoomAmount = (float) (MAX_ZOOM + (rotation * 1.5));
			mCamera.translate(0.0f, 0.0f, zoomAmount);
		}
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		// The pre and post translation by half the size make the rotation turn about the bitmap
		// centre rather than its top-left corner.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
		return imageMatrix;
	}

	/**
	 * Exchange sort by distance from the centre, largest first. sortPoints holds the same Point
	 * objects as points, so positions set by resetPoints show up here, and bmIndexs is swapped in
	 * step so each point stays paired with its bitmap.
	 */
	private void sortPoints(){
		if(points==null)
			return ;
		if(sortPoints==null){
			sortPoints = new Point[points.length];	
			bmIndexs = new int[points.length];
			for(int i=0;i<points.length;i++){
				sortPoints[i] = points[i];
				bmIndexs[i] = i;
			}
		}
		
		for(int i=0;i<sortPoints.length;i++){
			for(int j=i+1;j<sortPoints.length;j++){
				if(Math.abs(sortPoints[j].x - mCoveflowCenter)>Math.abs(sortPoints[i].x - mCoveflowCenter)){
					Point temp = sortPoints[j];
					sortPoints[j] = sortPoints[i];
					sortPoints[i] = temp;
					int intTemp = bmIndexs[i];
					bmIndexs[i] = bmIndexs[j];
					bmIndexs[j] = intTemp;
				}
			}
		}
	}
	

	public void setEventHandler(IEventHandler h) {
		this.mEventHandler = h;
	}
	
	/**
	 * The slot the next arriving image is stored in; the next URL is requested only after each
	 * image arrives.
	 */
	private int index=0;
	
	@Override
	public void onGetImage(Bitmap bm, String url) {
		// Packs the bitmap and URL into one message so that onGetImageInUIThread runs on
		// mHandler's thread rather than the caller's.
		mHandler.sendMessage(mHandler.obtainMessage(0, new Object[]{bm,url}));
	}
	
	/**
	 * A Handler built without a looper argument binds to the looper of the thread that constructs
	 * the view.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			onGetImageInUIThread((Bitmap)((Object[])msg.obj)[0], (String)((Object[])msg.obj)[1]);
		};
	};

	@Override
	public void onGetImageInUIThread(Bitmap bm, String url) {
		setImage(index++, bm);
		if(index<urls.length)
		ImageManager.getInstance().getImage(getContext(), YeetouchUtil.getSizedImg(urls[index], ImageManager.ThemeOneSizes.GOODS_SIZE), this);
	}

}
