/*
 * Shows one fresh-news post passed in through the intent, loads its replies page by page below it,
 * and lets a logged-in user share, reply to or favorite the post. Reply pages, replies, favorites
 * and shares report back by posting messages to mHandler, and handleMessage does the view work.
 * The requesting flag keeps page loads from overlapping, and list grows with each page so its size
 * becomes the next offset. count follows the reply total and is handed back to the caller when the
 * user presses back.
 */
package com.ralvitor.maapin.freshnews;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.FreshNewsInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.FavoriteParams;
import com.ralvitor.http.params.MakeFreshNewsParams;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.speak.FreshNewsLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.my.MyFriendMainAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.maapin.search.ShareAct;
import com.ralvitor.maapin.search.ShopDetailAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.TimeStringUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

/**
 * Acts as the click listener for the three bottom buttons, as the callback for reply pages, and as
 * the item listener for the share chooser dialog.
 */
public class FreshNewsDetialAct extends BaseActivity implements OnClickListener,
		IDataCallback<BaseListInfo<FreshNewsInfo>>, DialogInterface.OnClickListener {
	/**
	 * Built on the first share click and reused after that.
	 */
	private Dialog dialog;
	/**
	 * Rebuilt on every reply click, so each dialog gets a fresh, empty EditText.
	 */
	private Dialog replayDialog;
	private FreshNewsInfo info;
	private FreshNewsLogic logic;
	private LinearLayout content;
	private LayoutInflater inflater;
	/**
	 * Holds every reply page loaded so far; it stays null until the first page arrives.
	 */
	private BaseListInfo<FreshNewsInfo> list;
	/**
	 * Set in getData and cleared only when MSG_OK or MSG_ERROR is handled, so a second tap on the
	 * footer while a page is loading does nothing.
	 */
	private boolean requesting;
	/**
	 * Load-more footer, kept as the last child of content whenever the server reports more pages.
	 */
	private View footView;
	private static final int MSG_OK = 1, MSG_ERROR = 2, MSG_TOAST = 3, MSG_REPLY_OK = 4;
	/**
	 * Reply total, started from the intent and raised by one for each reply posted here;
	 * onBackPressed returns it.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_roaring_detial);
		info = (FreshNewsInfo) getIntent().getSerializableExtra(IntentExtras.EXTRA_FRESH_NEWS);
		// Blank or non-numeric counts become 0, for example "12" gives 12 and "abc" gives 0.
		count = getCount(info.reply_counts);

		findViewById(R.id.bottom_1).setOnClickListener(this);
		findViewById(R.id.bottom_2).setOnClickListener(this);
		findViewById(R.id.bottom_3).setOnClickListener(this);

		String str;
		// Adds "@" plus the place to the author name, so user_name "A" with name_or_addr "B" shows
		// "A@B".
		if (TextUtils.isEmpty(info.name_or_addr)) {
			str = "";
		} else {
			str = "@" + info.name_or_addr;
		}
		// A poi_id of "0" counts as no place; only a real id makes the name open ShopDetailAct
		// with a one-element PoiInfo array.
		if (!TextUtils.isEmpty(info.poi_id) && !"0".equals(info.poi_id)) {
			((TextView) findViewById(R.id.name)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PoiInfo i = new PoiInfo();
					i.id = info.poi_id;
					i.name = info.name_or_addr;
					Intent it = new Intent(FreshNewsDetialAct.this, ShopDetailAct.class);
					it.putExtra(IntentExtras.EXTRA_POI_LIST, new PoiInfo[] { i });
					startActivity(it);
				}
			});
		}
		((TextView) findViewById(R.id.name)).setText(info.user_name + str);
		// The reply label is hidden when the count is empty.
		if (TextUtils.isEmpty(info.reply_counts)) {
			((TextView) findViewById(R.id.relay_count)).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.relay_count)).setText("回复：" + info.reply_counts);
		}
		((TextView) findViewById(R.id.info)).setText(info.info);
		// Sets the placeholder first, so it shows until the sized image loads.
		if (!TextUtils.isEmpty(info.image_url)) {
			((URLImageView) findViewById(R.id.comment_img)).setImageResource(R.drawable.ic_none);
			((URLImageView) findViewById(R.id.comment_img)).setImageURL(YeetouchUtil.getSizedImg(info.image_url,
					ImageManager.OtherSize.getSize()));
		}
		((URLImageView) findViewById(R.id.img)).setImageURL(YeetouchUtil.getSizedImg(info.user_image_url,
				ImageManager.UserIconSize.getSize()));
		((URLImageView) findViewById(R.id.img)).setOnClickListener(headIconListener);

		// The reply container stays hidden until the first rows are added in handleMessage.
		inflater = LayoutInflater.from(this);
		content = (LinearLayout) findViewById(R.id.content);
		content.setVisibility(View.GONE);

		findViewById(R.id.bottom_1).setOnClickListener(this);
		findViewById(R.id.bottom_2).setOnClickListener(this);
		findViewById(R.id.bottom_3).setOnClickListener(this);

		logic = new FreshNewsLogic();
		// The first call runs with list still null, so it asks for offset 0.
		getData();
	}

	/**
	 * Parses a count string and falls back to 0 when the string is blank or can't be parsed.
	 */
	private int getCount(String c) {
		int i = 0;
		if (!TextUtils.isEmpty(c)) {
			try {
				i = Integer.parseInt(c);
			} catch (Exception e) {
			}
		}
		return i;
	}

	/**
	 * Asks for the next page of replies, using the number already loaded as the offset; after 20
	 * rows the next call asks from 20.
	 */
	private void getData() {
		if (!requesting) {
			requesting = true;
			logic.getFreshNewsReplies(list == null ? 0 : list.size(), info.id, this);
		}
	}

	/**
	 * Sends a favorite request for this post and passes the server result to callback through
	 * SingleTaskHttp.
	 */
	private void addFavoite(IDataCallback<String> callback) {
		HttpTaskFactory factory = HttpTaskFactory.getFactory();
		IHttpTask t = factory.createTask(4100);
		FavoriteParams param = new FavoriteParams();
		param.tab_name = "user_fresh_newses";
		param.tab_id = info.id;
		t.setParams(param);
		factory.sendRequest(new SingleTaskHttp(callback), t);
	}

	@Override
	public void onClick(View view) {
		// Nothing happens unless HttpConfig.checkAndToLogin returns false.
		if (!HttpConfig.checkAndToLogin(this)) {
			switch (view.getId()) {
			case R.id.bottom_1:
				// Passing this to setItems routes the chosen item to onClick(DialogInterface,
				// int).
				if (dialog == null) {

					dialog = new AlertDialog.Builder(this).setInverseBackgroundForced(true).setTitle("分享")
							.setIcon(R.drawable.b8).setItems(new String[] { "站内信", "微博社区" }, this).show();
				}
				dialog.show();
				break;
			case R.id.bottom_2:
				final EditText edit = new EditText(this);
				// Limits a reply to 140 characters.
				edit.setFilters(new InputFilter[] { new LengthFilter(140) });
				edit.setLines(4);
				edit.setPadding(8, 5, 8, 5);
				edit.setGravity(Gravity.TOP);
				replayDialog = new AlertDialog.Builder(this).setTitle("回复")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An empty reply sends nothing and the dialog just closes.
								if (!TextUtils.isEmpty(edit.getText())) {
									HttpTaskFactory factory = HttpTaskFactory.getFactory();
									IHttpTask t = factory.createTask(4104);
									final MakeFreshNewsParams params = new MakeFreshNewsParams();
									params.info = edit.getText().toString();
									// parent_id ties the new reply to this post.
									params.parent_id = info.id;
									t.setParams(params);

									factory.sendRequest(new SingleTaskHttp(new IDataCallback<String>() {

										@Override
										public void onError(String reason) {
											mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
										}

										@Override
										public void onGetData(String data) {
											// Sends both the server text and the params, so the
											// handler can show the message and insert the reply
											// without reloading.
											Object[] obj = new Object[] { data, params };
											mHandler.sendMessage(mHandler.obtainMessage(MSG_REPLY_OK, obj));
										}
									}), t);
								}
							}
						}).setNegativeButton("取消", null).setInverseBackgroundForced(true).setView(edit).create();
				replayDialog.show();
				break;
			case R.id.bottom_3:
				// The favorite result is shown as a toast whether it succeeds or fails.
				addFavoite(new IDataCallback<String>() {

					@Override
					public void onError(String reason) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
					}

					@Override
					public void onGetData(String data) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, data));
					}
				});
				break;
			}
		}
	}

	/**
	 * Page errors are passed to the handler, where they clear requesting and show a toast.
	 */
	@Override
	public void onError(String reason) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
	}

	@Override
	public void onGetData(BaseListInfo<FreshNewsInfo> data) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, data));
	}

	/**
	 * A view with no tag is the post's own avatar, so the author comes from info; reply avatars
	 * carry their FreshNewsInfo as a tag. The current user goes to MyMapingAct, and anyone else
	 * goes to MyFriendMainAct with a UserInfo in the "user" extra.
	 */
	private OnClickListener headIconListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			FreshNewsInfo fni = (FreshNewsInfo) v.getTag();
			if (fni == null) {
				if (info.user_id.equals(MPApplication.appContext.userId)) {
					startActivity(new Intent(FreshNewsDetialAct.this, MyMapingAct.class));
				} else {
					Intent it = new Intent(FreshNewsDetialAct.this, MyFriendMainAct.class);
					UserInfo i = new UserInfo();
					i.username = info.user_name;
					// An empty author id falls back to the current user's id.
					if (TextUtils.isEmpty(info.user_id))
						i.userid = MPApplication.appContext.userId;
					else
						i.userid = info.user_id;
					i.image = info.user_image_url;
					it.putExtra("user", i);
					startActivity(it);
				}
			} else if (fni.user_id.equals(MPApplication.appContext.userId)) {
				startActivity(new Intent(FreshNewsDetialAct.this, MyMapingAct.class));
			} else {
				UserInfo u = new UserInfo();
				u.userid = fni.user_id;
				u.username = fni.user_name;
				u.image = fni.user_image_url;

				Intent it = new Intent(FreshNewsDetialAct.this, MyFriendMainAct.class);
				it.putExtra("user", u);
				startActivity(it);
			}
		}
	};

	/**
	 * Runs every view change that network callbacks ask for.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_OK) {
				BaseListInfo<FreshNewsInfo> data = (BaseListInfo<FreshNewsInfo>) msg.obj;
				// The first page becomes list. Later pages are appended, and the old footer is
				// removed so it can be re-added after the new rows.
				if (list == null) {
					list = data;
				} else {
					list.addAll(data);
					content.removeView(footView);
				}
				// Each reply adds a row and then a one-pixel divider, so content holds two
				// children per reply, plus the footer.
				for (int i = 0; i < data.size(); i++) {
					FreshNewsInfo info = data.get(i);
					View v = inflater.inflate(R.layout.relay_item, content, false);
					((TextView) v.findViewById(R.id.name)).setText(info.user_name);
					((TextView) v.findViewById(R.id.time)).setText(TimeStringUtil.getTimeString(info.created_at));
					((TextView) v.findViewById(R.id.info)).setText(info.info);
					URLImageView iv = (URLImageView) v.findViewById(R.id.image);
					iv.setImageURL(YeetouchUtil.getSizedImg(info.user_image_url, ImageManager.UserIconSize.getSize()));
					iv.setTag(info);
					iv.setOnClickListener(headIconListener);
					content.addView(v);
					View line = ViewUtil.getDivider(getApplicationContext());
					line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
					line.setBackgroundColor(getResources().getColor(R.color.divider_color));
					content.addView(line);
				}
				// The footer is created once; tapping it loads the next page through getData.
				if (list.hasMore) {
					if (footView == null) {
						footView = ViewUtil.getFooterView(getApplicationContext());
						footView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								getData();
							}
						});
					}
					content.addView(footView);
				}

				// Shows content only when it actually holds rows.
				content.setVisibility(content.getChildCount() > 0 ? View.VISIBLE : View.GONE);
				requesting = false;
			} else if (msg.what == MSG_ERROR || msg.what == MSG_TOAST) {
				// Only page errors clear requesting; MSG_TOAST comes from replies, favorites and
				// shares, which never set the flag.
				if (msg.what == MSG_ERROR) {
					requesting = false;
				}
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
			} else if (msg.what == MSG_REPLY_OK) {
				// Element 1 is the posted params and element 0 is the server text.
				addMyRelay((MakeFreshNewsParams) ((Object[]) msg.obj)[1]);
				count++;
				Toast.makeText(getApplicationContext(), ((Object[]) msg.obj)[0] + "", Toast.LENGTH_SHORT).show();
			}
		}

		// Puts the user's own reply at the top, with its row at index 0 and the divider at 1,
		// built from the current user. list is not updated, so the offset for the next page does
		// not count this row.
		private void addMyRelay(MakeFreshNewsParams params) {
			View v = inflater.inflate(R.layout.relay_item, content, false);
			((TextView) v.findViewById(R.id.name)).setText(MPApplication.user.getName());
			((TextView) v.findViewById(R.id.time)).setText("刚刚");
			((TextView) v.findViewById(R.id.info)).setText(params.info);
			URLImageView iv = (URLImageView) v.findViewById(R.id.image);
			FreshNewsInfo fni = new FreshNewsInfo();
			fni.user_id = MPApplication.user.userid;
			fni.user_name = MPApplication.user.getName();
			fni.user_image_url = MPApplication.user.image;
			iv.setImageURL(YeetouchUtil.getSizedImg(fni.user_image_url, ImageManager.UserIconSize.getSize()));
			// The tag carries the current user's id, so a tap on the avatar follows the same rules
			// as any other reply.
			iv.setTag(fni);
			iv.setOnClickListener(headIconListener);
			content.addView(v, 0);
			View line = ViewUtil.getDivider(getApplicationContext());
			line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			line.setBackgroundColor(getResources().getColor(R.color.divider_color));
			content.addView(line, 1);
			content.setVisibility(View.VISIBLE);

			// The label is updated from info.reply_counts, which is kept apart from count.
			info.reply_counts = addRc(info.reply_counts);
			((TextView) findViewById(R.id.relay_count)).setText("回复：" + info.reply_counts);
		}

		// Adds one to a count string; null or non-numeric input counts as 0, so "5" gives "6" and
		// null gives "1".
		private String addRc(String replyCounts) {
			int i = 0;
			try {
				i = Integer.parseInt(replyCounts);
			} catch (Exception e) {
			}
			return (i + 1) + "";
		}
	};

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Item 0 is the in-app message choice and opens ShareAct with a ShareParam for this post;
		// the other item shares to social networks.
		if (which == 0) {
			Intent it = new Intent(this, ShareAct.class);
			ShareParam sp = new ShareParam();
			sp.tab_id = info.id;
			sp.tab_name = "user_fresh_newses";
			it.putExtra("share", sp);
			startActivity(it);
		} else {
			SyncLogic.createSyncDialog(this, new IDataCallback<String>() {

				@Override
				public void onGetData(String data) {
					String sns = (String) data;
					// Only a non-empty network choice from the sync dialog triggers
					// shareFreshNews.
					if (!TextUtils.isEmpty(sns)) {
						logic.shareFreshNews(null, info.id, sns, new IDataCallback<String>() {

							@Override
							public void onError(String reason) {
								mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
							}

							@Override
							public void onGetData(String data) {
								mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, data));
							}
						});
					}
				}

				@Override
				public void onError(String reason) {

				}
			}).show();
		}
	}

	/**
	 * Returns the reply total as a string in the "count" extra with RESULT_OK; a start of "3" plus
	 * two replies gives "5".
	 */
	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		it.putExtra("count", count + "");
		setResult(RESULT_OK, it);
		finish();
	}
}
