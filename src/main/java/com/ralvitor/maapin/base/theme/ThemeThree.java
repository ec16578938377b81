/*
 * Builds one themed launcher screen from a ClientDetailInfo. It inflates the layout once, colours
 * the top bar, description, counters and shop image from the skin colours, fills a goods gallery
 * and a promotions gallery through MyAdapter, and routes clicks to the IMainViewListener held in
 * mLis. Both adapters, update and the click handlers share the detail, itemColor, cf and parent
 * fields. createViews must run before update, initTags or returnToMain can do anything, because
 * those methods look up views under parent.
 */
package com.ralvitor.maapin.base.theme;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.ClientDetailInfo.Function;
import com.ralvitor.http.info.ClientDetailInfo.Skin;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.maapin.R;
import com.ralvitor.util.ImageManager.ThemeThreeSizes;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BannerView;
import com.ralvitor.widget.MyGallery;
import com.ralvitor.widget.URLImageView;

class ThemeThree extends AbsTheme implements OnItemClickListener {

	public ThemeThree(LayoutInflater inflater, IMainViewListener lis) {
		super(inflater, lis);
	}

	/**
	 * Read lazily by both adapters whenever the galleries ask for a count or a view; update
	 * replaces it.
	 */
	private ClientDetailInfo detail;
	/**
	 * The skin's "button_big" colour, applied to the description, the counters, the shop image and
	 * every gallery item.
	 */
	private int itemColor;

	/**
	 * Dispatches shared clicks by view id; an id not listed here is ignored.
	 */
	private OnClickListener mListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_login) {
				mLis.onLoginClicked(v);
			} else if (v.getId() == R.id.btn_ground) {
				mLis.onGroundClicked(v);
			} else if (v.getId() == R.id.remarks) {
				mLis.onRemarkCliecked(v);
			} else if (v.getId() == R.id.checkins) {
				mLis.onCheckinCliecked(v);
			} else if (v.getId() == R.id.search_btn) {
				String text = ((EditText) parent
						.findViewById(R.id.input_text)).getText()
						.toString().trim();
				// Because the text is trimmed first, input made only of spaces also gets the field
				// error and never reaches the listener.
				if (TextUtils.isEmpty(text)) {
					((TextView) parent.findViewById(R.id.input_text))
							.setError("请输入搜索关键字。");
				} else {
					mLis.onSearchCliecked(text, v);
				}
			} else if (v.getId() == R.id.shop_image) {
				mLis.onShopImageClicked();
			} else if (v.getId() == R.id.banner_ad) {
				mLis.onBannerCliecked((BannerView) v);
			}
		}
	};

	@Override
	public View createViews(ClientDetailInfo info) {
		// Inflation happens only once; later calls return the same view and ignore their info
		// argument.
		if (parent == null) {
			parent = inflater.inflate(R.layout.launcher_theme_3, null);

			// With null info only the listeners are attached, so the galleries get no adapter and
			// the colours stay as in the layout.
			if (info != null) {
				this.detail = info;
				itemColor = ThemeManager.getColor(info.skin.bgcolors.get("button_big"));
				TextView top = ((TextView) parent.findViewById(R.id.top_bar));
				top.setBackgroundColor(ThemeManager.getColor((info.skin.bgcolors.get("top_bar"))));
				top.setText(detail.name);
				TextView desc = (TextView) parent.findViewById(R.id.shop_desc);
				desc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the description is forwarded only when its text wraps past four
						// lines; shorter text does nothing.
						if (((TextView) v).getLineCount() > 4) {
							mLis.onShopDetailClicked();
						}
					}
				});
				desc.setText(detail.skin.banner);
				desc.setBackgroundColor(itemColor);
				((TextView) parent.findViewById(R.id.remark_count))
						.setText(detail.remark_num);
				parent.findViewById(R.id.remarks).setBackgroundColor(itemColor);
				((TextView) parent.findViewById(R.id.checkin_count))
						.setText(detail.check_in_num);
				parent.findViewById(R.id.checkins).setBackgroundColor(itemColor);
				// LightingColorFilter multiplies each channel by the menu colour and adds 0, so
				// white pixels take the menu colour and black pixels stay black.
				cf = new LightingColorFilter(ThemeManager.getColor(info.skin.bgcolors.get("menu")), 0);

				((URLImageView) parent.findViewById(R.id.shop_image)).setImageURL(YeetouchUtil.getSizedImg(info.skin.logo_image_url, ThemeThreeSizes.ALL_SIZE));
				parent.findViewById(R.id.shop_image).setBackgroundColor(itemColor);
				((ImageView) parent.findViewById(menus[0])).setColorFilter(cf);
				initGoods();
				initProms();
			}
			setListeners();
		}
		return parent;
	}

	private void setListeners() {
		for (int i : menus) {
			parent.findViewById(i).setOnClickListener(menuListener);
		}

		parent.findViewById(R.id.shop_image).setOnClickListener(mListener);
		parent.findViewById(R.id.banner_ad).setOnClickListener(mListener);
		parent.findViewById(R.id.checkins).setOnClickListener(mListener);
		parent.findViewById(R.id.remarks).setOnClickListener(mListener);
		parent.findViewById(R.id.btn_ground).setOnClickListener(mListener);
		parent.findViewById(R.id.btn_login).setOnClickListener(mListener);
		parent.findViewById(R.id.search_btn).setOnClickListener(mListener);
	}

	private ColorFilter cf;
	/**
	 * The array order sets which entry returnToMain and createViews treat as the home entry: index
	 * 0.
	 */
	private final int[] menus = { R.id.menu_1, R.id.menu_2, R.id.menu_bx,
			R.id.menu_3, R.id.menu_4 };

	/**
	 * Works like a radio group: the tapped image gets the highlight drawable and cf, every other
	 * menu image is cleared, and then the matching callback runs. If cf is still null, the
	 * highlight appears with no tint.
	 */
	private OnClickListener menuListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i : menus) {
				ImageView iv = (ImageView) parent.findViewById(i);
				if (iv == v) {
					iv.setImageResource(R.drawable.t3_menu_bg);
					iv.setColorFilter(cf);
				} else {
					iv.setImageBitmap(null);
					iv.setColorFilter(null);
				}
			}

			if (v.getId() == R.id.menu_1)
				mLis.onMainMenuCliecked(v);
			else if (v.getId() == R.id.menu_2)
				mLis.onGoodsMenuCliecked(v);
			else if (v.getId() == R.id.menu_3)
				mLis.onGroupMenuCliecked(v);
			else if (v.getId() == R.id.menu_4)
				mLis.onMoreMenuCliecked(v);
			else if (v.getId() == R.id.menu_bx)
                mLis.onInsureClicked();
		}
	};

	private void initProms() {
		MyGallery g = (MyGallery) parent.findViewById(R.id.prom_gallery);
		g.setOnItemClickListener(ThemeThree.this);
		// A skin without a "promotion" function falls back to "5". Only that value turns on the
		// gallery's default mode and, in the adapter, the description text.
		Function f = MPApplication.getSkin().functions.get("promotion");
		String prom;
		if (f == null) {
			prom = "5";
		} else {
			prom = f.name;
		}
		g.useDefault("5".equals(prom));
		g.setAdapter(new MyAdapter(prom, false));
		// A null or empty list hides the gallery, but its adapter is still set.
		if (detail.promotions == null || detail.promotions.isEmpty()) {
			g.setVisibility(View.GONE);
		} else {
			g.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same setup as initProms, but keyed by "goods" and backed by recommended_goodses.
	 */
	private void initGoods() {
		MyGallery g = (MyGallery) parent.findViewById(R.id.goods_gallery);
		g.setOnItemClickListener(ThemeThree.this);
		Function f = MPApplication.getSkin().functions.get("goods");
		String goods;
		if (f == null) {
			goods = "5";
		} else {
			goods = f.name;
		}
		g.useDefault("5".equals(goods));
		g.setAdapter(new MyAdapter(goods, true));
		if (detail.recommended_goodses == null || detail.recommended_goodses.isEmpty()) {
			g.setVisibility(View.GONE);
		} else {
			g.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The goods flag picks which detail list backs the gallery; theme only decides whether item
	 * descriptions are shown.
	 */
	class MyAdapter extends BaseAdapter {
		final String theme;
		final boolean goods;

		private MyAdapter(String theme, boolean goods) {
			this.theme = theme;
			this.goods = goods;
		}

		@Override
		public int getCount() {
			// A null list counts as zero items, so getView is never asked for a position in it.
			int c = 0;
			if (goods)
				c = detail.recommended_goodses == null ? 0
						: detail.recommended_goodses.size();
			else
				c = detail.promotions == null ? 0 : detail.promotions.size();

			return c;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by position; onItemClick passes that index on, not a model
			// object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused as they are, so every field below is reset on each call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.t3_goods_item, parent,
						false);
			}

			TextView ico = (TextView) convertView.findViewById(R.id.icon);
			((ViewGroup) ico.getParent()).setBackgroundColor(itemColor);
			// Only the first item shows the section label: position 0 is visible, positions 1 and
			// up are gone.
			if (position > 0)
				ico.setVisibility(View.GONE);
			else
				ico.setVisibility(View.VISIBLE);

			TextView desc = (TextView) convertView.findViewById(R.id.desc);
			desc.setBackgroundColor(itemColor);

			if (goods) {
				ico.setText(detail.skin.recommended_goods);
				GoodInfo g = detail.recommended_goodses.get(position);
				((URLImageView) convertView.findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(g.img, ThemeThreeSizes.ALL_SIZE));
				// For a good named Tea with price 12, this gives the two-line text "Tea", then
				// "￥12".
				String str = g.name + "\n￥" + g.price;
				((TextView) convertView.findViewById(R.id.desc)).setText(str);
			} else {
				ico.setText(detail.skin.promotion);
				PromInfo p = detail.promotions.get(position);
				((TextView) convertView.findViewById(R.id.desc)).setText(p.name);
				((URLImageView) convertView.findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(p.img, ThemeThreeSizes.ALL_SIZE));
			}

			// The description is shown only when the function name equals "5"; otherwise only the
			// image remains.
			convertView.findViewById(R.id.desc).setVisibility(
					"5".equals(theme) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Any gallery other than goods_gallery is treated as the promotions gallery.
		if (arg0.getId() == R.id.goods_gallery) {
			mLis.onGoodsClicked(arg2);
		} else {
			mLis.onPromClicked(arg2);
		}
	}

	@Override
	public void returnToMain() {
		super.returnToMain();
		// A simulated click on the first menu restores its highlight and fires the main-menu
		// callback.
		if (parent != null)
			parent.findViewById(menus[0]).performClick();
	}

	/**
	 * Fills the group, more and goods menu labels from the skin's text fields.
	 */
	@Override
	protected void initTags(Skin info) {
		((TextView) parent.findViewById(R.id.tag_menu_group)).setText(info.group);
		((TextView) parent.findViewById(R.id.tag_menu_more)).setText(info.more);
		((TextView) parent.findViewById(R.id.tag_menu_goods)).setText(info.goods);
	}

	@Override
	public void update(ClientDetailInfo info) {
		super.update(info);
		// Only detail and the two counters change. Colours, title, description and gallery
		// contents keep their earlier values until the adapters are asked for views again.
		detail = info;
		((TextView) parent.findViewById(R.id.remark_count))
				.setText(detail.remark_num);
		((TextView) parent.findViewById(R.id.checkin_count))
				.setText(detail.check_in_num);
	}
}
