/*
 * Theme item style that shows a title above a vertical list of rows built in code, each with an
 * optional image, a name, optional info and price, and an arrow. bindView clears the container and
 * rebuilds every row from mData on each call, with dividers between rows. Each row's tag holds its
 * index, and onClick passes that index to performItemClicked.
 */
package com.ralvitor.maapin.base.theme.items;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.theme.AbsItemBase;
import com.ralvitor.maapin.base.theme.IThemeData;
import com.ralvitor.util.ImageManager;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

/**
 * Title: Theme2<br>
 * Description: 样式2，标题 + 列表（图片、名称、说明、价格）<br>
 */
public class Theme2 extends AbsItemBase implements View.OnClickListener {

	private LinearLayout container;

	@Override
	protected View newView() {
		View v = inflater.inflate(R.layout.style_2, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A 4dp top margin, the same as in Theme1.
		lp.topMargin = (int) (4 * MPApplication.density);
		v.setLayoutParams(lp);
		container = (LinearLayout) v.findViewById(R.id.container);
		return v;
	}

	@Override
	protected void bindView() {
		((TextView) parent.findViewById(R.id.item_text)).setText(title);
		// Without this, rebinding would append a second copy of every row.
		container.removeAllViews();
		// 6dp padding and a 60dp image, which are 12px and 120px at density 2.0.
		int p = (int) (6 * MPApplication.density);
		int size = (int) (60 * MPApplication.density);
		for (int i = 0; i < mData.size(); i++) {
			IThemeData d = mData.get(i);
			// Dividers go only between rows, so n items give n-1 dividers.
			if (i > 0) {
				container.addView(ViewUtil.getDivider(context, R.drawable.black_line));
			}
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(p, p, p, p);
			row.setBackgroundResource(R.drawable.list_selector);
			String url = d.getImageUrl(ImageManager.ThemeTwoSizes.ALL_SIZE);
			// Rows without an image URL omit the image, and their text starts right at the
			// padding.
			if (!TextUtils.isEmpty(url)) {
				URLImageView iv = new URLImageView(context, null);
				LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(size, size);
				ip.rightMargin = p;
				iv.setLayoutParams(ip);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageURL(url);
				row.addView(iv);
			}
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			// A width of 0 with weight 1 lets the text column take all the space left beside the
			// image and the arrow.
			texts.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView name = new TextView(context);
			name.setSingleLine(true);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setTextColor(context.getResources().getColor(R.color.content_black));
			name.setTextSize(15);
			name.setText(d.getName());
			texts.addView(name);
			// Info and price views are added only when non-empty, so row heights vary.
			if (!TextUtils.isEmpty(d.getInfo())) {
				TextView info = new TextView(context);
				info.setMaxLines(2);
				info.setEllipsize(TextUtils.TruncateAt.END);
				info.setTextColor(context.getResources().getColor(R.color.grey));
				info.setTextSize(12);
				info.setText(d.getInfo());
				texts.addView(info);
			}
			if (!TextUtils.isEmpty(d.getPrice())) {
				TextView price = new TextView(context);
				price.setTextColor(context.getResources().getColor(R.color.red));
				price.setTextSize(13);
				// For example, price "9.9" is shown as "￥9.9元".
				price.setText(String.format("￥%s元", d.getPrice()));
				texts.addView(price);
			}
			row.addView(texts);
			ImageView arrow = new ImageView(context);
			arrow.setImageResource(R.drawable.t2_arrow);
			row.addView(arrow);
			// The tag is the index into mData and is read back as an Integer in onClick.
			row.setTag(i);
			row.setOnClickListener(this);
			container.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		performItemClicked((Integer) v.getTag());
	}
}
