/*
 * Builds menu buttons into a caller-supplied ViewGroup and maps menu keys to MenuType values. Each
 * button carries its MenuType as a view tag, and the single click listener made per build reads
 * that tag back and passes it to OnMenuItemClicked. getMenuView takes its entries and labels from
 * the skin, while the two fixed builders use a six-key list with Chinese labels. In every builder,
 * keys that getType does not recognise are skipped.
 */
package com.ralvitor.maapin.base.theme;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.SkinNew;
import com.ralvitor.maapin.R;

/** 
 * Title: MenuTheme<br>
 */
public class MenuTheme {

	/**
	 * Appends to parent without clearing it, so each call adds another full set of buttons;
	 * sk.sns, sk.menu_bar and its menus must be non-null.
	 */
	public static void getMenuView(SkinNew sk, final OnMenuItemClicked lis, ViewGroup parent) {
		final View.OnClickListener c = new View.OnClickListener() {

			public void onClick(View v) {
				lis.onMenuClicked(v, (MenuType)v.getTag());
			}
		};

		
		// Position "2" selects plain TextViews 80 dp wide using the first icon set; any other
		// value, including null, uses the inflated menu_item layout and the second icon set.
		if("2".equals(sk.sns.position)){
			for(SkinNew.menus m : sk.menu_bar.menus){
				MenuType t = getType(m.menu.name);
				if(t == null){
					continue;
					
				}
				
				TextView tv = new TextView(parent.getContext());
				// Density converts dp to pixels, e.g. at density 2.0 the width is 160 px.
				tv.setWidth((int)(80 * MPApplication.density));
				// The label is null when the tags have no matching field, and the TextView then
				// shows no text.
				tv.setText(t.getNameForShow(sk.tags));
				tv.setCompoundDrawablesWithIntrinsicBounds(0, t.imgId, 0, 0);
				tv.setTextColor(MPApplication.appContext.getResources().getColor(R.color.content_black));
				tv.setTextSize(13);
				tv.setGravity(Gravity.CENTER);
				tv.setTag(t);
				tv.setBackgroundResource(R.drawable.menu_sytle2bg);
				
				tv.setOnClickListener(c);
				parent.addView(tv);
			}
		}else{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			for(SkinNew.menus m : sk.menu_bar.menus){
				MenuType t = getType(m.menu.name);
				if(t == null){
					continue;
				}
				
				// A LightingColorFilter with add 0 multiplies each color channel of the icon by
				// the menu tag color, tinting it.
				ColorFilter cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
				ViewGroup v = (ViewGroup) inflater.inflate(R.layout.menu_item, parent, false);
				((ImageView)v.getChildAt(0)).setColorFilter(cf);
				// Only the icon child gets the tag and the listener, so only taps on the icon
				// reach the callback.
				v.getChildAt(0).setOnClickListener(c);
				v.getChildAt(0).setTag(t);
				((TextView)v.getChildAt(1)).setText(t.getNameForShow(sk.tags));
				((TextView)v.getChildAt(1)).setCompoundDrawablesWithIntrinsicBounds(0, t.imgId2, 0, 0);
				parent.addView(v);
			}
		}
	}
	
	/**
	 * Builds the same kind of button as the else branch of getMenuView, but from fixed keys and
	 * labels; it differs from getFamousStoMenuView only in the fourth label.
	 */
	public static void getFamousBuMenuView(final OnMenuItemClicked lis, ViewGroup parent) {
		final View.OnClickListener c = new View.OnClickListener() {

			public void onClick(View v) {
				lis.onMenuClicked(v, (MenuType)v.getTag());
			}
		};
		
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Labels are matched to keys by index, so both arrays must keep the same length and order.
		String[] keys = new String[]{"bulletin", "promotion", "shops", "goods", "group", "more"};
		String[] names = new String[]{"公告", "优惠", "商家", "商品", "群组", "更多"};
		MenuType t; 
		ColorFilter cf;
		for(int i=0; i<keys.length; i++){
			// Every key in this list has a matching MenuType, so none is skipped here.
			t = getType(keys[i]);
			if(t == null){
				continue;
			}
			
			cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
			ViewGroup v = (ViewGroup) inflater.inflate(R.layout.menu_item, parent, false);
			((ImageView)v.getChildAt(0)).setColorFilter(cf);
			v.getChildAt(0).setOnClickListener(c);
			v.getChildAt(0).setTag(t);
			((TextView)v.getChildAt(1)).setText(names[i]);
			((TextView)v.getChildAt(1)).setCompoundDrawablesWithIntrinsicBounds(0, t.imgId2, 0, 0);
			parent.addView(v);
		}
	}
	
	public static void getFamousStoMenuView(final OnMenuItemClicked lis, ViewGroup parent) {
		final View.OnClickListener c = new View.OnClickListener() {

			public void onClick(View v) {
				lis.onMenuClicked(v, (MenuType)v.getTag());
			}
		};
		
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		String[] keys = new String[]{"bulletin", "promotion", "shops", "goods", "group", "more"};
		String[] names = new String[]{"公告", "优惠", "商家", "产品", "群组", "更多"};
		MenuType t; 
		ColorFilter cf;
		for(int i=0; i<keys.length; i++){
			t = getType(keys[i]);
			if(t == null){
				continue;
			}
			
			cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
			ViewGroup v = (ViewGroup) inflater.inflate(R.layout.menu_item, parent, false);
			((ImageView)v.getChildAt(0)).setColorFilter(cf);
			v.getChildAt(0).setOnClickListener(c);
			v.getChildAt(0).setTag(t);
			((TextView)v.getChildAt(1)).setText(names[i]);
			((TextView)v.getChildAt(1)).setCompoundDrawablesWithIntrinsicBounds(0, t.imgId2, 0, 0);
			parent.addView(v);
		}
	}
	
	/**
	 * Compares the name against each entry's key in turn; null or unknown names return null, e.g.
	 * insure returns TYPE_INSURE and column returns TYPE_COLUMN.
	 */
	public static MenuType getType(String name){
		if(MenuType.TYPE_BULLETIN.type.equals(name)){
			return MenuType.TYPE_BULLETIN;
		}
		if(MenuType.TYPE_COLUMN.type.equals(name)){
			return MenuType.TYPE_COLUMN;
		}
		if(MenuType.TYPE_GOODS.type.equals(name)){
			return MenuType.TYPE_GOODS;
		}
		if(MenuType.TYPE_GROUP.type.equals(name)){
			return MenuType.TYPE_GROUP;
		}
		if(MenuType.TYPE_INSURE.type.equals(name)){
			return MenuType.TYPE_INSURE;
		}
		if(MenuType.TYPE_MORE.type.equals(name)){
			return MenuType.TYPE_MORE;
		}
		if(MenuType.TYPE_PROM.type.equals(name)){
			return MenuType.TYPE_PROM;
		}
		if(MenuType.TYPE_SHOPES.type.equals(name)){
			return MenuType.TYPE_SHOPES;
		}
		
		return null;
	}
	
	public enum MenuType{
		/**
		 * Each entry holds its key, the icon for the TextView style and the icon for the inflated
		 * style.
		 */
		TYPE_BULLETIN("bulletin", R.drawable.menu_gg2, R.drawable.menu_gg), 
		TYPE_PROM("promotion", R.drawable.menu_yh2, R.drawable.menu_yh1), 
		TYPE_GOODS("goods", R.drawable.t1_goods, R.drawable.t2_menu_goods), 
		TYPE_GROUP("group", R.drawable.t1_group, R.drawable.t2_menu_group), 
		TYPE_MORE("more", R.drawable.t1_more, R.drawable.t2_menu_more), 
		TYPE_INSURE("insure", R.drawable.t1_menu_bx, R.drawable.t2_menu_bx), 
		TYPE_COLUMN("column", R.drawable.t1_group, R.drawable.t1_prom_menu), 
		TYPE_SHOPES("shops", R.drawable.t1_menu_shop, R.drawable.t1_menu_shop); 
		
		private MenuType(String typeName, int imgRes, int imgRes2){
			this.type = typeName;
			this.imgId = imgRes;
			this.imgId2 = imgRes2;
		}
		
		private String type;
		private int imgId; 
		private int imgId2; 
		
		/**
		 * Reads the public field of tags whose name equals this entry's key, e.g. TYPE_PROM reads
		 * tags.promotion; it returns null when tags is null, the field is missing or not a String,
		 * logging the failure.
		 */
		public String getNameForShow(SkinNew.tags tags){
			String name = null;
			if(tags != null){
				try{
					name = (String) tags.getClass().getField(type).get(tags);
				}catch(Exception e){
					Log.e("abc", "Got problem in menu theme!");
				}
			}
			return name;
		}
	}
	
	public interface OnMenuItemClicked{
		public void onMenuClicked(View v, MenuType type);
	}
}
