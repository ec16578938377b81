/*
 * Shows a paged, searchable list of goods and opens a good's details when its row is tapped.
 * getData sends a request with the current list size as the start offset, the bids extra and the
 * search text, and getting blocks overlapping requests. Network callbacks post to mHandler, which
 * creates the list on the first page, appends later pages, and adds or removes a load-more footer.
 * A search clears the list first, so the next response is treated as a first page.
 */
package com.ralvitor.maapin.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.goods.GoodsDetailAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

public class LaunchGoodsAct extends BaseActivity implements AdapterView.OnItemClickListener, IDataCallback<BaseListInfo<GoodInfo>>, View.OnClickListener{

	private ListView lv;
	
	private MyAdapter adapter;
	
	/**
	 * This is true while a request is in flight. getData skips new requests until the handler
	 * clears it on success or error.
	 */
	private boolean getting;
	
	/**
	 * This is the load-more footer. It is non-null only while the list reports more data.
	 */
	private View fv;
	
	/**
	 * While this is null, the next response is handled as a fresh first page.
	 */
	private BaseListInfo<GoodInfo> list;
	
	private String pid;
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			// The progress bar is hidden for both results, before branching.
			findViewById(R.id.pb).setVisibility(View.GONE);
			switch(msg.what){
			case 0:
				// This is the first-page path. It drops any old footer, then adds a footer only if
				// there is more data, or shows the empty view when nothing came back.
				if(list == null){
					findViewById(R.id.empty).setVisibility(View.GONE);
					list = new BaseListInfo<GoodInfo>();
					if(fv != null){
						lv.removeFooterView(fv);
						fv = null;
					}
					list.addAll((BaseListInfo<GoodInfo>)msg.obj);
					if(list.hasMore){
						fv = ViewUtil.getFooterView(getApplicationContext());
						lv.addFooterView(fv);
					}else if(list.isEmpty()){
						findViewById(R.id.empty).setVisibility(View.VISIBLE);
					}
					// The footer is added before setAdapter. Older ListView versions require
					// footers to be added before an adapter is set.
					lv.setAdapter(adapter);
				}else{
					list.addAll((BaseListInfo<GoodInfo>)msg.obj);
					// On later pages, the footer is removed once hasMore turns false.
					if(!list.hasMore && fv != null){
						lv.removeFooterView(fv);
						fv = null;
					}
				}
				
				adapter.notifyDataSetChanged();
				
				getting = false;
				break;
			default:
				// Any other code is an error, and msg.obj holds the reason string from onError.
				Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
				getting = false;
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_goods);
		lv = (ListView)findViewById(R.id.list);
		adapter = new MyAdapter();
		lv.setOnItemClickListener(this);
		
		pid = getIntent().getStringExtra("bids");
		
		findViewById(R.id.search_btn).setOnClickListener(this);
		
		String keyword = getIntent().getStringExtra("kw");
		
		// A non-empty kw extra is put into the search box, and the button is clicked, which runs
		// getData(true). Otherwise the first page is loaded with an empty keyword.
		if(!TextUtils.isEmpty(keyword)){
			((TextView)findViewById(R.id.search_text)).append(keyword);
			findViewById(R.id.search_btn).performClick();
		}else{
			getData();
		}
	}
	
	private void getData(){
		getData(false);
	}
	
	private void getData(boolean cleanCurrent){
		if(!getting){
			getting = true;
			// Clearing the list and notifying the adapter empties the view at once. The response
			// then takes the first-page branch.
			if(cleanCurrent){
				list = null;
				adapter.notifyDataSetChanged();
			}
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			IHttpTask t = HttpTaskFactory.getFactory().createTask(4159);
			// The offset is the number of goods already loaded. For example, with 20 loaded the
			// request starts at "20", and with no list it starts at "0".
			String start = "" + (list == null ? 0 : list.size());
			t.setParams(new String[]{start,pid,getKeyword()});
			HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<GoodInfo>>(this), null, t);
		}
	}
	
	private String getKeyword(){
		String str=((TextView)findViewById(R.id.search_text)).getText().toString();
		return str;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the list size can only be the footer row. For example, with 20
		// goods the footer is position 20, which loads the next page.
		if(position >= list.size()){
			getData();
		}else{
			GoodInfo g = list.get(position);
			Intent it = new Intent(this , GoodsDetailAct.class);
			it.putExtra("fromVip", true);
			it.putExtra("good", g);
			startActivity(it);
		}
	}

	@Override
	public void onError(String reason) {
		// Callbacks are posted to the handler so that the views are touched only on the thread
		// that created it.
		mHandler.sendMessage(mHandler.obtainMessage(1, reason));
	}

	@Override
	public void onGetData(BaseListInfo<GoodInfo> data) {
		mHandler.sendMessage(mHandler.obtainMessage(0, data));
	}

	@Override
	public void onClick(View v) {
		if(R.id.search_btn == v.getId()){
			getData(true);
		}
	}
	
	private class MyAdapter extends BaseAdapter{

		private LayoutInflater inflater = LayoutInflater.from(LaunchGoodsAct.this.getApplicationContext());
		
		@Override
		public int getCount() {
			// There are zero rows while the list is null, such as right after a search clears it.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the position, not the GoodInfo. Callers read the good from list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is rewritten below, so no stale data is
			// left.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.launch_goods_item, parent, false);
			}
			
			GoodInfo info = list.get(position);
			((URLImageView)convertView.findViewById(R.id.image)).setImageURL(
					YeetouchUtil.getSizedImg(info.img, ImageManager.ThemeOneSizes.GOODS_SIZE));
			((TextView)convertView.findViewById(R.id.price)).setText(String.format("\uffe5%s\u5143", info.price));
			((TextView)convertView.findViewById(R.id.name)).setText(info.name);
			
			return convertView;
		}
		
	}
	
}
