/*
 * Polls the server for push messages and shows the stored one as a notification, then reschedules
 * itself with AlarmManager after every poll. Each broadcast, from boot or from its own alarm,
 * saves the current version. A boot broadcast seeds a start time, and any other broadcast shows
 * the message saved by the previous poll; then it polls again. A successful poll saves the new
 * time and message in PushLogic, so that text appears only on the next broadcast.
 */
package com.ralvitor.maapin.base;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.PushInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.PushLogic;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.util.TimeStringUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 消息推送接收器。
 */
public class STReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// The literals differ, so this never returns early.
		if("NULL".equals("selravia")) return;
		//版本保存
		PushLogic.saveCurrentVersion();
		// A null intent takes the same branch as a boot.
		if(intent!=null && !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			//内存中获取数据并发送通知
			sendNotification(context);
		}
		else {
			if(!PushLogic.hasKey()){
				//取30天内数据
				String time = TimeStringUtil.getDatetime(System.currentTimeMillis()-30L*24*3600*1000);
				PushLogic.saveTime(time);
			}
		}
		
		pushMessage();

	}

	private void sendNotification(Context context){
		String msg=PushLogic.getMessage();
		if(!TextUtils.isEmpty(msg)){
			//发送通知
            NotificationManager notificationManager = 
                (NotificationManager) MPApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            //提示消息
            String tickerText = "推送通知";
            long when = System.currentTimeMillis();
            //构造一个Notification
            Notification notification = new Notification(R.drawable.star_full, tickerText, when);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            //声明要响动的Activity
            Intent notificationIntent = new Intent(context, Launcher.class);
            // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP with
            // SINGLE_TOP reuses an existing Launcher instance.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					|Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
            //等待intent的PendingIntent对象
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            //由Notification Manager完成对通知的设置
            notification.setLatestEventInfo(MPApplication.appContext, tickerText, msg, contentIntent);
            //完成通知的发送！
            notificationManager.notify(233, notification);
            // Clearing the message stops the same text from showing again on the next broadcast;
            // the fixed id 233 also makes each notification replace the last.
            PushLogic.saveMessage("");
		}
	}

	
	/**
	 * 发送推送请求并处理推送结果。
	 */
	private void pushMessage(){
		HttpTaskFactory f=HttpTaskFactory.getFactory();
		IHttpTask t=f.createTask(4173);
		// Requests pushes newer than the last saved push time.
		t.setParams(new String[]{"959", PushLogic.getLastPushTime()});
		f.sendRequest(new SingleTaskHttp(new IDataCallback<PushInfo>() {
			
			@Override
			public void onError(String msg) {
				long t=getTime();
				AlarmManager m=(AlarmManager) MPApplication.appContext.getSystemService(Context.ALARM_SERVICE);
				Intent it=new Intent();
				it.setPackage(MPApplication.appContext.getPackageName());
				it.setClass(MPApplication.appContext, STReceiver.class);
				// The same intent and request code 0 give the same PendingIntent, so each set
				// replaces the earlier alarm instead of adding one.
				m.set(AlarmManager.RTC, t, PendingIntent.getBroadcast(MPApplication.appContext, 0, it, 0));
		
			}
			
			@Override
			public void onGetData(PushInfo value) {
				long t=getTime();
				AlarmManager m=(AlarmManager) MPApplication.appContext.getSystemService(Context.ALARM_SERVICE);
				Intent it=new Intent();
				it.setPackage(MPApplication.appContext.getPackageName());
				it.setClass(MPApplication.appContext, STReceiver.class);
				
				// created_at becomes the lower bound for the next poll.
				PushLogic.saveTime(value.created_at);
				PushLogic.saveMessage(value.info);
				m.set(AlarmManager.RTC, t, PendingIntent.getBroadcast(MPApplication.appContext, 0, it, 0));
			}
			
			// Picks the next of 9, 14 or 19 o'clock today, keeping the current minutes and adding
			// a random 0 to 60 minutes. E.g. at 10:25 h is 10 and the hour becomes 14, so the
			// result falls between 14:25 and 15:25. From 19:00 on it is now plus 14 hours, e.g.
			// 20:00 gives 10:00 the next day.
			private long getTime(){
				Calendar c=GregorianCalendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				int h=c.get(Calendar.HOUR_OF_DAY);
				int minute=(int)(Math.random()*3600*1000);
				if(h<9){
					c.set(Calendar.HOUR_OF_DAY, 9);
					return c.getTimeInMillis()+minute;
				}
				if(h<14){
					c.set(Calendar.HOUR_OF_DAY, 14);
					return c.getTimeInMillis()+minute;
				}	
				if(h<19){
					c.set(Calendar.HOUR_OF_DAY, 19);
					return c.getTimeInMillis()+minute;
				}
				return System.currentTimeMillis()+14*3600*1000;
			}
		}), t);
	}

}
