/*
 * The first main-screen theme. Its root view is built from a layout and then filled from the
 * client details: a top-bar colour, the shop title, a promotions gallery with a page indicator,
 * and a goods section. The goods section takes one of three forms, picked by the skin's "goods"
 * function style. Taps on buttons and items are sent on to the main-view listener from the base
 * class, with a menu exception: btn_show_menus only reveals the menu panel. The adapters and
 * selection callbacks all read the detail field when they are called, so it must be set before any
 * adapter is attached.
 */
package com.ralvitor.maapin.base.theme;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.maapin.R;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BannerView;
import com.ralvitor.widget.ImageGallery2;
import com.ralvitor.widget.PointsView;
import com.ralvitor.widget.URLImageView;

import java.util.List;

/**
 *主题一
 */
class ThemeOne extends AbsTheme implements AdapterView.OnItemSelectedListener, ImageGallery2.IEventHandler, AdapterView.OnItemClickListener{

	public ThemeOne(LayoutInflater infl,IMainViewListener lis) {
		super(infl,lis);
	}
	/**
	 * Set only when createViews gets non-null info; the adapters and item callbacks read it later.
	 */
	private ClientDetailInfo detail;
	@Override
	public View createViews(ClientDetailInfo info) {
		// The view is inflated once; later calls return the cached root and ignore the info passed
		// in.
		if(parent==null){
			parent = inflater.inflate(R.layout.launcher_theme_1, null);
			if (info != null) {
				detail = info;
				// If the skin has no "top_bar" colour, getColor falls back to its default colour.
				parent.findViewById(R.id.top_bar).setBackgroundColor(ThemeManager.getColor(info.skin.bgcolors.get("top_bar")));
				((TextView)parent.findViewById(R.id.title)).setText(detail.name);
				Gallery prom = (Gallery)parent.findViewById(R.id.gallery);
				PointsView points = (PointsView)parent.findViewById(R.id.points);
				points.setCount(info.promotions==null?0:info.promotions.size());
				TextView btnVisit = (TextView) parent.findViewById(R.id.menu_6);
				btnVisit.setText("访问量："+detail.visit_counts);

				prom.setOnItemSelectedListener(this);
				prom.setOnItemClickListener(this);
				prom.setAdapter(new PromAdapter());
				ClientDetailInfo.Function function = info.skin.functions.get("goods");
				// If the skin has no "goods" function, style "2" (the horizontal goods gallery) is
				// used.
				switchGoodsTheme(function==null?"2":function.style);
			}
			setListeners();
		}
		
		return parent;
	}
	private void switchGoodsTheme(String style){
		if("1".equals(style)){
			View b = parent.findViewById(R.id.t1_goods_a);
			b.setVisibility(View.VISIBLE);
			ImageGallery2 ig = (ImageGallery2) b.findViewById(R.id.t1_ig);
			if(detail!=null && detail.recommended_goodses!=null){ //推荐商品
				List<GoodInfo> igs = detail.recommended_goodses;
				// Image URLs are copied in list order, so an index from the image gallery maps
				// straight back to recommended_goodses.
				String[] imgs = new String[igs.size()];
				
				int index = 0;
				for(GoodInfo img : igs){
					imgs[index++] = img.img;
				}
				ig.setBitmapUrls(imgs);
			}
			ig.setEventHandler(this);
			// Fills the info label for the first good right away, so the text is there before any
			// selection event arrives.
			if(detail.recommended_goodses!=null && !detail.recommended_goodses.isEmpty()){
				((TextView)parent.findViewById(R.id.goods_infoa)).setText(getGoodsInfoText(detail.recommended_goodses.get(0)));
			}
			
		}else if("2".equals(style)){
			View b = parent.findViewById(R.id.t1_goods_b);
			b.setVisibility(View.VISIBLE);
			Gallery gg = (Gallery) parent.findViewById(R.id.goods_gallery);
			gg.setAdapter(new GoodsAdapter());
			gg.setOnItemClickListener(this);
			gg.setOnItemSelectedListener(this);
		}else if("3".equals(style) || "10".equals(style)){
			GridView g = (GridView) parent.findViewById(R.id.t1_goods_c);
			g.setVisibility(View.VISIBLE);
			g.setOnItemClickListener(this);
			g.setAdapter(new GoodsAdapter2("3".equals(style)));
		}
			
	}
	private void setListeners(){
		parent.findViewById(R.id.btn_show_menus).setOnClickListener(mListener);
		parent.findViewById(R.id.btn_login).setOnClickListener(mListener);
		parent.findViewById(R.id.btn_ground).setOnClickListener(mListener);
		parent.findViewById(R.id.menu_1).setOnClickListener(mListener);
		parent.findViewById(R.id.menu_2).setOnClickListener(mListener);
		parent.findViewById(R.id.menu_3).setOnClickListener(mListener);
		parent.findViewById(R.id.menu_4).setOnClickListener(mListener);
		parent.findViewById(R.id.menu_5).setOnClickListener(mListener);
		parent.findViewById(R.id.menu_bx).setOnClickListener(mListener);
		parent.findViewById(R.id.search_btn).setOnClickListener(mListener);
		parent.findViewById(R.id.title).setOnClickListener(mListener);
		parent.findViewById(R.id.banner_ad).setOnClickListener(mListener);
	}
	
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The btn_show_menus case is handled here: it only makes the menu panel visible, and
			// the other ids are forwarded to the listener.
			if(v.getId() == R.id.btn_show_menus){
				parent.findViewById(R.id.menus).setVisibility(View.VISIBLE);
			}else if(v.getId() == R.id.btn_login){
				mLis.onLoginClicked(v);
			}else if(v.getId() == R.id.btn_ground){
				mLis.onGroundClicked(v);
			}else if(v.getId() == R.id.menu_1){
				mLis.onMainMenuCliecked(v);
			}else if(v.getId() == R.id.menu_2){
				mLis.onGoodsMenuCliecked(v);
			}else if(v.getId() == R.id.menu_3){
				mLis.onGroupMenuCliecked(v);
			}else if(v.getId() == R.id.menu_4){
				mLis.onMoreMenuCliecked(v);
			}else if(v.getId() == R.id.menu_5){
				mLis.onRemarkCliecked(v);
			}else if(v.getId() == R.id.menu_6){
				
			}else if (v.getId()==R.id.search_btn) {
				// The keyword is trimmed first; a blank input shows an error on the field and
				// nothing is searched.
				String key=((EditText)parent.findViewById(R.id.input_text)).getText().toString().trim();
				if(TextUtils.isEmpty(key)){
					((TextView)parent.findViewById(R.id.input_text)).setError("请输入搜索关键字。");
				}else{
					mLis.onSearchCliecked(key, v);
				}
				
			}else if (v.getId()==R.id.title) {
				mLis.onShopImageClicked();
			}else if (v.getId()== R.id.banner_ad) {
				mLis.onBannerCliecked((BannerView) v);
			}else if(v.getId() == R.id.menu_bx){
				mLis.onInsureClicked();
			}
		}
	};
	
	private class PromAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return detail.promotions==null?0:detail.promotions.size();
		}
		@Override
		public Object getItem(int position) {
			
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused and only their image URL is replaced.
			if(convertView==null){
				ImageView iv = new URLImageView(MPApplication.appContext, null);
				iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView = iv;
			}
			((URLImageView)convertView).setImageURL(YeetouchUtil.getSizedImg(detail.promotions.get(position).img, ImageManager.ThemeOneSizes.PROM_SIZE));
			return convertView;
		}
	}
	private class GoodsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return detail.recommended_goodses==null?0:detail.recommended_goodses.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				ImageView iv = new URLImageView(MPApplication.appContext,null){	
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						// Forces an exact width of 120 dp in pixels, e.g. density 2.0 gives 240
						// px, while the height follows the gallery's spec.
						int width = (int) (120.0F * MPApplication.density);
						widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,View.MeasureSpec.EXACTLY);
						
						super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					}
					@Override
					protected void onLayout(boolean changed, int l, int t, int r, int b) {
						super.onLayout(changed, l, t, r, b);
					}
				};
				iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,Gallery.LayoutParams.FILL_PARENT));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView = iv;
			}
			GoodInfo g = detail.recommended_goodses.get(position);
			((URLImageView)convertView).setImageURL(YeetouchUtil.getSizedImg(g.img, ImageManager.ThemeOneSizes.GOODS_SIZE));
			return convertView;
		}
	}
	private class GoodsAdapter2 extends BaseAdapter{
		private final boolean textEnable;
		public GoodsAdapter2(boolean enable){
			this.textEnable = enable;
		}
		@Override
		public int getCount() {
			return detail.recommended_goodses == null ? 0: detail.recommended_goodses.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(R.layout.t1_goods_grid, parent, false);
				// The text view is hidden only when the view is created; it is still filled below
				// but stays invisible.
				if(!textEnable){
					convertView.findViewById(R.id.text).setVisibility(View.GONE);
				}
			}
			GoodInfo g = detail.recommended_goodses.get(position);
			URLImageView iv = (URLImageView) convertView.findViewById(R.id.image);
			iv.setImageURL(YeetouchUtil.getSizedImg(g.img, ImageManager.ThemeOneSizes.GOODS_SIZE));
			TextView tv = (TextView) convertView.findViewById(R.id.text);
			tv.setText(g.name);
			
			return convertView;
		}
		
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only two sources send selection events: the goods gallery updates the price text, and
		// anything else (the promotions gallery) moves the page indicator.
		if(parent.getId()== R.id.goods_gallery){
			GoodInfo g = detail.recommended_goodses.get(position);
			((TextView)this.parent.findViewById(R.id.goods_info)).setText(getGoodsInfoText(g));
		}else{
			((PointsView)(this.parent.findViewById(R.id.points))).setIndex(position);
		}
	}

	private CharSequence getGoodsInfoText(GoodInfo g){
		// For a good named "Tea" priced 12, this yields "Tea", a line break, then the fixed-price
		// label with 12.
		return g.name+"\n一口价：￥"+g.price+"元"; 
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onImageItemClicked(int index) {
		mLis.onGoodsClicked(index);
	}

	@Override
	public void onImageItemSelected(int position) {
		GoodInfo g = detail.recommended_goodses.get(position);
		((TextView)parent.findViewById(R.id.goods_infoa)).setText(getGoodsInfoText(g));
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
		// Promotions gallery taps go to the promotion handler; taps from the goods gallery or grid
		// count as goods clicks by position.
		if(parent.getId() == R.id.gallery){ //促销图片
			mLis.onPromClicked(position);
		}else{
			mLis.onGoodsClicked(position);
		}
	}
	@Override
	protected void initTags(ClientDetailInfo.Skin skin) {
		// Sets the goods heading and three menu labels from the skin's text fields.
		TextView tv = (TextView) parent.findViewById(R.id.tag_goods);
		tv.setText(skin.recommended_goods);
	
		((TextView)parent.findViewById(R.id.menu_3)).setText(skin.group);
		((TextView)parent.findViewById(R.id.menu_4)).setText(skin.more); 
		((TextView)parent.findViewById(R.id.menu_2)).setText(skin.goods); 
	}

}
