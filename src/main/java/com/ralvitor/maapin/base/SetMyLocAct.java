/*
 * Lets the user set their own location from GPS or by hand, and saves the choice through
 * GPSConstInfo on commit. Three radio options drive it. check_2 uses the GPS fix, check_1 a point
 * picked by long-pressing the map or by address search, and check_3 the point stored in
 * MPApplication.clientTemp. myLoc holds the chosen point and the me overlay draws it; each
 * selection path updates both, animates the map and redraws. Commit saves and finishes, or stays
 * with a toast when the needed location is missing.
 */
package com.ralvitor.maapin.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.logic.map.MapLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.widget.MyLoctaionOverLay;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;

import java.util.List;

public class SetMyLocAct extends BaseMapAct implements View.OnClickListener {
	private MapView map;
	private GeoPoint myLoc;
	private MyLoctaionOverLay me;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.my_location);
		map=(MapView)findViewById(R.id.map);
		map.setBuiltInZoomControls(true);
		// Saved mode, default 1: 1 ticks check_2, 2 ticks check_1, and anything else ticks
		// check_3.
		int type= GPSConstInfo.sp.getInt("use_type", 1);
		
		// With no stored client point, check_3 is hidden and gets no listener.
		if(MPApplication.clientTemp == null || MPApplication.clientTemp.poi_lat.length() == 0){
			((RadioButton)findViewById(R.id.check_3)).setVisibility(View.GONE);
		}else{
			// Parsed once here, so the listener keeps these numbers even if clientTemp changes
			// later.
			final int[] loc = {strToE6(MPApplication.clientTemp.poi_lat),strToE6(MPApplication.clientTemp.poi_lon)};
			 ((RadioButton)findViewById(R.id.check_3)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked && loc != null){
							myLoc = new GeoPoint(loc[0],loc[1]);
							if(me!=null)
								me.updateMyPoint(myLoc);
							Log.d("abc", "myLoc->"+myLoc.toString());
							map.getController().animateTo(myLoc);
							map.invalidate();
						}
					}
				});
		}
		
		if(1==type){
			((RadioButton)findViewById(R.id.check_2)).setChecked(true);
		}
		else if(2==type){
			((RadioButton)findViewById(R.id.check_1)).setChecked(true);
		}else{
			((RadioButton)findViewById(R.id.check_3)).setChecked(true);
		}
		
		((RadioButton)findViewById(R.id.check_2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					if(!GPSConstInfo.isGPSLocAvilable()){
						Toast.makeText(getApplicationContext(), "获取不到您的GPS位置。", Toast.LENGTH_SHORT).show();
						// With no GPS fix, myLoc is cleared and the overlay is given null.
						myLoc=null;
						if(me!=null)me.updateMyPoint(myLoc);
						map.invalidate();
					}
					else{
						// Degrees are scaled to microdegrees, e.g. 39.9 becomes 39900000; the int
						// cast truncates.
						myLoc=new GeoPoint((int)(GPSConstInfo.gpsLat*1E06),(int)(GPSConstInfo.gpsLon*1E06));
						if(me!=null)me.updateMyPoint(myLoc);
						map.getController().animateTo(myLoc);
						map.invalidate();
					}
				}
			}
		});
		this.findViewById(R.id.btn_search).setOnClickListener(this);
		this.findViewById(R.id.btn_commit).setOnClickListener(this);
		topBar=findViewById(R.id.top_bar);
		// The overlay is created here only when a location is available. Otherwise the first long
		// press or search result creates it, and the listeners above skip it while it is null.
		if(GPSConstInfo.isMyLocAvilable()){
			myLoc=MapLogic.getMyLocation();
			map.getController().animateTo(myLoc);
			me=new MyLoctaionOverLay(myLoc,BitmapFactory.decodeResource(getResources(), R.drawable.my_loc));
			map.getOverlays().add(me);
		}
		
		
		// A non-empty EXTRA_SET_MYLOC shows an explanation dialog on open and a hint toast on a
		// manual commit.
		if(!TextUtils.isEmpty(getIntent().getStringExtra(IntentExtras.EXTRA_SET_MYLOC))){
			
			showDalog();
		}
	}

	Dialog shopDesc;

	/**
	 * Builds the dialog once and reuses it on later calls.
	 */
	private void showDalog() {
		if(shopDesc == null){
			shopDesc = new Dialog(this,
					R.style.my_panel);
			shopDesc.setContentView(R.layout.location_error_dec);
			shopDesc.setCanceledOnTouchOutside(true);
		}

		shopDesc.show();

	}
	
	/**
	 * Null, empty or unparsable text yields 0; e.g. "116.4" gives 116400000.
	 */
	private int strToE6(String poiLat) {
		double d=0;
		if(!TextUtils.isEmpty(poiLat)){
			try{
				d=Double.parseDouble(poiLat);
			}catch(Exception e){}
			
		}
		return (int)(d*1E6);
	}
	private View topBar;
	/**
	 * -1 until the map's offset in the window is measured on the first down or move event.
	 */
	private int top=-1;
	private int MSG_LONG_PRESS=1;
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==MSG_LONG_PRESS){
				// Places or moves the marker at the pressed point, then ticks check_1 to switch to
				// manual mode.
				myLoc=(GeoPoint)msg.obj;
				if(me==null){
					me=new MyLoctaionOverLay(myLoc,BitmapFactory.decodeResource(getResources(), R.drawable.my_loc));
					map.getOverlays().add(me);
				}
				else{
					me.updateMyPoint(myLoc);
				}
				map.getController().animateTo(myLoc);
				findViewById(R.id.check_1).performClick();
				map.invalidate();
			}
		};
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch event first cancels a pending long press. It fires only when 500 ms pass
		// after a down or move with no further event, so an up or another move cancels or restarts
		// it.
		if(mHandler.hasMessages(MSG_LONG_PRESS))
			mHandler.removeMessages(MSG_LONG_PRESS);
		if(ev.getAction()==MotionEvent.ACTION_DOWN ||ev.getAction()==MotionEvent.ACTION_MOVE){
			if(top==-1){
				int[] i=new int[2];
				map.getLocationInWindow(i);
				top=i[1];
			}
			// Only touches below the top bar count; y is shifted by the map's top so the
			// projection gets map coordinates.
			if((topBar.getHeight()+top) < ev.getY()){
				GeoPoint g=map.getProjection().fromPixels((int)ev.getX(),(int)(ev.getY()-top));
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LONG_PRESS, g), 500);
			}
		}
		if(!super.dispatchTouchEvent(ev)){
		}
		// Always reports the event as consumed, whatever the views returned.
		return true;
	}

	@Override
	public void onClick(View v) {
		if(R.id.btn_search==v.getId()){
			String str=((TextView)findViewById(R.id.input_text)).getText().toString().trim();
			if(!TextUtils.isEmpty(str)){
				// Geocodes the typed text; a null or empty list gives a toast instead of a choice.
				final List<Address> array=MapLogic.getAddressList(str, this);
				if(array!=null && !array.isEmpty()){
					this.showSlections(array);
				}
				else Toast.makeText(this, "没有找到你要的地址。", Toast.LENGTH_SHORT).show();
			}
			
		}
		else if(R.id.btn_commit==v.getId()){
			// GPS mode needs a current fix, and the manual modes need myLoc; either lack returns
			// early and keeps the screen open.
			if(((RadioButton)findViewById(R.id.check_2)).isChecked()){
				//自动探测使用
				if(!GPSConstInfo.isGPSLocAvilable()){
					Toast.makeText(this, "获取不到您的GPS位置，这将影响周边搜索功能。", Toast.LENGTH_SHORT).show();
					return;
				}
				GPSConstInfo.resetToUseGPS();
			}else{
				//手动使用
				if(myLoc==null){
					Toast.makeText(this, "您还没有选择好位置。", Toast.LENGTH_SHORT).show();
					return;
				}
				// Microdegrees go back to degrees, e.g. 39900000 becomes 39.9; the last argument
				// is true when check_3 is ticked.
				GPSConstInfo.setLoctionByUser(((double)myLoc.getLatitudeE6())/1000000,
						((double)myLoc.getLongitudeE6())/1000000,((RadioButton)findViewById(R.id.check_3)).isChecked());
			
			if(!TextUtils.isEmpty(getIntent().getStringExtra(IntentExtras.EXTRA_SET_MYLOC))){
				
				Toast.makeText(this, "返回后请重新搜索", 1000).show();
			}
			}
			this.finish();
		}
	}
	
	Dialog selectedWayDialog;
	private void showSlections(final List<Address> list){
		String[] array=new String[list.size()];
		StringBuilder sb=new StringBuilder();
		for(int j=0;j<list.size();j++){
			Address addr=list.get(j);
			for(int i=1;i<=addr.getMaxAddressLineIndex();i++)sb.append(addr.getAddressLine(i)).append(" ");
			if(sb.length()==0){
				array[j]=addr.getAddressLine(0);
			}
			else{
				array[j]=sb.toString();
			}
			sb.setLength(0);
		}
		selectedWayDialog = new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setItems(array, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same list the labels were built from, so label j maps to
				// address j; choosing one also ticks check_1.
				Address addr=list.get(which);
				myLoc=new GeoPoint((int)(addr.getLatitude()*1000000),(int)(addr.getLongitude()*1000000));
				if(me==null){
					me=new MyLoctaionOverLay(myLoc,BitmapFactory.decodeResource(getResources(), R.drawable.my_loc));
					map.getOverlays().add(me);
				}
				else{
					me.updateMyPoint(myLoc);
				}
				map.getController().animateTo(myLoc);
				findViewById(R.id.check_1).performClick();
			}
		}).create();
		selectedWayDialog.show();
	}
}
