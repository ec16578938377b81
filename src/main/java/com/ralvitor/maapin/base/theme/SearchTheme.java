/*
 * Inflates the search bar layout and makes one of its two variants visible based on the theme
 * string, wiring that variant's button to hand its input field and current text to the listener.
 */
package com.ralvitor.maapin.base.theme;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.R;

/** 
 * Title: SearchTheme<br>
 */
public class SearchTheme {

	
	private SearchTheme(){
		
	}

	/**
	 * Inflated without a root, so the caller must add the returned view to a container; theme "20"
	 * shows linear_a, and any other value, including null, shows linear_b.
	 */
	public static View getSearchBar(String theme, final OnSearchListener lis){
		
		View v = LayoutInflater.from(MPApplication.appContext).inflate(R.layout.style_search, null);
		if("20".equals(theme)){
			final View item = v.findViewById(R.id.linear_a);
			item.setVisibility(View.VISIBLE);
			item.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// A null listener makes the button do nothing; the text is read at click time,
					// not when the bar is built.
					if(lis != null){
						EditText edit = (EditText) ((View)item).findViewById(R.id.input_text);
						lis.onSearch(edit, edit.getText().toString());
					}
				}
			});
		}else{
			final View item = v.findViewById(R.id.linear_b);
			item.setVisibility(View.VISIBLE);
			item.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(lis != null){
						EditText edit = (EditText) ((View)item).findViewById(R.id.input_text);
						lis.onSearch(edit, edit.getText().toString());
					}
				}
			});
		}
		return v;
	}
	
	public interface OnSearchListener{
		public void onSearch(EditText input, String text);
	}
}
