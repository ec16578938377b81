/*
 * A cover-flow gallery: each image passed to setBitmaps becomes a fixed-size copy with a fading
 * reflection, laid out horizontally with the front image centred and the others stacked behind it,
 * rotated about the Y axis. A single scroll offset, currentOffset, clamped to 0..maxOffset, sets
 * every point's x in resetPoints. Drags change the offset directly. On release, moveToPos snaps it
 * to a multiple of HALF_WIDTH, and onDraw animates there step by step. Points are drawn
 * farthest-first, and selection changes and taps on the centred image go to IEventHandler.
 * onLayout must run first, since initPoints builds the points there.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ImageGallery extends View{

	/**
	 * One point per bitmap at the same index; only x is ever assigned.
	 */
	private Point[] points;
	/**
	 * Holds the same Point objects as points, reordered by sortPoints; it is rebuilt lazily after
	 * initPoints sets it to null.
	 */
	private Point[] sortPoints;
	private Bitmap[] mBitmaps;
	/**
	 * bmIndexs[i] is the bitmap index for sortPoints[i].
	 */
	private int[] bmIndexs;
	private Camera mCamera = new Camera();
	private float lastX;
	private float deltaX;
	private long lastMoveTime;
	/**
	 * Set to -1 on release so the next move is timed from the down time; moveToPos only tests
	 * whether it is positive.
	 */
	private int lastTimeBitween;
	
	/**
	 * Pixel offsets: when aligned, currentOffset / HALF_WIDTH is the front image index.
	 * targetOffset is the snap destination and stepOffset the per-frame step.
	 */
	private int currentOffset;
	private int stepOffset;
	private int targetOffset;
	private int maxOffset;
	private DrawFilter df;
	private int currentFront;
	private int mCoveflowCenter;
	/**
	 * Both sizes are multiplied by density in the constructor; HALF_WIDTH is also the scroll
	 * distance between neighbouring images.
	 */
	private int HALF_WIDTH = 85;
	private int HEIGHT = 250;
	/**
	 * Spacing between stacked images, not scaled by density.
	 */
	private static final int PHONT_DISTANCE = 35;
	private static final int MAX_ROTATION_ANGLE = 70;
	private static final int MAX_ZOOM = -120;
	/**
	 * Index of the centred image when the touch went down, or -1 if the touch began elsewhere.
	 */
	private int downLocation;
	private IEventHandler mEventHandler;
	
	/**
	 * true : do the animation
	 */
	private boolean doAnime;
	private float density; // resolution of screen
	
	public ImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		df = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		density = getResources().getDisplayMetrics().density;
		// With density 2, HEIGHT becomes 500 and HALF_WIDTH 170.
		HEIGHT = (int)(HEIGHT * density);
		HALF_WIDTH = (int)(HALF_WIDTH * density);
	}
	
	public int getBitmapCount(){
		return mBitmaps == null? 0 : mBitmaps.length;
	}

	public ImageGallery(Context context) {
		this(context, null);
	}

	/**
	 * you must invoke this method to displays images.
	 * @param bitmaps
	 */
	public void setBitmaps(Bitmap[] bitmaps) {
		// A null array is ignored. When the new array has the same length as the current one, the
		// current images stay and the passed bitmaps are not touched.
		if(bitmaps != null) {
			if(mBitmaps != null && mBitmaps.length != bitmaps.length) {
				for(Bitmap b : mBitmaps) {
					if(b != null && !b.isRecycled()){
						b.recycle();
					}
				}
				mBitmaps = null;
			}
			if(mBitmaps == null) {
				// The caller's array is reused, each slot overwritten by its reflected copy, and
				// each source bitmap is recycled, so the caller must not draw them afterwards.
				mBitmaps = bitmaps;
				int i = 0;
				for(Bitmap b : bitmaps) {
					mBitmaps[i] = createReflectedImage(b, HALF_WIDTH*2, HEIGHT);
					if(b != null && !b.isRecycled()){
						b.recycle();
					}
					i++;
				}
			}
			
			if(mEventHandler != null && mBitmaps != null && mBitmaps.length > 0){
				mEventHandler.onImageItemSelected(0);
			}
			System.gc();
			
			// Leads to onLayout and initPoints, which rebuild the points only if the image count
			// changed.
			requestLayout();
			invalidate();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mBitmaps != null) {
			for(Bitmap b : mBitmaps) {
				if(b != null && !b.isRecycled()){
					b.recycle();
				}
			}
			mBitmaps = null;
			System.gc();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to exactly HEIGHT plus vertical padding whatever the parent asks;
		// OR-ing works because the mode occupies the high bits of the spec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.EXACTLY | (HEIGHT + getPaddingTop() + getPaddingBottom()));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Until the first draw builds sortPoints, touches get default handling.
		if(sortPoints == null ) {
			return super.onTouchEvent(event);
		} 
		
		// Any touch stops a running snap animation.
		doAnime = false;
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			deltaX = 0;
			// A down within HALF_WIDTH of the centre counts as pressing the front image.
			if (Math.abs(lastX - mCoveflowCenter) < HALF_WIDTH) {
				downLocation = (currentOffset / HALF_WIDTH);
			} else {
				downLocation = -1;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// If the drag has moved to another image and more than 500 ms have passed since the
			// down, the tap is cancelled.
			if(downLocation != (currentOffset / HALF_WIDTH)) {
				if((event.getEventTime() - event.getDownTime()) > 500) {
					downLocation = -1;
				}
			}
			if(lastTimeBitween == -1) {
				lastTimeBitween = (int)(event.getEventTime() - event.getDownTime());
			} else {
				lastTimeBitween = (int)(event.getEventTime() - lastMoveTime);
			}
			lastMoveTime = event.getEventTime();
			// lastX is updated after every event, so deltaX is only the distance since the
			// previous event; dragging right lowers the offset toward the first image.
			deltaX = event.getX() - lastX;
			resetPoints((int)deltaX);
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			// The last move delta is added once more, then the offset is rounded to the nearest
			// multiple. With HALF_WIDTH 170, offset 300 and deltaX -20, nextX is 320; 320 % 170 =
			// 150, which is at least 85, so nextX becomes 340.
			int nextX = (int) (currentOffset - deltaX);
			if(nextX % HALF_WIDTH < HALF_WIDTH / 2) {
				nextX -= nextX % HALF_WIDTH;
			} else {
				nextX -= -HALF_WIDTH + nextX % HALF_WIDTH;
			}
			nextX = Math.max(0, nextX);
			nextX = Math.min(maxOffset, nextX);
			moveToPos(nextX);
			lastTimeBitween = -1;
			
			if(mEventHandler != null) {
				// A click is reported only when the snap target is the image that was pressed.
				if(downLocation == targetOffset/HALF_WIDTH){
					mEventHandler.onImageItemClicked(downLocation);
				}
			}
		}
		lastX = event.getX();
		
		return true;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mCoveflowCenter = getCenterOfCoverflow();
		initPoints();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mBitmaps == null || mBitmaps.length == 0) {
			return;
		}
		Rect r=canvas.getClipBounds();
		canvas.setDrawFilter(df);
		sortPoints();
		if(sortPoints != null) {
			canvas.translate(0, 10);
			for(int i = 0; i < sortPoints.length; i++) {
				Point p = sortPoints[i];
				if(r.contains(p.x, p.y)){
					canvas.save();
					// Farthest-first order lets nearer images paint over farther ones.
					drawBitmap(canvas, p, mBitmaps[bmIndexs[i]]);
					canvas.restore();
				}
			}
			// Each frame moves by stepOffset, capped so it cannot pass the target, and schedules
			// another frame 50 ms later until the target is reached.
			if(doAnime) {
				doAnime = targetOffset != currentOffset;
				int distance = targetOffset - currentOffset;
				if(stepOffset > 0) {
					stepOffset = Math.min(stepOffset, distance);
				} else {
					stepOffset = Math.max(stepOffset, distance);
				}
				resetPoints(-stepOffset);
				postInvalidateDelayed(50);
			}
		}
	}
	
	/**
	 * draw bitmap to canvas, rotated by its distance to the center
	 * @param canvas
	 * @param p screen coordinates of the position
	 * @param bm
	 */
	protected void drawBitmap(Canvas canvas, Point p, Bitmap bm) {
		if(bm != null) {
			// The exactly centred image is drawn flat, with no camera transform.
			if(p.x == mCoveflowCenter) {
				canvas.drawBitmap(bm, p.x - HALF_WIDTH, 0, null);
			} else {
				int distance = mCoveflowCenter - p.x;
				canvas.translate(p.x - HALF_WIDTH , 0);
				Matrix m;
				// Near the centre the angle scales with distance: with HALF_WIDTH 85, a distance
				// of 34 gives 34*70/85 = 28 degrees. Farther out it stays at ±70, positive for
				// images left of centre.
				if(Math.abs(distance) < HALF_WIDTH) {
					m = transformImageBitmap(bm, canvas.getMatrix(), distance * MAX_ROTATION_ANGLE / HALF_WIDTH);
					canvas.drawBitmap(bm, m, null);
				} else {
					m = transformImageBitmap(bm, canvas.getMatrix(),(distance>0? 1 : -1) * MAX_ROTATION_ANGLE);
					canvas.drawBitmap(bm, m, null);
				}
			}
		}
	}

	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}
	
	/**
	 * initial points to display
	 */
	private void initPoints() {
		if(mBitmaps == null || mBitmaps.length == 0) {
			return;
		}
		// Points are rebuilt only when the count changes, and the scroll resets to the first
		// image. With HALF_WIDTH 85, x values are c, c+85, c+120, c+155, and so on.
		if(points == null || points.length != mBitmaps.length) {
			targetOffset = 0;
			currentOffset = 0;
			currentFront = 0;
			points = new Point[mBitmaps.length];
			sortPoints = null;
			for(int i = 0; i < points.length; i++) {
				points[i] = new Point();
				if(i == 0)
					points[i].x = mCoveflowCenter;
				else if(i == 1)
					points[i].x = mCoveflowCenter + HALF_WIDTH;
				else
					points[i].x = mCoveflowCenter + HALF_WIDTH + (i-1) * PHONT_DISTANCE;
			}
			// Four images give 3*HALF_WIDTH.
			maxOffset = points.length <= 1 ? 0 : HALF_WIDTH * (points.length - 1);
		}
	}
	
	/**
	 * shift the current offset and recompute the position of every point
	 * @param offset amount to move, positive moves towards the first image
	 */
	private void resetPoints(int offset) {
		if(offset == 0) {
			return;
		}
		currentOffset -= offset;
		currentOffset = Math.max(0, currentOffset);
		currentOffset = Math.min(maxOffset, currentOffset);
		// x is the fractional front index. Each point moves by PHONT_DISTANCE per unit while
		// stacked, and by HALF_WIDTH while within one unit of the front. For i=2 with 85/35: at
		// x=2 it sits at c+120-35-85 = c, and at x=3 at c-85.
		float x = (float)currentOffset/HALF_WIDTH;
		int intValue = (int) x;
		for(int i = 0; i < points.length; i++) {
			Point p = points[i];
			int startX = mCoveflowCenter + (i<=0? 0 : HALF_WIDTH) + (i<=1? 0 : (i-1) * PHONT_DISTANCE);
			if(i == 0){
				if(intValue < 1) {
					p.x = (int) (startX - HALF_WIDTH * (x - intValue) - intValue * PHONT_DISTANCE);
				} else {
					p.x = (int) (startX - HALF_WIDTH - (x - 1) * PHONT_DISTANCE);
				}
			}else if(i == 1){
				if(intValue < 2) {
					p.x = (int) (startX - HALF_WIDTH * x);
				} else {
					p.x = (int) (startX - HALF_WIDTH * 2 - (x - 2) * PHONT_DISTANCE);
				}
			}else{
				if(intValue < i-1) {
					p.x = (int) (startX - x * PHONT_DISTANCE);
				} else if(intValue < i+1) {
					p.x = (int) (startX - (i - 1) * PHONT_DISTANCE - HALF_WIDTH * (x - i + 1));
				} else {
					p.x = (int) (startX - (i -1) * PHONT_DISTANCE - HALF_WIDTH * 2 - (x - i -1) * PHONT_DISTANCE);
				}
			}
		}
		
		// The point nearest the centre becomes selected, and the handler hears only of changes.
		int fp = getFrontPoint();
		if(fp != -1 && fp != currentFront){
			currentFront = fp;
			if(mEventHandler != null) {
				mEventHandler.onImageItemSelected(currentFront);
			}
		}
		
		invalidate();
	}
	
	private int getFrontPoint() {
		int s;
		if(points != null && points.length != 0) {
			// On ties the lower index wins.
			int dis = Math.abs(points[0].x - mCoveflowCenter);
			s = 0;
			Point p;
			int newDis;
			for(int i = 1; i < points.length; i++) {
				p = points[i];
				newDis = Math.abs(p.x - mCoveflowCenter);
				if(dis > newDis) {
					dis = newDis;
					s = i;
				}
			}
		} else {
			s = -1;
		}
		return s;
	}
	
	protected void moveToPos(int pos) {
		// Ignored while an animation runs; a touch clears doAnime, so each release starts a new
		// one.
		if(!doAnime) {
			doAnime = true;
			targetOffset = pos;
			int t = lastTimeBitween;
			int s = targetOffset - currentOffset;
			// Small distances use step 5. For s = -6, onDraw caps the step to -6, so the move ends
			// in one frame.
			if(Math.abs(s) < 10){
				stepOffset = 5;
			} else {
				// With no measured move time the step is s/5, about five frames. Otherwise the
				// previous step is clamped between s/5 and s/2: for s=340 and an old step of 0,
				// the step becomes 68.
				if(t <= 0) {
					stepOffset = s / 5;
				} else {
					if(s > 0){
						stepOffset = Math.min(s/2, stepOffset);
						stepOffset = Math.max(s/5, stepOffset);
					} else {
						stepOffset = Math.max(s/2, stepOffset);
						stepOffset = Math.min(s/5, stepOffset);
					}
				}
			}
			invalidate();
		}
	}
	
	
	/**
	 * Jumps at once to the next multiple, clamped by resetPoints: offset 100 with HALF_WIDTH 85
	 * passes -70 and reaches 170.
	 */
	public void moveToNextImg() {
		resetPoints(-HALF_WIDTH + currentOffset % HALF_WIDTH);
	}
	
	public void moveToProvImg() {
		// An aligned offset moves back a full HALF_WIDTH; otherwise it moves back to the previous
		// multiple.
		resetPoints(currentOffset % HALF_WIDTH == 0 ? HALF_WIDTH : currentOffset % HALF_WIDTH);
	}

	/**
	 * Transform the Bitmap by the values specifies in the position object
	 * 
	 * @param child Bitmap we wish to transform
	 * @param m Matrix that will hold the transformation, or null to create a new one
	 * @param rotationAngle the Rotation angle we wish to apply
	 */
	private Matrix transformImageBitmap(Bitmap child, Matrix m, int rotationAngle) {

		// save and restore keep transforms from piling up on the shared camera.
		mCamera.save();
		Matrix matrix;
		if(m == null) {
			matrix = new Matrix();
		}  else {
			matrix = m;
		}
		
		final int imageWidth = child.getWidth();
		final int imageHeight = child.getHeight();
		final int rotation = Math.abs(rotationAngle);

        // Zoom the camera
		mCamera.translate(0.0f, 0.0f, 100.0f);
		// Images rotated less than 70 degrees get an extra z move of MAX_ZOOM + 1.5*rotation: 0
		// degrees gives -120 (net -20), and 40 degrees gives -60 (net +40).
		if(rotation < MAX_ROTATION_ANGLE) {
			float zoomAmount = (float) (MAX_ZOOM + (rotation * 1.5));
	       	mCamera.translate(0.0f, 0.0f, zoomAmount);
	    }

		// Rotate the about the Y axis
		mCamera.rotateY(rotationAngle);
		// Apply the rotate and zoom to the matrix
		mCamera.getMatrix(matrix);
		// Center the bitmap about the origin
		matrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		// Together with the preTranslate, this makes the rotation happen about the bitmap's
		// centre.
		matrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();

		return matrix;
	}
	
	/**
	 * resort the points in descending order of the distance to the center of coverflow
	 */
	private void sortPoints(){
		if(points == null){
			sortPoints = null;
		} else{
			if(sortPoints == null) {
				sortPoints = new Point[points.length];
				bmIndexs = new int[points.length];
				for(int i = 0; i < points.length; i++){
					sortPoints[i] = points[i];
					bmIndexs[i] = i;
				}
			}
			// Swap sort by descending distance from the centre; bmIndexs is swapped too so each
			// bitmap index follows its point.
			for(int i = 0; i < sortPoints.length; i++) {
				for(int j = i+1; j < sortPoints.length; j++) {
					if(Math.abs(sortPoints[j].x - mCoveflowCenter) > Math.abs(sortPoints[i].x - mCoveflowCenter)) {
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
	}
	
	public void setEventHandler(IEventHandler handler) {
		this.mEventHandler = handler;
	}
	
	/**
	 * onImageItemSelected fires when the front image changes and with 0 after setBitmaps;
	 * onImageItemClicked fires on a tap of the centred image.
	 */
	public interface IEventHandler {
		public void onImageItemSelected(int index);
		public void onImageItemClicked(int index);
	}
	
	 /**
     * Returns a bitmap showing a reflection of the original bitmap
     *
     * @param srcBm The original bitmap
     * @param w width of the returned bitmap
     * @param h height of the returned bitmap
     * @return            A bitmap with a reflection of the original
     */
    public Bitmap createReflectedImage(Bitmap srcBm, int w, int h) {
    	Bitmap decBm;
    	// A null source leaves a null slot, which drawBitmap skips.
    	if(srcBm==null){
    		decBm=null;
        }else{
        	final int reflectionGap = 0;
    		
    		//取反的图
			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
			// fanBm is the lower half of the source flipped vertically. Only its first
			// quarter-height fits: for a 400-high source, rows 400 to 499 show the bottom 100
			// source rows mirrored.
			Bitmap fanBm = Bitmap.createBitmap(srcBm, 0, srcBm.getHeight()/2, srcBm.getWidth(), srcBm.getHeight()/2, matrix, false);
	
			///创建一个和src一样大小，但高度加大的bitmap
			decBm = Bitmap.createBitmap(srcBm.getWidth(), srcBm.getHeight()/4 + srcBm.getHeight(), Bitmap.Config.ARGB_8888);
			
			//创建一个bitmap作为画布，并把原图和取反的图画进去
			Canvas canvas = new Canvas(decBm);
			canvas.drawBitmap(srcBm, 0, 0, null);
			canvas.drawBitmap(fanBm, 0, srcBm.getHeight() + reflectionGap, null);
			
			//创建一个paint, 并附上alpha透浅的线性渐变图
			Paint paint = new Paint();
			LinearGradient shader = new LinearGradient(0, srcBm.getHeight(),
			0, decBm.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			// DST_IN keeps the drawn reflection scaled by the gradient alpha, from 0x70 at its top
			// to 0 at the bottom.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	
			//把设置的paint画到canvas的取反的图的位置
			canvas.drawRect(0, srcBm.getHeight(), srcBm.getWidth(), decBm.getHeight() + reflectionGap, paint);
			Bitmap temp = decBm;
			// Scaled to w by h whatever the aspect ratio; both intermediate bitmaps are then
			// recycled.
			decBm = Bitmap.createScaledBitmap(decBm, w, h, true);
			temp.recycle();
			fanBm.recycle();
        }
        return decBm;
    }
}
