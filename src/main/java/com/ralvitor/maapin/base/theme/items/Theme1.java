/*
 * Theme item style that shows a title above a horizontally scrolling Gallery of items, each with a
 * 90dp image, a one-line name and an optional price. newView inflates the layout and keeps the
 * gallery, and bindView sets the title and a fresh adapter over mData. Clicks are passed to
 * performItemClicked with the gallery position. The adapter builds item views in code, reuses
 * them, and reads their children by index 0, 1 and 2.
 */
package com.ralvitor.maapin.base.theme.items;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.theme.AbsItemBase;
import com.ralvitor.maapin.base.theme.IThemeData;
import com.ralvitor.util.ImageManager;
import com.ralvitor.widget.URLImageView;

/**
 * Title: Theme1<br>
 * Description: 样式1，标题 + 横向滑动的图片（名称、价格）<br>
 */
@SuppressWarnings("deprecation")
public class Theme1 extends AbsItemBase implements AdapterView.OnItemClickListener {

	private Gallery gallery;

	@Override
	protected View newView() {
		View v = inflater.inflate(R.layout.style_1, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 4dp top margin is 8px at density 2.0.
		lp.topMargin = (int) (4 * MPApplication.density);
		v.setLayoutParams(lp);
		gallery = (Gallery) v.findViewById(R.id.gallery);
		// The listener is set once here; bindView only swaps the adapter.
		gallery.setOnItemClickListener(this);
		return v;
	}

	@Override
	protected void bindView() {
		((TextView) parent.findViewById(R.id.item_text)).setText(title);
		// A new adapter on each bind makes the gallery reread mData.
		gallery.setAdapter(new ItemAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		performItemClicked(position);
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null mData shows no items instead of failing.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The 4dp padding becomes (int) 6.0 = 6px at density 1.5.
			int p = (int) (4 * MPApplication.density);
			// A view is built only when none is recycled, and its child order of image, name,
			// price must match the getChildAt indexes below.
			if (convertView == null) {
				LinearLayout item = new LinearLayout(context);
				item.setOrientation(LinearLayout.VERTICAL);
				item.setGravity(Gravity.CENTER_HORIZONTAL);
				item.setPadding(p, p, p, p);
				item.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// A 90dp square image, which is 135px at density 1.5; the name gets the same
				// width, so long names are cut with an ellipsis.
				int size = (int) (90 * MPApplication.density);
				URLImageView iv = new URLImageView(context, null);
				iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				item.addView(iv);
				TextView name = new TextView(context);
				name.setLayoutParams(new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
				name.setSingleLine(true);
				name.setEllipsize(TextUtils.TruncateAt.END);
				name.setGravity(Gravity.CENTER_HORIZONTAL);
				name.setTextColor(context.getResources().getColor(R.color.content_black));
				name.setTextSize(13);
				item.addView(name);
				TextView price = new TextView(context);
				price.setSingleLine(true);
				price.setTextColor(context.getResources().getColor(R.color.red));
				price.setTextSize(12);
				item.addView(price);
				convertView = item;
			}
			// Recycled views are rebound from here, so every child is set for every position.
			IThemeData d = mData.get(position);
			ViewGroup item = (ViewGroup) convertView;
			((URLImageView) item.getChildAt(0)).setImageURL(d.getImageUrl(ImageManager.ThemeTwoSizes.ALL_SIZE));
			((TextView) item.getChildAt(1)).setText(d.getName());
			TextView price = (TextView) item.getChildAt(2);
			// Visibility is set both ways because a recycled view may have hidden the price; for
			// example, "12" shows "￥12元", while "" hides the line.
			if (TextUtils.isEmpty(d.getPrice())) {
				price.setVisibility(View.GONE);
			} else {
				price.setVisibility(View.VISIBLE);
				price.setText(String.format("￥%s元", d.getPrice()));
			}
			return convertView;
		}

	}
}
