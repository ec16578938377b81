/*
 * Lays out a titled grid three cells wide, where each data entry becomes a vertical cell with an
 * 80dp image, a one-line name, and a price line only when a price exists. bindView clears the
 * container and rebuilds every row on each call. A new horizontal row starts whenever the index is
 * a multiple of COLUMNS. Each cell keeps its index as its tag, and onClick reads it back for
 * performItemClicked. Empty weighted spacers fill out the last row so a short row keeps the same
 * cell width.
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

/**
 * Title: Theme3<br>
 * Description: 样式3，标题 + 九宫格（每行3个：图片、名称、价格）<br>
 */
public class Theme3 extends AbsItemBase implements View.OnClickListener {

	private static final int COLUMNS = 3;
	private LinearLayout container;

	@Override
	protected View newView() {
		View v = inflater.inflate(R.layout.style_3, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (4 * MPApplication.density);
		v.setLayoutParams(lp);
		container = (LinearLayout) v.findViewById(R.id.container);
		return v;
	}

	@Override
	protected void bindView() {
		((TextView) parent.findViewById(R.id.item_text)).setText(title);
		// Clearing first stops a second bind from adding another full set of rows below the old
		// ones.
		container.removeAllViews();
		// Padding and image size are dp values turned into pixels; at density 2.0 they become 8 px
		// and 160 px.
		int p = (int) (4 * MPApplication.density);
		int size = (int) (80 * MPApplication.density);
		LinearLayout row = null;
		for (int i = 0; i < mData.size(); i++) {
			// Rows open at indexes 0, 3, 6 and so on, so 7 entries give rows of 3, 3 and 1.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			IThemeData d = mData.get(i);
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setPadding(p, p, p, p);
			URLImageView iv = new URLImageView(context, null);
			iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageURL(d.getImageUrl(ImageManager.ThemeOneSizes.GOODS_SIZE));
			cell.addView(iv);
			TextView name = new TextView(context);
			name.setSingleLine(true);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setTextColor(context.getResources().getColor(R.color.content_black));
			name.setTextSize(13);
			name.setText(d.getName());
			cell.addView(name);
			// The price line is added only for a non-empty price, so cells in one row can differ
			// in height.
			if (!TextUtils.isEmpty(d.getPrice())) {
				TextView price = new TextView(context);
				price.setSingleLine(true);
				price.setTextColor(context.getResources().getColor(R.color.red));
				price.setTextSize(12);
				// The price is shown between a yuan sign and the 元 unit, for example ￥12元.
				price.setText(String.format("￥%s元", d.getPrice()));
				cell.addView(price);
			}
			// The tag holds the index into mData, and onClick relies on it.
			cell.setTag(i);
			cell.setOnClickListener(this);
			// A width of 0 with weight 1 splits the row into equal shares, one per child.
			row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// 补齐最后一行，使每格等宽
		while (row != null && row.getChildCount() < COLUMNS) {
			// Each spacer is 1 px tall with weight 1. With 7 entries the last row gets two
			// spacers, and with no entries row stays null and nothing is added.
			row.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is always the Integer set in bindView, so the cast and unboxing hold.
		performItemClicked((Integer) v.getTag());
	}
}
