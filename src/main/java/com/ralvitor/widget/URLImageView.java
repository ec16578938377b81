/*
 * Shows an image fetched by ImageManager and keeps the drawable from inflation as the fallback.
 * setImageURL goes back to that fallback when the address changes after a load, then requests the
 * new url. Results are applied on the main thread only while they match the current url, so an
 * older download cannot replace a newer image.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvitor.util.ImageManager;

/**
 * 显示网络图片的 ImageView；加载完成前显示原有图片（XML 中的默认图）
 */
public class URLImageView extends ImageView {
	private static final Handler UI = new Handler(Looper.getMainLooper());

	private String url;
	private Drawable defaultDrawable;
	private boolean loaded;

	public URLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultDrawable = getDrawable();
	}

	public void setImageURL(String url) {
		boolean changed = !TextUtils.equals(this.url, url);
		this.url = url;
		// 换了地址时先去掉上一张网络图片
		if (changed && loaded) {
			setImageDrawable(defaultDrawable);
			loaded = false;
		}
		if (TextUtils.isEmpty(url))
			return;
		ImageManager.getInstance().getImage(getContext(), url, new ImageManager.ImageCallback() {
			@Override
			public void onGetImage(final Bitmap bm, final String u) {
				// Pool-thread results are posted to the main looper, because views may only be
				// changed there.
				UI.post(new Runnable() {
					@Override
					public void run() {
						onGetImageInUIThread(bm, u);
					}
				});
			}

			@Override
			public void onGetImageInUIThread(Bitmap bm, String u) {
				if (bm != null && TextUtils.equals(u, URLImageView.this.url)) {
					setImageBitmap(bm);
					loaded = true;
				}
			}
		});
	}

	public String getImageURL() {
		return url;
	}
}
