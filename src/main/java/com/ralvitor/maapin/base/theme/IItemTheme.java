package com.ralvitor.maapin.base.theme;

import android.view.View;

import java.util.List;

/** 
 * Title: IItemTheme<br>
 */

public interface IItemTheme {

	/**
	 * 获取显示的view
	 * @param data 对应的数据
	 * @return view
	 */
	public abstract View getView(String title, List<? extends IThemeData> data);
	
	/**
	 * 将view 设置成 list
	 * @param isList 是否是list
	 */
	public abstract void setList(boolean isList);
	
	/**
	 * 设置条目点击监听
	 * @param listener 点击监听
	 */
	public abstract void setOnItemClieck(ItemClieck listener);
	
	
	/**
	 * pos is the index into the list passed to getView, and data is the element at that index.
	 */
	public interface ItemClieck{
		/**
		 * 条目被点击时回调*/
		public void onItemClicked(int pos, IThemeData data);
	}
}
