/*
 * Builds a focus-image block: a full-width swiping gallery of images, a row of dots marking the
 * current image, and a caption under it. newView inflates the layout once and registers this
 * object as the gallery's click and selection listener. bindView sets the block title, sizes the
 * dots to mData, installs a new FocusAdapter and shows entry 0. After that, each selection moves
 * the dot and caption through showInfo, and a tap passes the position to performItemClicked.
 * bindView uses the gallery, points and text fields, so newView must run before it.
 */
package com.ralvitor.maapin.base.theme.items;

import android.text.TextUtils;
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
import com.ralvitor.util.ImageManager;
import com.ralvitor.widget.PointsView;
import com.ralvitor.widget.URLImageView;

/**
 * Title: Theme200<br>
 * Description: 样式200，焦点图（整幅滑动大图 + 圆点指示 + 名称）<br>
 */
@SuppressWarnings("deprecation")
public class Theme200 extends AbsItemBase implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private Gallery gallery;
	private PointsView points;
	private TextView text;

	@Override
	protected View newView() {
		View v = inflater.inflate(R.layout.style_200, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 4dp top margin is converted to pixels and the fraction dropped; at density 1.5 this
		// gives 6 px.
		lp.topMargin = (int) (4 * MPApplication.density);
		v.setLayoutParams(lp);
		gallery = (Gallery) v.findViewById(R.id.gallery);
		points = (PointsView) v.findViewById(R.id.points);
		text = (TextView) v.findViewById(R.id.text);
		gallery.setOnItemClickListener(this);
		gallery.setOnItemSelectedListener(this);
		return v;
	}

	@Override
	protected void bindView() {
		// The title view is looked up in parent rather than in this block's own view, and it is
		// hidden when the title is empty so no blank header remains.
		TextView tv = (TextView) parent.findViewById(R.id.item_text);
		tv.setText(title);
		tv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		// The dot count is set before the adapter and showInfo(0), so setIndex always lands in a
		// row of the right length.
		points.setCount(mData.size());
		gallery.setAdapter(new FocusAdapter());
		// This reads mData.get(0), so bindView expects at least one entry.
		showInfo(0);
	}

	private void showInfo(int position) {
		// The dot index and the caption follow the same position, so they stay in step with the
		// gallery.
		points.setIndex(position);
		String name = mData.get(position).getName();
		text.setText(name);
		// An empty name hides the caption line instead of leaving an empty gap.
		text.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		performItemClicked(position);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		showInfo(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private class FocusAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list reports zero items, so the gallery simply shows nothing.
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
			// A view is built only when none is offered for reuse, but the URL is set on every
			// call because a reused view still shows an earlier image.
			if (convertView == null) {
				URLImageView iv = new URLImageView(context, null);
				iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// FIT_XY stretches each image to fill the whole slot and ignores its aspect ratio.
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView = iv;
			}
			((URLImageView) convertView).setImageURL(mData.get(position).getImageUrl(ImageManager.ThemeOneSizes.PROM_SIZE));
			return convertView;
		}

	}
}
