/*
 * Shows a list of booking entries fetched over the network and opens the phone dialer for the
 * tapped entry. onCreate wires the ListView and starts the request, and the reply arrives through
 * onGetData or onError. Those two methods only post a message to mHandler. The handler stores the
 * data in the shared list field and attaches a fresh MyAdapter, whose rows read that same field by
 * position, as onItemClick also does.
 */
package com.ralvitor.maapin.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.BookingInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.widget.URLImageView;

/**
 * Title: SubscribeCallAct<br>
 * Description: 订台订房拨号界面<br>
 */
public class SubscribeCallAct extends BaseActivity implements AdapterView.OnItemClickListener, IDataCallback<BaseListInfo<BookingInfo>>{
	
	private ListView listView;
	/**
	 * Assigned only inside mHandler when a reply arrives; until then it is null, and MyAdapter
	 * reports zero rows.
	 */
	private BaseListInfo<BookingInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_call);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		getCalls();
	}
	
	/**********************************************************************
	 * 通过网络获取电话列表
	 **********************************************************************/
	private void getCalls(){
		HttpTaskFactory factory = HttpTaskFactory.getFactory();
		IHttpTask t = factory.createTask(4145);
		
		// The activity is passed in as the IDataCallback for this request.
		factory.sendRequest(new SingleTaskHttp(this), t);
	}

	/**********************************************************************
	 * 拨打列表中对应的电话
	 **********************************************************************/
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// Builds a tel: URI from the tapped row's phone, e.g. phone 12345 gives tel:12345;
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call.
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).phone));
			startActivity(it);
		}catch(Exception e){
			Toast.makeText(this, "您的设备不支持电话功能。", Toast.LENGTH_SHORT).show();
		}
	}

	/**********************************************************************
	 * 网络请求出错回调
	 **********************************************************************/
	public void onError(String err) {
		// What 1 marks an error; the message text travels as obj so the handler can toast it on
		// the UI thread.
		mHandler.sendMessage(mHandler.obtainMessage(1, err));
	}

	/**********************************************************************
	 * 网络请求成功的回调
	 **********************************************************************/
	public void onGetData(BaseListInfo<BookingInfo> data) {
		// What 0 marks success; the handler casts obj back to the booking list type.
		mHandler.sendMessage(mHandler.obtainMessage(0, data));
	}

	/**********************************************************************
	 * 显示订房订台列表对应的adapter
	 **********************************************************************/
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}

		public int getCount() {
			// Zero rows while no data has arrived, so the adapter never indexes a null list.
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when ListView supplies none, and every
			// field is rebound below so a reused row never shows the previous item's name or
			// image.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.booking_item, parent, false);
			}
			
			BookingInfo info = list.get(position);
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText(info.name);
			URLImageView imgView = (URLImageView) convertView.findViewById(R.id.img);
			imgView.setImageURL(info.image_url);
			
			return convertView;
		}

	}
	
	/**********************************************************************
	 * 在UI线程中更新界面
	 **********************************************************************/
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				list = (BaseListInfo<BookingInfo>) msg.obj;
				// A new adapter is attached on each successful reply, so the whole list is redrawn
				// from the stored data.
				listView.setAdapter(new MyAdapter());
				
			}else{
				// Concatenating with an empty string turns a null error into the text null instead
				// of throwing.
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	 

}
