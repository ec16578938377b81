/*
 * Shows a list of points of interest as pages of nine tiles inside a Gallery, where each adapter
 * item is one whole page. onCreate inflates the layout, attaches the adapter and then calls
 * getData, which sends one HTTP request picked by the subclass's getType. The request callback
 * posts to mHandler, which appends the results to the shared list and refreshes the adapter, or
 * shows the error reason in a toast. Subclasses supply getType and onItemClick, and tapping a tile
 * hands them that tile's SimplePoiInfo.
 */
package com.ralvitor.maapin.famous;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.SimplePoiInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.URLImageView;

/**
 * 名店/名楼列表的基类，以每页9项的网格形式展示
 * */
public abstract class FamousListBase extends BaseActivity
{

	protected static final String TYPE_FAMOUS_SHOP = "s";
	protected static final String TYPE_FAMOUS_BUILDING = "b";

	/**
	 * Grows only by appending in mHandler; the adapter derives its page count and tile contents
	 * from it.
	 */
	protected final BaseListInfo<SimplePoiInfo> list = new BaseListInfo<SimplePoiInfo>();

	private MyAdapter adapter;

	/**
	 * Only the shop type string selects task 81; any other value, null included, falls through to
	 * task 82, since equals is called on the constant.
	 */
	protected final IHttpTask getRequest()
	{
		if (TYPE_FAMOUS_SHOP.equals(getType()))
		{
			return HttpTaskFactory.getFactory().createTask(81);
		}
		else
		{
			return HttpTaskFactory.getFactory().createTask(82);
		}
	}

	private View.OnClickListener itemClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The tag is the SimplePoiInfo that getView stored on this tile before attaching the
			// listener.
			onItemClick((SimplePoiInfo) v.getTag());
		}
	};
	protected Handler mHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			// what 0 is the success message from getData; any other value is treated as an error
			// whose obj is the reason, and concatenating with "" prints a null reason as "null".
			if (msg.what == 0)
			{
				list.addAll((BaseListInfo<SimplePoiInfo>) msg.obj);
				// adapter is created in onCreate before getData runs, so it is set when a result
				// arrives.
				adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(getApplicationContext(), msg.obj + "",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.famous_list);
		findViewById(R.id.main).setBackgroundDrawable(
				new BgDrawable(this, R.drawable.ad_bg));

		adapter = new MyAdapter();
		((Gallery) findViewById(R.id.content)).setAdapter(adapter);

		getData();
	}

	private class MyAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());

		private int[] items = new int[] { R.id.item_1, R.id.item_2,
				R.id.item_3, R.id.item_4, R.id.item_5, R.id.item_6,
				R.id.item_7, R.id.item_8, R.id.item_9 };

		@Override
		public int getCount()
		{
			// Rounds the page count up: 20 items give 20 / 9 = 2 plus 1 for the remainder, so 3
			// pages; an empty list gives 0 pages.
			return list.size() / 9 + (list.size() % 9 == 0 ? 0 : 1);
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.famous_listitem,
						parent, false);
			}
			// Tiles filled on this page, e.g. 20 items at page 2 gives 20 - 18 = 2. All nine tiles
			// are visited because a recycled page may still show old ones; INVISIBLE keeps their
			// space so the grid does not shift.
			int n = Math.min(9, list.size() - position * 9);
			for (int i = 0; i < 9; i++)
			{
				if (i >= n)
				{
					convertView.findViewById(items[i]).setVisibility(View.INVISIBLE);

				}
				else
				{
					SimplePoiInfo info = list.get(position * 9 + i);
					// Each tile is expected to hold the image view as child 0 and the name text as
					// child 1.
					ViewGroup v = (ViewGroup) convertView.findViewById(items[i]);
					v.setVisibility(View.VISIBLE);

					((URLImageView) v.getChildAt(0))
							.setImageURL(YeetouchUtil.getSizedImg(
									info.image_url,
									ImageManager.PoiIconSizes.getSize()));
					((TextView) v.getChildAt(1)).setText(info.name);
					v.setTag(info);
					v.setOnClickListener(itemClick);
				}
			}

			return convertView;
		}

	}

	private void getData()
	{
		HttpTaskFactory.getFactory().sendRequest(
				new SingleTaskHttp(new IDataCallback<BaseListInfo<SimplePoiInfo>>()
				{

					@Override
					public void onGetData(BaseListInfo<SimplePoiInfo> data)
					{
						// Results go through mHandler so the list and adapter change on the thread
						// that created the handler, the activity's main thread.
						mHandler.sendMessage(mHandler.obtainMessage(0, data));
					}

					@Override
					public void onError(String reason)
					{
						mHandler.sendMessage(mHandler.obtainMessage(1, reason));
					}
				}), getRequest());
	}

	/**
	 * 返回列表类型，决定使用哪个请求
	 * */
	protected abstract String getType();

	/**
	 * 点击列表项响应时回调此方法
	 * */
	protected abstract void onItemClick(SimplePoiInfo info);
}
