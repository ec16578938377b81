/*
 * Main hub screen: a round menu picks one of eight feature screens, a banner opens its link in a
 * browser, and buttons lead to settings and to login or logout. The round view reports pointer
 * moves and centre clicks back through its event-handler interface. On each resume the login label
 * is refreshed and weather is requested with this activity as the callback. The result is posted
 * to weaHandler, which stores it in weather and draws it. The getting flag stops a second request
 * while one is pending.
 */
package com.ralvitor.maapin.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.WeatherInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.WeatherManager;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.ad.AdvertAct;
import com.ralvitor.maapin.boutipue.BoutipueMainAct;
import com.ralvitor.maapin.freshnews.FreshNewsMainAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.maapin.promotion.StationMain;
import com.ralvitor.maapin.search.SearchMain;
import com.ralvitor.maapin.settings.SettingAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.maapin.traffic.TrafficMainAct;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BannerView;
import com.ralvitor.widget.ImageLayer;
import com.ralvitor.widget.RoundTableView;

public class MappingMainAct extends BaseActivity implements RoundTableView.IEventHandler,
		View.OnClickListener,IDataCallback {
	/**
	 * Labels indexed by the area number the round view reports, so their order must match the
	 * cases in onCenterClicked; e.g. area 2 shows the third label and opens the traffic screen.
	 */
	private final String[] items=new String[]{
		"搜搜逛逛","大喇叭","公交出行","名城名店","优惠站","精彩广告","预定","我的麦田"
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The two literals differ, so the comparison is false and main_newb is always the layout.
		setContentView("NULL".equals("selravia")?R.layout.main_new:R.layout.main_newb);
        RoundTableView rtv=(RoundTableView)findViewById(R.id.main_round);
        ImageLayer im=(ImageLayer)findViewById(R.id.main_layer);
        im.setContent(rtv);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        rtv.setEventHandler(this);
        findViewById(R.id.ad).setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		//是否已經登陸
	    TextView btnLogin = (TextView)findViewById(R.id.btn_login);
	    btnLogin.setOnClickListener(this) ;
	    // Read on every resume rather than once in onCreate, so the label follows logins and
	    // logouts made on other screens.
	    btnLogin.setText(HttpConfig.checkLogin()?"注销":"登陆");
	    //天气更新
	    if((weather==null || !weather.citycode.equals(HttpConfig.cityNum) )
	    		&& !getting){
    		// Runs when no weather is cached or its city code differs from the current city, and
    		// no request is pending; getting is cleared again in onError or onGetData.
    		WeatherManager.getWeather(this);
    		getting=true;
	    }
		super.onResume();
	}
	
	@Override
	public void onCenterClicked(int area) {
		Intent it=new Intent();
		switch(area){
		case 0:
			it.setClass(this ,SearchMain.class);
			break;
		case 1:
			it.setClass(this ,FreshNewsMainAct.class);
			break;
		case 2:
			it.setClass(this ,TrafficMainAct.class);
			break;
		case 3:
			it.setClass(this ,BoutipueMainAct.class);
			break;
		case 4:
			it.setClass(this ,StationMain.class);
			break;
		case 5:
			it.setClass(this ,AdvertAct.class);
			break;
		case 6:
			it.setClass(this ,SubscribeCallAct.class);
			break;
		case 7:
			// Area 7 opens the personal screen only when logged in; otherwise it shows a hint and
			// opens login instead.
			if(HttpConfig.checkLogin()){
				it.setClass(this ,MyMapingAct.class);
			}else{
		    	//去登陆
		    	Toast.makeText(this, "赶紧去登陆吧", Toast.LENGTH_SHORT).show();
		    	it.setClass(MappingMainAct.this ,LoginAct.class);
			}
			break;
			// Any area outside 0 to 7 starts nothing.
			default:
				return;
		}
		startActivity(it);
	}

	@Override
	public void onPointerChanged(int area) {
		// -1 means the pointer rests on no area and clears the label; any other value indexes
		// items, so it must lie in 0 to 7.
		if(area!=-1)
			((TextView)findViewById(R.id.main_text)).setText(items[area]);
		else
	        ((TextView)findViewById(R.id.main_text)).setText("");
	}

	private Dialog exitDialog;
	@Override
	public void onClick(View v) {
		if(R.id.ad == v.getId()){
			// When getCurrentLink returns null nothing is opened.
			String str=((BannerView)v).getCurrentLink();
			if(str!=null)
				try{
					Intent it= new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse(str));
					startActivity(Intent.createChooser(it, "请选择浏览器。"));
				}catch(Exception e){
					
				}
		}
		else if(v.getId()==R.id.btn_setting){
			startActivity(new Intent(this, SettingAct.class));
		}
		else if(v.getId()==R.id.btn_login){
			// When logged in, the button asks for confirmation before logging out; when not, it
			// opens login directly.
			if(HttpConfig.checkLogin()){
				Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("用户注销")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("确定要注销当前用户吗？")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						// On confirm, logs out through the application object and resets the label
						// at once rather than waiting for the next onResume.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MPApplication)getApplication()).logout();
							((TextView)v).setText("登陆");
						}

					}).setNegativeButton(android.R.string.cancel, null).create();
				dialog.show();
			}
			else{
				Intent it=new Intent(this ,LoginAct.class);
				startActivity(it);
			}
		}
	}
	
	/**
	 * Built with the activity, so its messages run on that thread; onGetData posts here so the
	 * weather is drawn there.
	 */
	private Handler weaHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			BaseListInfo<WeatherInfo> w = (BaseListInfo<WeatherInfo>) msg.obj;
			// An empty result leaves the previous weather shown; only the first entry is used.
			if(!w.isEmpty()){
				weather = w.get(0);
				initWeather();
			}
		}
	};
	
	private WeatherInfo weather;
	private boolean getting;
	
	private void initWeather() {
		if(weather!=null){
			Drawable d = WeatherManager.getWeatherDrawable(weather.img_id, this);
			TextView wt=(TextView)findViewById(R.id.weather_text);
			wt.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			wt.setText(weather.toString());
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onError(String msg) {
		this.getting=false;
	}

	@Override
	public void onGetData(Object value) {
		// The value must be a BaseListInfo of WeatherInfo, because the handler casts it to that.
		weaHandler.sendMessage(weaHandler.obtainMessage(0, value));
		this.getting=false;
	}
	@Override
	public void onBackPressed() {
		// The literals differ, so this test is true and back behaves as usual.
		if(!"NULL".equals("selravia")){
			super.onBackPressed();
		}else{
			if(exitDialog == null){
				exitDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您要退出程序吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						YeetouchUtil.exit(MappingMainAct.this);
						
					}
				}).setNegativeButton("取消", null).show();
			}
			exitDialog.show();
		}
		
	}
}
