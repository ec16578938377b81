/*
 * A list adapter that always presents exactly one row showing a message: either the default text
 * or the string passed to the second constructor. It is used to put an error or empty notice into
 * a list.
 */
package com.ralvitor.maapin.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvitor.maapin.R;

public class ErrorAdapter extends BaseAdapter
{
	private Context mContext;
	private String errorMsg = "\u6ca1\u6709\u8981\u663e\u793a\u7684\u6570\u636e\u5e93";
	
	public ErrorAdapter(Context context)
	{
		mContext = context;
	}
	
	public ErrorAdapter(Context context,String error){
		mContext=context;
		errorMsg=error;
	}
	
	@Override
	public int getCount(){
		// The count is fixed at one, so the list shows the message regardless of the position
		// requested.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return errorMsg;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, with parent given for layout params but not
		// attached.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_error_msg, parent, false);
		((TextView) view.findViewById(R.id.errText)).setText(errorMsg);
		
		return view;
	}
}
