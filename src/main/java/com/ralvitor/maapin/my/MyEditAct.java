/*
 * Lets a logged-in user edit their profile: gender, constellation, birth date, city, nickname,
 * email and phone, plus avatar and password. Edits go into a ChangePersonalInfoParams copy of the
 * shared user, and that user is overwritten only after the server accepts the commit. Network
 * calls report back through IDataCallback on other threads. mHandler re-posts those results to the
 * UI thread, where it shows a toast, clears the busy flag and hides the progress bar. City choice
 * is two steps: a province list, then a city list fetched for that province and shown from
 * mHandler.
 */
package com.ralvitor.maapin.my;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ChangeHeadInfo;
import com.ralvitor.http.info.CityListInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.ChangePersonalInfoParams;
import com.ralvitor.logic.CityManager;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.my.MyLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.URLImageView;

import java.util.Calendar;

public class MyEditAct extends BaseActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener,IDataCallback<String>{
    /**图片*/
    private static final int IMAGE=1;
    /**拍照*/
    private static final int CAMERA=2;
    /**
     * The result codes below are handled alike in mHandler (toast plus reset); only MSG_OK also
     * commits the edits and closes the screen.
     */
    private static final int MSG_OK=1;
    private static final int MSG_ERROR=2;
    private static final int MSG_CHANGE_PASS=3;
    private static final int MSG_CHANGE_HEAD=4;
    
    /**修改信息接口实现类*/
    private MyLogic logic;
    /**存储头像的位置*/
    private String tempIconPath=Environment.getExternalStorageDirectory()+"/maapin/head.jpeg";
    /**当前所选头像的路径*/
    private String imagePath;
    
    /**用户原始信息*/
    private UserInfo info;
    /**
     * Created once on first use with today's date, then reused.
     */
    private DatePickerDialog datePicker;
    /**是否正在提交*/
    private boolean isCommiting;
    /**星座*/
    private String[] array;
    /**用户信息改变类*/
    private ChangePersonalInfoParams change;
    
    /**
     * Shown as-is in the gender dialog; the chosen string is stored verbatim in change.gender.
     */
    private String [] genders={"男","女","保密"};
    
    
    /**星座选择框*/
    private Dialog starDialog;
    /**修改密码*/
    private Dialog passDialg;
    /**省市选择*/
    private Dialog cityDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in user there is nothing to edit, so the activity closes before any
        // view or logic is set up.
        info=MPApplication.user;
        if(info==null){
        	Toast.makeText(this, "请先登陆!", Toast.LENGTH_SHORT).show();
        	this.finish();
        }else{
        	setContentView(R.layout.my_edit);
        	this.setListeners();
        	// Loaded before initChangeInfo, which indexes this array by the stored constellation
        	// id.
        	array=this.getResources().getStringArray(R.array.constellations);
        	this.initChangeInfo();
        	URLImageView iconImage= (URLImageView)findViewById(R.id.icon);
        	iconImage.setImageURL(info.getUserImage());
  
        	// Created last; it is only used from clicks and callbacks, which can't fire before
        	// onCreate returns.
        	logic=new MyLogic(); 		
        }

    }
    private void setListeners(){
    	findViewById(R.id.edit_main).setBackgroundDrawable(new BgDrawable(this));
    	findViewById(R.id.my_icon_upload).setOnClickListener(this);
    	findViewById(R.id.my_pass).setOnClickListener(this);
    	findViewById(R.id.edit_sex).setOnClickListener(this);
    	findViewById(R.id.edit_star).setOnClickListener(this);
    	findViewById(R.id.btn_commit).setOnClickListener(this);
    	findViewById(R.id.edit_birth).setOnClickListener(this);
    	findViewById(R.id.edit_city).setOnClickListener(this);
    }
    /**初始化信息*/
    private void initChangeInfo(){
    	// Trimmed before copying, so both info and change hold the short date form.
    	info.birth=getBirth(info.birth);
    	
    	change=new ChangePersonalInfoParams();
    	change.copyInfo(info);
    	((TextView)findViewById(R.id.edit_sex)).setText("性别："+info.gender);
    	
    	int star=0;
    	try{
    		// Stored ids are twice the list index, so "6" shows entry 3; text that can't be parsed
    		// falls back to index 0.
    		star=Integer.parseInt(change.constellationId)/2;
    	}catch(NumberFormatException e){
    		e.printStackTrace();
    	}
    	// Index 0 is normalised to id "0", so a stored "1" (which halves to 0) is also reset to
    	// "0".
    	if(star==0){
    		change.constellationId="0";
    	}
    	
    	((TextView)findViewById(R.id.edit_star)).setText("星座："+array[star]);
    	
    	((TextView)findViewById(R.id.edit_nickname)).setText(info.realName);
    	
    	((TextView)findViewById(R.id.my_name)).setText(info.getName());
    	((TextView)findViewById(R.id.my_email)).setText(info.eamil);
    	((TextView)findViewById(R.id.edit_city)).setText("城市："+info.cityName);
    	
    	TextView phone=((TextView)findViewById(R.id.edit_phone));
    	phone.setFilters(new InputFilter[]{
    			new InputFilter(){
					@Override
					public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
						// An empty source is a deletion and is always allowed; returning null
						// keeps the typed text.
						if(source.length()<1){
							return null;
						}else{
							String a=""+source;
							if(a.matches("[0-9]*")){
								return null;
							}else{
								// Any inserted text with a non-digit is dropped whole, so pasting
								// "12a" inserts nothing.
								return "";
							}
						}
					}
    				
    			}
    	});
    	phone.setText(info.phone);
    	phone.setInputType(InputType.TYPE_CLASS_PHONE);
    	
    	((TextView)findViewById(R.id.edit_mail)).setText(info.eamil);
    	
    	((TextView)findViewById(R.id.edit_birth)).setText("出生日期："+info.birth);
    }
    /**截取出生日期*/
    private String getBirth(String birth){
    	// Keeps only the first ten characters, e.g. "1990-05-12 08:00:00" becomes "1990-05-12";
    	// null, empty or shorter values become "".
    	if(!TextUtils.isEmpty(birth)){
    		if(birth.length()>=10){
    			birth=birth.substring(0, 10);
    		}else{
    			birth="";
    		}
    	}else{
    		birth="";
    	}
    	return birth;
    }
    
    private int MSG_GET_CITIES=13;
    private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			// The city list arrives on a worker thread and is shown here on the UI thread;
			// cityDialog now refers to the city list, not the province list.
			if(MSG_GET_CITIES==msg.what){
				final BaseListInfo<CityListInfo> data=(BaseListInfo<CityListInfo>)msg.obj;
				String [] cityNames=new String[data.size()];
				int index=0;
				for(CityListInfo info:data.list){
					cityNames[index++]=info.name;
				}
				try {
					cityDialog=new AlertDialog.Builder(MyEditAct.this).setTitle("请选择市").setInverseBackgroundForced(true).setItems(cityNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The name and id come from the same list entry as the tapped row, so
							// they always match.
							change.cityName=data.get(which).name;
							((TextView)findViewById(R.id.edit_city)).setText("城市："+change.cityName);
							change.cityId=data.get(which).id;
						}
					}).show();
				} catch (WindowManager.BadTokenException e) {
					
				}
			}else{
				// Every other message ends an operation, so the busy flag is cleared before the
				// toast.
				isCommiting=false;
				Toast.makeText(getApplicationContext(), ""+msg.obj, Toast.LENGTH_SHORT).show();
				if(MSG_OK==msg.what){
					// The shared user gets the edits only when the server confirms; an error
					// leaves it unchanged.
					info.copyInfo(change);
					MyEditAct.this.finish();
				}
			}
			// A city list arriving mid-commit leaves the progress bar showing.
			if(!isCommiting){
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			
			// Blocks a second submit until mHandler clears the flag. The result comes back through
			// this activity's onGetData or onError.
			if(!isCommiting){
				TextView emailText=(TextView)findViewById(R.id.edit_mail);
				findViewById(R.id.pb).setVisibility(View.VISIBLE);
				isCommiting=true;
				// Only the free-text fields are read here; gender, constellation, birth and city
				// were already written into change by their dialogs.
				change.realName=((TextView)findViewById(R.id.edit_nickname)).getText().toString();
				change.eamil=emailText.getText().toString();
				change.phone=((TextView)findViewById(R.id.edit_phone)).getText().toString();
				logic.changePersonalInfo(this, change);
			}
			break;
		case R.id.my_icon_upload:{
			// Item 0 captures to tempIconPath under request CAMERA; item 1 picks from the gallery
			// under request IMAGE. Both return in onActivityResult.
			new AlertDialog.Builder(MyEditAct.this).setItems(new String[]{"拍一张","去图片库"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						ImageUtil.toGetImgFromCamera(MyEditAct.this, CAMERA, tempIconPath);
					}else{
						ImageUtil.intentToGetImg(MyEditAct.this, IMAGE, 80, 80);
					}
				}
			}).show();
			break;
			}
		case R.id.my_pass:
			// A fresh dialog is built each time, so fields are empty and the OK button is
			// clickable again.
			if(passDialg==null||!passDialg.isShowing()){
				createPassDialog();
				passDialg.show();
			}
			break;
		case R.id.edit_sex:{
			new AlertDialog.Builder(MyEditAct.this).setTitle("性别").setItems(genders, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String gender=genders[which];
					change.gender=gender;
					((TextView)findViewById(R.id.edit_sex)).setText("性别："+gender);
				}
			}).show();
			break;
			}
		case R.id.edit_birth:{
			// Calendar is only used for the first dialog's start date; later opens keep the last
			// date shown.
			Calendar c=Calendar.getInstance();
			if(datePicker==null){
				datePicker=new DatePickerDialog(this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			}
			datePicker.show();
			break;
			}
		case R.id.edit_city:
			// Rebuilds the province dialog unless one is already showing, so a city list left in
			// cityDialog is replaced.
			createCityDialog();
			cityDialog.show();
			break;
		case R.id.edit_star:
			if (starDialog==null){
				starDialog=new AlertDialog.Builder(MyEditAct.this).setTitle("选择星座").setInverseBackgroundForced(true).setItems(array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((TextView)v).setText("星座："+array[which]);
						// Saved as twice the index, e.g. choosing entry 3 stores "6";
						// initChangeInfo halves it back.
						change.constellationId=""+which*2;
					}
				}).create();
			}
			starDialog.show();
			break;
		default:
			break;
		}
	}
	/**构造省选择框*/
	private void createCityDialog(){
		if(cityDialog==null||!cityDialog.isShowing()){
			cityDialog=new AlertDialog.Builder(this).setTitle("请选择省").setInverseBackgroundForced(true).setItems(CityManager.PROVINCE, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Province ids are one-based list positions: the first entry sends "1".
					CityManager.getCities(""+(which+1), new IDataCallback<BaseListInfo<CityListInfo>>() {
				        @Override
				        public void onGetData(BaseListInfo<CityListInfo> data) {
				            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_CITIES, data));
				        }

						@Override
						public void onError(String reason) {
							
						}
				    });
				}
			}).create();
		}
	}
	/**构造修改密码对话框*/
	private void createPassDialog(){
		// Inflated with no parent because the AlertDialog hosts the view.
		final View view=LayoutInflater.from(this).inflate(R.layout.pass_input, null);
		passDialg=new AlertDialog.Builder(this).setInverseBackgroundForced(true).setView(view).setTitle("修改密码").create();
		view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv1=(TextView)view.findViewById(R.id.new_pass_1);
				TextView tv2=(TextView)view.findViewById(R.id.new_pass_2);
				TextView tv3=(TextView)view.findViewById(R.id.old_pass);
				String newPass=tv1.getText().toString();
				String old=tv3.getText().toString();
				// Checks run in order: old password present, new entries match, new length at
				// least six. Only the first failing check is reported.
				if(TextUtils.isEmpty(old)){
					Toast.makeText(getApplicationContext(), "请输入原密码!", Toast.LENGTH_SHORT).show();
				}else if(!newPass.equals(tv2.getText().toString())){
					Toast.makeText(getApplicationContext(), "两次密码不一致!", Toast.LENGTH_SHORT).show();
				}else if (newPass.length()<6){
					Toast.makeText(getApplicationContext(), "密码不能少于六位数!", Toast.LENGTH_SHORT).show();
				}else{
					// Disabled so the same dialog can't submit twice; the fields are cleared
					// before the request goes out.
					v.setClickable(false);
					tv1.setText("");
					tv2.setText("");
					tv3.setText("");
					changePass(old,newPass);
				}
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passDialg.dismiss();
			}
		});
	}
	/**修改密码*/
	private void changePass(String old,String pass){
		logic.changePasswork(new IDataCallback<String>() {
			@Override
			public void onError(String reason) {
				// Both outcomes close the dialog and post MSG_CHANGE_PASS, which only shows the
				// server's text; user info is untouched.
				if(passDialg.isShowing()){
					passDialg.dismiss();
				}
				mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_PASS, reason));
			}
			@Override
			public void onGetData(String data) {
				if(passDialg.isShowing()){
					passDialg.dismiss();
				}
				mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_PASS, data));
			}
			
		}, old, pass);
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		// DatePicker months are zero-based, so year 1990, month 4, day 7 gives "1990-05-07".
		String date=String.format("%s-%02d-%02d", year,monthOfYear+1,dayOfMonth);
		((TextView)findViewById(R.id.edit_birth)).setText("出生日期："+date);
		change.birth=date;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// imagePath is reset so that, after the branches, null means the bitmap came from an
		// intent extra and has no file yet.
		if(resultCode==RESULT_OK){
			imagePath=null;
			Bitmap bm=null;

			if(requestCode==CAMERA){
				//拍照
				if(data!=null){
					//裁切
					bm=(Bitmap)data.getParcelableExtra("data");
					if(bm!=null){
						// Every source ends as a 60x60 bitmap before preview and upload.
						bm=Bitmap.createScaledBitmap(bm, 60, 60, true);
					}
				}else{
					//原图
					imagePath=tempIconPath;
					bm=ImageUtil.getBitmap(imagePath, 60);
					if(bm!=null){
						bm=Bitmap.createScaledBitmap(bm, 60, 60, true);
					}
				}
			}else{
				//图库
				if(data!=null){
					bm=(Bitmap)data.getParcelableExtra("data");
					if(bm==null){
						//没有裁切结果时使用原图
						imagePath=ImageUtil.getImagePath(this, data.getData());
						bm=ImageUtil.getBitmap(imagePath, 60);
					}
					if(bm!=null){
						bm=Bitmap.createScaledBitmap(bm, 60, 60, true);
					}
				}
			}
			if(bm!=null){
				//找到图片了
				((ImageView)findViewById(R.id.icon)).setImageBitmap(bm);
				// A bitmap taken from an extra is written to tempIconPath so the upload has a file
				// path.
				if(imagePath==null){
					if(ImageUtil.saveBitmap(bm, tempIconPath)){
						imagePath=tempIconPath;
					}
				}
				logic.uploadImage(new IDataCallback<ChangeHeadInfo>() {
					@Override
					public void onError(String reason) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_HEAD, reason));
					}
					@Override
					public void onGetData(ChangeHeadInfo data) {
						// The new URL goes into both change and info right away, so it survives
						// even if the later profile commit fails.
						change.image=data.image_url;
						info.image=data.image_url;
						mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_HEAD, data.desc));
					}
					
				}, imagePath);
			}
		}
	}
	@Override
	public void onError(String reason) {
		// Result of the profile commit from the btn_commit branch; MSG_ERROR keeps the screen open
		// with the edits.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
	}
	@Override
	public void onGetData(String data) {
		// MSG_OK makes mHandler copy the edits into the shared user and finish.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, data));
	}
}
