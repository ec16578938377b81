/*
 * Keeps one banner list for the whole process, fetched per city and shown on whichever BannerView
 * is attached. getNewBanner skips the request when the list already matches HttpConfig.cityNum and
 * pushes the cached list to the view instead. Otherwise it fetches, reorders the items and posts
 * them to the view. The getting flag stops a second fetch while one is in flight.
 */
package com.ralvitor.logic;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BannerInfo;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.widget.BannerView;

import java.util.LinkedList;

public class BannerLogic
{
	private static BannerLogic	logic;
	private boolean				getting;
	private String				cityCode;
	public BaseListInfo<BannerInfo> banner;

	public static BannerLogic getInstance()
	{
		if (logic == null)
		{
			synchronized (BannerLogic.class)
			{
				if (logic == null)
				{
					logic = new BannerLogic();
				}
			}
		}
		return logic;
	}

	private BannerLogic()
	{
		getNewBanner();
	}

	private void getNewBanner()
	{
		if (!getting)
		{
			if (cityCode != null && cityCode.equals(HttpConfig.cityNum))
			{
				if (bv != null)
				{
					bv.setData(banner);
				}
				return;
			}
			getting = true;
			IHttpTask t = HttpTaskFactory.getFactory().createTask(4155);
			HttpTaskFactory.getFactory().sendRequest(new SingleTaskHttp<BaseListInfo<BannerInfo>>(new IDataCallback<BaseListInfo<BannerInfo>>()
			{

				@Override
				public void onError(String error)
				{
					// Clearing cityCode and getting lets the next getNewBanner call retry.
					cityCode = null;
					getting = false;
				}

				@Override
				public void onGetData(BaseListInfo<BannerInfo> data)
				{
					banner = randomOrder(data);
					cityCode = HttpConfig.cityNum;
					if (bv != null)
					{
						// bv is read when the fetch completes, so a view attached by takeCare
						// during the fetch still receives the data.
						bv.post(new Runnable()
						{

							@Override
							public void run()
							{
								bv.setData(banner);
							}

						});
					}
					getting = false;
				}

				private BaseListInfo<BannerInfo> randomOrder(BaseListInfo<BannerInfo> data)
				{
					if (data == null || data.isEmpty())
					{
						return data;
					}
					int count = data.size();
					int[] orders = new int[count];
					int t = 0;
					for (int i = 0; i < orders.length; i++)
					{
						orders[i] = i;
					}
					// Seed in 0..317, taken from the current millisecond. Each pass removes index
					// t % remaining size: with 3 items and t = 5 it takes 2, then 1, then 0,
					// giving the order [2,1,0].
					t = (int) (((System.currentTimeMillis() % 1000) / Math.PI));
					LinkedList<Integer> r = new LinkedList<Integer>();
					for (int j : orders)
					{
						r.add(j);
					}
					orders = new int[orders.length];
					int c = 0;
					while (r.size() > 0)
					{
						orders[c++] = r.remove(t % r.size());
					}
					BaseListInfo<BannerInfo> temp = data;
					data = new BaseListInfo<BannerInfo>();
					for (int x : orders)
					{
						data.add(temp.get(x));
					}
					return data;
				}
			}), t);
		}
	}

	private BannerView	bv;

	public void takeCare(BannerView bv)
	{
		this.bv = bv;
		getNewBanner();
	}

	public void relese(BannerView bv)
	{
		if (this.bv == bv)
		{
		}
	}
}
