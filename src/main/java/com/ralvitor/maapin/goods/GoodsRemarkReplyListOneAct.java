/*
 * Shows one goods remark as a themed list header, pages its replies below, and posts new replies.
 * It uses the PL variants of the GoodLogic calls for loading and sending. initContext applies
 * theme colours and builds the header, which also wires the send button. It then adds a hidden
 * paging footer and starts the first load. As in the other reply screens, callbacks only post
 * messages to mHandler, which owns every change to goodsRemarkReplies and the views. The screen
 * also keeps a running reply count, starting from the remark's replyNum. The count goes up on each
 * successful send, is shown in the header, and is returned to the caller as "totalCount" when the
 * user presses Back.
 */
package com.ralvitor.maapin.goods;

import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.parsers.GetGoodsRemarkRepliesHandler;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.my.MyFriendMainAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

public class GoodsRemarkReplyListOneAct extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final int MSG_SEND_COMMENT_OK = 3811;

	private static final int MSG_SEND_COMMENT_ERR = 3812;

	private LayoutInflater mInflater;
	private ListView mListView;
	private int start = 0;
	private int pageSize = 10;
	private GoodsRemarkReplyAdapter mAdapter = null;
	private ArrayList<RemarkInfo> goodsRemarkReplies = new ArrayList<RemarkInfo>();
	private GoodLogic logic = new GoodLogic();

	private RemarkInfo extRemark = new RemarkInfo();
	private GoodInfo extGoods = new GoodInfo();

	/**
	 * Parsed from the remark's replyNum in initContext, raised by one per successful send, and
	 * returned as a string in onBackPressed.
	 */
	private int tempCount = 0;//两页回复列表数

	@Override
	protected void initContext() {
		setContentView(R.layout.list_goods_remark_reply_one);
		initSkin();
		setTitle(ThemeManager.getTextByTag("goods")+"评论回复");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			extRemark = (RemarkInfo) bundle.getSerializable("remark");
			extGoods = (GoodInfo) bundle.getSerializable("good");
		}
		tempCount = YeetouchUtil.getIntFromString(extRemark.replyNum);
		mInflater = LayoutInflater.from(baseContext);
		mListView = (ListView) findViewById(R.id.list);
		initHeader();
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		mAdapter = new GoodsRemarkReplyAdapter();
		mListView.setAdapter(mAdapter);

		doGetData();
	}
	
	private ColorFilter cf;
	/**
	 * Paints the top bar and the linId bar with the theme's top_bar colour and shows the top_bg
	 * image.
	 */
	private void initSkin(){
		int top_bar = ThemeManager.getColorByTag("top_bar");
		cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
	    ((LinearLayout)findViewById(R.id.topbarId)).setBackgroundColor(top_bar);
	    ((LinearLayout)findViewById(R.id.linId)).setBackgroundColor(top_bar);
		((ImageView)findViewById(R.id.top_bg)).setVisibility(View.VISIBLE);
	}

	/**
	 * The header is added as non-selectable, so reply rows sit one position after their list
	 * index.
	 */
	private void initHeader(){
		View headView = mInflater.inflate(R.layout.list_item_good_comment_detail_one, null);

		if (!TextUtils.isEmpty(extRemark.user.getUserImage())) {
			URLImageView headImg = (URLImageView) headView
					.findViewById(R.id.head_img);
			headImg.setImageURL(extRemark.user.getUserImage());
			headImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (extRemark.user.userid
							.equals(MPApplication.user.userid)) {
						Intent i = new Intent(baseContext, MyMapingAct.class);
						startActivity(i);
					} else {
						Intent intent = new Intent(baseContext,
								MyFriendMainAct.class);
						intent.putExtra("user", extRemark.user);
						startActivity(intent);
					}
				}
			});
		}
		
		TextView nameView = (TextView) headView.findViewById(R.id.user_name);
		nameView.setText(extRemark.user.getName());
		
		TextView infoView = (TextView) headView.findViewById(R.id.comment_text);
		infoView.setText(extRemark.info);

		URLImageView img = (URLImageView) headView.findViewById(R.id.remarkImg);
		if (!TextUtils.isEmpty(extRemark.img)) {
			img.setImageURL(YeetouchUtil.getSizedImg(extRemark.img,
					ImageManager.OtherSize.getSize()));
			img.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.GONE);
		}
		TextView timeView = (TextView) headView.findViewById(R.id.comment_time);
		timeView.setText(extRemark.getCreatedTime());
		
		// Kept in a field so a successful send can update the shown count without rebuilding the
		// header.
		relplyView = (TextView) headView.findViewById(R.id.comment_relay_count);
		relplyView.setText(extRemark.replyNum);
		mListView.addHeaderView(headView, null, false);
		findViewById(R.id.send).setOnClickListener(this);
	}
	
	private void doGetData() {
		showPs();

		IDataCallback<GetGoodsRemarkRepliesHandler> dataCallback = new IDataCallback<GetGoodsRemarkRepliesHandler>() {
			@Override
			public void onGetData(GetGoodsRemarkRepliesHandler data) {
				mHandler.obtainMessage(224, data.list)
						.sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225, reason).sendToTarget();
			}
		};

		// Requests the page at the current start offset for this remark's id.
		logic.getGoodsRemarkRepliesPL(extRemark.id, dataCallback, start);
	}
	
	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		// Returns the count with result code 3. For example, replyNum "4" and two successful sends
		// give "6".
		it.putExtra("totalCount", "" + tempCount);
		setResult(3, it);
		finish();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hidePs();

			switch (msg.what) {
			case 224:
				if (goodsRemarkReplies == null) {
					goodsRemarkReplies = new ArrayList<RemarkInfo>();
				}
				// Later pages are appended to the existing adapter; when the list was empty, a new
				// adapter is set after the first page is added.
				if (goodsRemarkReplies.size() != 0 && mAdapter != null) {
					goodsRemarkReplies.addAll((Collection<RemarkInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				} else {
					goodsRemarkReplies.addAll((Collection<RemarkInfo>) msg.obj);
					mAdapter = new GoodsRemarkReplyAdapter();
					mListView.setAdapter(mAdapter);
				}
				// The footer is also dropped when the offset has passed the loaded count. For
				// example, start 10 with only 8 replies loaded gives 11 > 8. Once nulled, the
				// footer never comes back.
				if (((Collection<? extends RemarkInfo>) msg.obj).size() < pageSize
						|| goodsRemarkReplies.size() == 0
						|| start + 1 > goodsRemarkReplies.size()) {
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				} else {
					if (footerView != null) {
						footerView.setVisibility(View.VISIBLE);
					}
				}

				break;
			case 225:
				// Undoes the advance from onItemClick so retrying asks for the same page; the
				// guard keeps start from going below 0.
				if (start >= pageSize) {
					start -= pageSize;
				}
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_COMMENT_OK:
				// Counts the new reply in the header, then appends the local copy rather than
				// reloading.
				tempCount += 1;
				relplyView.setText(""+tempCount);//两页回复个数变化
				goodsRemarkReplies.add(tempInfo);
				mAdapter.notifyDataSetChanged();
				showToast((CharSequence) msg.obj);
				TextView textView = ((TextView) findViewById(R.id.msg_box));
				textView.setText("");
				break;
			case MSG_SEND_COMMENT_ERR:
				showToast((CharSequence) msg.obj);
				break;
			}
		}

	};

	private class GoodsRemarkReplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goodsRemarkReplies == null ? 0 : goodsRemarkReplies.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsRemarkReplies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_goods_remark_reply_ans_two, parent, false);
			}

			RemarkInfo remarkInfo = goodsRemarkReplies.get(position);

			URLImageView img = (URLImageView) convertView.findViewById(R.id.image);
			// With no user image, the row still gets a URL, an empty one, so a recycled row does
			// not keep the previous reply's URL.
			if (!TextUtils.isEmpty(remarkInfo.user.image)) {
				img.setImageURL(remarkInfo.user.getUserImage());
			} else {
				((URLImageView) img).setImageURL("");
			}

			TextView nameView = (TextView) convertView.findViewById(R.id.user_name);
			nameView.setText(remarkInfo.user.getName());
			
			TextView infoView = (TextView) convertView.findViewById(R.id.info);
			infoView.setText(remarkInfo.info);
			
			TextView commTimeView = (TextView) convertView.findViewById(R.id.reply_time);
			commTimeView.setText(remarkInfo.getCreatedTime());

			return convertView;
		}
	}

	private TextView footerView;
	private RemarkInfo tempInfo;
	TextView relplyView ;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header takes position 0, so position size+1 is the footer row that loads the next
		// page.
		if (position >= goodsRemarkReplies.size() + 1) {
			start += pageSize;
			doGetData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			reply();
			break;
		}
	}

	private void reply() {
		tempInfo = new RemarkInfo();
		tempInfo.user = appContext.user;
		tempInfo.createdAt = "刚刚";
		TextView editView = (TextView) findViewById(R.id.msg_box);
		String strMsg = editView.getText().toString();

		// Replies need at least 10 characters after trimming. "  hello  " trims to 5, so the field
		// shows an error and nothing is sent.
		if (!TextUtils.isEmpty(strMsg) && strMsg.trim().length()>=10) {
			GoodsRemarkParams params = new GoodsRemarkParams();
			params.pid = extRemark.id;
			params.gid = extGoods.id;
			params.info = strMsg.trim();
			tempInfo.info = strMsg.trim();

			IDataCallback<String> dataCallback = new IDataCallback<String>() {
				@Override
				public void onGetData(String data) {
					mHandler.obtainMessage(MSG_SEND_COMMENT_OK, data)
							.sendToTarget();
				}

				@Override
				public void onError(String reason) {
					mHandler.obtainMessage(MSG_SEND_COMMENT_ERR, reason)
							.sendToTarget();
				}
			};
			// Sends the trimmed text with the remark id as pid and the goods id as gid; the result
			// comes back through the messages above.
			logic.remarkGoodsPL(params, dataCallback, null);
		}else{
			editView.setError("发表的内容不能少于10个字符");
		}
	}

}
