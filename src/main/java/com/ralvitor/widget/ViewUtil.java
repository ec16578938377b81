/*
 * Builds small list views in code: a centered "load more" footer and two kinds of horizontal
 * divider.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitor.maapin.R;

/**
 * 常用的小控件
 */
public class ViewUtil {

	/** 列表底部的“加载更多” */
	public static TextView getFooterView(Context ctx) {
		TextView tv = new TextView(ctx);
		// 12 dp of padding, which is 36 px on each side at density 3.
		int p = (int) (12 * ctx.getResources().getDisplayMetrics().density);
		tv.setPadding(p, p, p, p);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16);
		tv.setText("加载更多...");
		return tv;
	}

	/** 1像素的横向分割线 */
	public static View getDivider(Context ctx) {
		ImageView v = new ImageView(ctx);
		v.setBackgroundColor(ctx.getResources().getColor(R.color.divider_color));
		// No image is set, so the height comes from this 1 px minimum, filled with the divider
		// color.
		v.setMinimumHeight(1);
		return v;
	}

	/** 用图片做的横向分割线 */
	public static View getDivider(Context ctx, int drawableRes) {
		ImageView v = new ImageView(ctx);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		v.setImageResource(drawableRes);
		return v;
	}
}
