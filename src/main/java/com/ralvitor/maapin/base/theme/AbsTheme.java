/*
 * Base for main-screen themes: initTheme runs the subclass's createViews, applies skin tags only
 * when a skin exists and a root view was set, and returns the parent field rather than the value
 * createViews returns. onLoginStateChanged swaps the login button for the user avatar according to
 * the login state.
 */
package com.ralvitor.maapin.base.theme;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.maapin.R;
import com.ralvitor.widget.URLImageView;

/** 
 * Title: AbsTheme<br>
 */
abstract class AbsTheme implements ThemeManager.IThemeIniter{
	
	protected IMainViewListener mLis;
	protected LayoutInflater inflater;
	protected View parent;
	
	public AbsTheme(LayoutInflater inflater, IMainViewListener lis){
		this.mLis = lis;
		this.inflater = inflater;
	}

	public final View initTheme(ClientDetailInfo info) {
		createViews(info);
		// Subclasses must assign parent inside createViews; otherwise tags are skipped and null is
		// returned.
		if(info.skin != null && parent != null){
			initTags(info.skin);
		}
		return parent;
	}
	
	protected abstract View createViews(ClientDetailInfo info);

	protected abstract void initTags(ClientDetailInfo.Skin skin);

	public void update(ClientDetailInfo info) {
		
	}

	public void returnToMain() {
		
	}

	public void onLoginStateChanged() {
		if(parent != null){
			if(MPApplication.isLogin()){
				ViewGroup vg = (ViewGroup) parent.findViewById(R.id.my_icon);
				vg.setVisibility(View.VISIBLE);
				parent.findViewById(R.id.btn_login).setVisibility(View.GONE);
				// The avatar image is expected as the first child of the my_icon container.
				URLImageView icon = (URLImageView) vg.getChildAt(0);
				icon.setImageURL(MPApplication.user == null ? null : MPApplication.user.getUserImage());
				// Set again on every logged-in refresh, replacing the earlier listener rather than
				// adding another.
				vg.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						mLis.onUserImageClicked();
					}
				});
			}else{
				parent.findViewById(R.id.my_icon).setVisibility(View.GONE);
				parent.findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
			}
		}
		
	}
}
