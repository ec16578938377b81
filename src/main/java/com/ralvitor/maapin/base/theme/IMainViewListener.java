/*
 * Callback set for main-screen events that theme classes forward to the hosting screen; for
 * example AbsTheme routes avatar taps to onUserImageClicked.
 */
package com.ralvitor.maapin.base.theme;

import android.view.View;

import com.ralvitor.widget.BannerView;

/**
 * Title: IMainViewListener<br>
 * Description: 主界面的事件监听集合，所有后代实现都需要继承此接口乡干相关事件<br>
 */
public interface IMainViewListener {

	public void onGoodsMenuCliecked(View v);
	public void onMainMenuCliecked(View v);
	public void onGroundClicked(View v);
	public void onMoreMenuCliecked(View v);
	/**
	 * Receives the tapped item's position rather than its view.
	 */
	public void onGoodsClicked(int pos);
	public void onBannerCliecked(BannerView v);
	public void onSearchCliecked(String name, View v);
	public void onShopDetailClicked();
	public void onShopImageClicked();
	public void onPromClicked(int pos);
	public void onUserImageClicked();
	public void onGroupMenuCliecked(View v);
	public void onLoginClicked(View v);
	public void onCheckinCliecked(View v);
	public void onRemarkCliecked(View v);
	public void onInsureClicked();
}
