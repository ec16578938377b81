/*
 * Base for theme item blocks: getView stores the title and data, builds the root view once through
 * newView and then runs bindView on every call to fill it. Null or empty data changes nothing and
 * returns the earlier root, which is null before the first non-empty call.
 */
package com.ralvitor.maapin.base.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvitor.application.MPApplication;

import java.util.List;

/** 
 * Title: AbsItemBase<br>
 */
public abstract class AbsItemBase implements IItemTheme{
	
	protected boolean isList;
	protected ItemClieck mListener;
	protected List<? extends IThemeData> mData;
	/**
	 * Read at construction, so MPApplication.appContext must already be set before any subclass is
	 * created.
	 */
	protected final Context context = MPApplication.appContext;
	protected final LayoutInflater inflater = LayoutInflater.from(context);
	protected View parent;
	protected String title;
	
	public final View getView(String title, List<? extends IThemeData> data) {
		
		if(data == null || data.isEmpty()){
			return parent;
		}
		this.mData = data;
		this.title = title;
		if(parent == null){
			parent = newView();
		}
		bindView();
		
		return parent;
	}
	
	protected abstract void bindView();
	protected abstract View newView();
	

	public final void setList(boolean isList) {
		if(this.isList != isList){
			this.isList = isList;
		}
	}
	
	public final void setOnItemClieck(ItemClieck listener) {
		this.mListener = listener;
	}
	
	protected void performItemClicked(int pos){
		if(mListener != null){
			// pos must be a valid index into the data last passed to getView.
			mListener.onItemClicked(pos, mData.get(pos));
		}
	}
	
}
