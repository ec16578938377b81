/*
 * Runs in the background to fetch real-time messages and to poll a panel count, turning each
 * result into a status-bar notification. A broadcast with the registered action makes
 * RtMsgReceiver call getRtMsg; the HTTP reply comes back to the receiver, which posts it to
 * mHandler, and the handler appends the message to the app-wide msgList and notifies. Separately,
 * onCreate starts a self-rescheduling MSG_GET_AD loop that requests MyPanelInfo and shows its
 * msg_counts. onDestroy has to remove queued MSG_GET_AD messages and unregister the receiver, or
 * the loop and the receiver outlive the service.
 */
package com.ralvitor.maapin.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.MyPanelInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.my.MyMapingAct;

public class RtMessageService extends Service{
	
	private HttpTaskFactory factory = HttpTaskFactory.getFactory();
	private RtMsgReceiver msgReceiver = new RtMsgReceiver();
	private NotificationManager notificationManager;

	private static final int MSG_GET_RT_MSG_OK = 1;
	private static final int MSG_GET_RT_MSG_ERR = 2;
	private static final int MSG_GET_AD = 3;

	/**
	 * Created with the service on the thread that runs its lifecycle, so callbacks routed through
	 * it touch msgList, Toasts and notifications on that thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			
			case MSG_GET_RT_MSG_OK:
				RtMsg rtMsg = (RtMsg)msg.obj;
				// msgList is shared app state and only grows here; its size becomes the count that
				// showNotification displays.
				MPApplication.appContext.msgList.add(rtMsg);
				showNotification(RtMessageService.this.getApplicationContext());
				break;
			case MSG_GET_RT_MSG_ERR:
				Toast.makeText(RtMessageService.this.getApplicationContext(), (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case MSG_GET_AD:
				
				IHttpTask task = HttpTaskFactory.getFactory().createTask(4134);
				HttpTaskFactory.getFactory().sendRequest(new SingleTaskHttp<MyPanelInfo>(new IDataCallback<MyPanelInfo>(){

					// Failures are ignored; the reschedule below still runs, so the next attempt
					// comes a minute later.
					@Override
					public void onError(String reason) {
					}

					@Override
					public void onGetData(MyPanelInfo data) {
						showMsgCount(data);
					}

				}), task);
				
				// poll again in one minute
				mHandler.sendEmptyMessageDelayed(MSG_GET_AD, 60 * 1000);
				break;
			}
		}

	};
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralvitor.maapin.rtmsg");
		registerReceiver(msgReceiver, intentFilter);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Starts the poll at once; each MSG_GET_AD pass queues the next.
		mHandler.sendEmptyMessage(MSG_GET_AD);
	}
	

	@Override
	public void onDestroy() {
		// Removing queued MSG_GET_AD stops the polling loop, since each pass continues only by
		// queuing the next one.
		mHandler.removeMessages(MSG_GET_AD);
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}
	
	private void getRtMsg(final IDataCallback<RtMsg> dataCallback) {
		final RtMsgTask simpleTask = (RtMsgTask) factory.createTask(15728680);
		
		factory.sendRequest(new IHttpCallback(){

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}

			@Override
			public void onGetData(Object[] results) {

				// A missing or empty result goes to onError with a fixed network-failure text, so
				// the receiver reports it as MSG_GET_RT_MSG_ERR.
				if (results == null || results.length <= 0 || results[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				// The first result is the task's RtMsgHandler, which holds the RtMsg its SAX
				// parsing filled in.
				dataCallback.onGetData(((RtMsgTask.RtMsgHandler)results[0]).msg);

			}

		}, simpleTask);
	}
	
	protected void showNotification(Context context) {
		
		// cancelAll also clears the count notification with id 1 from showMsgCount, leaving only
		// this one.
		notificationManager.cancelAll();
		
		String title = getString(R.string.title_rt_msg);
		Notification notif = new Notification(R.drawable.ic_msg_small, title, System.currentTimeMillis());
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = new Intent(RtMessageService.this, RTMsgListAct.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		
		notif.setLatestEventInfo(context, title, MPApplication.appContext.msgList.size() + "条新消息", pendingIntent);
		notificationManager.notify(R.string.title_rt_msg, notif);
	}

	private void showMsgCount(MyPanelInfo data) {
		// Replaces only the previous count notification; the real-time message notification,
		// posted with R.string.title_rt_msg as its id, stays.
		notificationManager.cancel(1);
		
		String title = this.getString(R.string.title_rt_msg);
		Notification notif = new Notification(R.drawable.star_full, title, System.currentTimeMillis());
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = new Intent(this, MyMapingAct.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(RtMessageService.this, 0, intent, 0);
		
		notif.setLatestEventInfo(this, title, data.msg_counts + "条新消息", pendingIntent);
		notificationManager.notify(1, notif);
		
	}

	/**
	 * Acts both as the broadcast receiver and as the data callback given to getRtMsg, forwarding
	 * results to mHandler rather than handling them where they arrive.
	 */
	private class RtMsgReceiver extends BroadcastReceiver implements IDataCallback<RtMsg> {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MPApplication.RT_MSG_ACTION)) {
				getRtMsg(this);
			}
		}

		@Override
		public void onError(String reason) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_RT_MSG_ERR, reason));
		}

		@Override
		public void onGetData(RtMsg data) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_RT_MSG_OK, data));
		}

	}

}
