/*
 * Draws count dots placed space apart and centered in the view, with the dot at index white and
 * the rest grey; radius and space are 3 dp and 12 dp converted to pixels.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 翻页小圆点：count 个点，index 处高亮
 */
public class PointsView extends View {
	private int count;
	private int index;
	private final float radius;
	private final float space;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PointsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = context.getResources().getDisplayMetrics().density;
		radius = 3 * d;
		space = 12 * d;
	}

	public void setCount(int count) {
		this.count = count;
		// Resets index to the first dot when it would fall outside the new count.
		if (index >= count)
			index = 0;
		// The width depends on count, so a relayout is needed here, while setIndex only redraws.
		requestLayout();
		invalidate();
	}

	public void setIndex(int index) {
		this.index = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes one space cell: at density 2, 4 dots need 96 px plus padding, and the
		// height is one cell.
		int w = (int) Math.ceil(count * space) + getPaddingLeft() + getPaddingRight();
		int h = (int) Math.ceil(space) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 0)
			return;
		// Center of the first dot: with width 200 and four 24 px cells, (200-96)/2 + 12 = 64.
		float cx = (getWidth() - count * space) / 2 + space / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == index ? 0xFFFFFFFF : 0xFF888888);
			canvas.drawCircle(cx + i * space, cy, radius, paint);
		}
	}
}
