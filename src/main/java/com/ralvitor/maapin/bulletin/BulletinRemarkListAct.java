/*
 * Shows a paged list of remarks for one bulletin passed in the launching intent, and lets a
 * logged-in user post a new remark with an optional image. initContext builds the list and a
 * hidden footer, then doGetData asks BulletionLogic for the page at offset start. The results come
 * back through callbacks that post to mHandler, which appends them to the shared bulletnsRemarks
 * list behind the adapter and shows or drops the footer. Tapping the footer advances start by
 * pageSize and loads again. A successful post appends a locally built RemarkInfo and bumps
 * tempCount, which onBackPressed returns to the caller as "totalCount" with result code 3.
 */
package com.ralvitor.maapin.bulletin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.bulletin.BulletionLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;

public class BulletinRemarkListAct extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Offset of the page requested next; raised by pageSize on a footer tap and lowered again when
     * that load fails.
     */
    private int                    start             = 0;

    /**
     * Rows per page; a reply with exactly this many rows is taken to mean more may follow.
     */
    private int                    pageSize          = 10;

    private LayoutInflater         mInflater;

    private ListView               mListView;

    private BulletinRemarkAdapter  mAdapter          = null;

    /**
     * Backing list for the adapter; loaded pages and remarks posted from this screen are both
     * appended here.
     */
    private ArrayList<RemarkInfo>  bulletnsRemarks   = new ArrayList<RemarkInfo>();

    private BulletionLogic         logic             = new BulletionLogic();

    /**
     * Handler codes for the outcome of posting a remark; page loads use the literal codes 224 and
     * 225 instead.
     */
    private static final int MSG_SEND_COMMENT_OK = 3811;

    private static final int MSG_SEND_COMMENT_ERR = 3812;

    /**
     * Bulletin whose remarks are shown; replaced by the "good" extra when the intent carries
     * extras, otherwise it stays a freshly built BulletinInfo.
     */
    private BulletinInfo             extBulls                 = new BulletinInfo();

    private TextView               footerView;

    /**
     * Running remark count, seeded from the bulletin's reply_counts and incremented once per
     * successful post; handed back to the caller on back press.
     */
    private int                    tempCount             = 0;

    /**
     * Colour filter built in initSkin from the theme's "menu" colour.
     */
    private ColorFilter            cf;

    /**
     * Image path for the remark being written; null means the remark is sent without an image.
     */
    private String                 filePath;

    /**
     * Replaced each time a dialog opens, so a picked bitmap lands in the preview of the dialog
     * currently shown.
     */
    private ImageCallBack imageCallBack;

    @Override
    protected void initContext() {
        setContentView(R.layout.list_bulletins_remarks);
        initSkin();
        mInflater = LayoutInflater.from(baseContext);
        mListView = (ListView) findViewById(R.id.list);
        // The footer is the only row past the remarks, so its tap is what requests the next page;
        // it stays hidden until a full page arrives.
        footerView = ViewUtil.getFooterView(this);
        footerView.setVisibility(View.GONE);
        mListView.addFooterView(footerView);
        mListView.setOnItemClickListener(this);
        findViewById(R.id.btnComm).setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            extBulls = (BulletinInfo) bundle.getSerializable("good");
            setTitle(extBulls.name);
        }

        // reply_counts is held as a string, so it is converted before it can be incremented.
        tempCount = YeetouchUtil.getIntFromString(extBulls.reply_counts);
        setTitle(extBulls.name);
        // First request uses start 0.
        doGetData();
    }

    private void initSkin() {
        cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
        ((LinearLayout) findViewById(R.id.topbarId)).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
    }

    private void doGetData() {
        // The progress indicator is hidden at the top of mHandler, whichever message arrives.
        showPs();
        // Both callbacks only forward to mHandler, so the list and adapter are changed solely
        // inside handleMessage.
        IDataCallback<ArrayList<RemarkInfo>> dataCallback = new IDataCallback<ArrayList<RemarkInfo>>() {

            @Override
            public void onGetData(ArrayList<RemarkInfo> data) {
                mHandler.obtainMessage(224, data).sendToTarget();
            }

            @Override
            public void onError(String reason) {
                mHandler.obtainMessage(225, reason).sendToTarget();
            }
        };
        logic.getBulletinsRemarksPL(extBulls.id, dataCallback, start);
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent();
        // Sent as a string with result code 3, the same code this class's onActivityResult treats
        // as a count update.
        it.putExtra("totalCount", "" + tempCount);
        setResult(3, it);
        finish();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hidePs();
            switch (msg.what) {
            case MSG_SEND_COMMENT_OK:
                // tempInfo is the remark built at commit time; msg.obj here is the reply string,
                // shown as a toast.
                tempCount++;
                bulletnsRemarks.add(tempInfo);
                if (mAdapter == null) {
                    mAdapter = new BulletinRemarkAdapter();
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
				showToast((CharSequence) msg.obj);
                break;
            case 224:
                // 填充数据
                if (bulletnsRemarks == null) {
                    bulletnsRemarks = new ArrayList<RemarkInfo>();
                }
                // The first page, or any page arriving before an adapter exists, creates and
                // attaches the adapter; later pages append and notify.
                if (bulletnsRemarks.size() == 0 || mAdapter == null) {
                    bulletnsRemarks.addAll((ArrayList<RemarkInfo>) msg.obj);
                    mAdapter = new BulletinRemarkAdapter();
                    mListView.setAdapter(mAdapter);
                } else {
                    bulletnsRemarks.addAll((ArrayList<RemarkInfo>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                }

                // The footer stays while pages come back full, e.g. 10 rows with pageSize 10. A
                // short page, e.g. 7 rows, is taken as the end. The footer is then removed and
                // nulled, so no row remains whose tap would load more.
                if (((ArrayList<RemarkInfo>) msg.obj).size() == pageSize && bulletnsRemarks.size() != 0
                        && (start + 1) <= bulletnsRemarks.size()) {
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                    }

                } else {
                    if(footerView!=null){
                        footerView.setVisibility(View.GONE);
                        mListView.removeFooterView(footerView);
                        footerView = null;
                    }
                   
                }
                break;
            case 225:
                // Undoes the advance made in onItemClick so the same page can be requested again,
                // e.g. 20 goes back to 10; a failed first load at 0 stays at 0.
                if (start >= pageSize) {
                    start -= pageSize;
                }
                showToast((CharSequence) msg.obj);
                break;
            case MSG_SEND_COMMENT_ERR:
                showToast((CharSequence) msg.obj);
                break;

            default:
                break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击底部时加载下一页
        if (position >= bulletnsRemarks.size()) {

            start += pageSize;
            doGetData();
        }
    }

    private class BulletinRemarkAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bulletnsRemarks == null ? 0 : bulletnsRemarks.size();
        }

        @Override
        public Object getItem(int position) {
            return bulletnsRemarks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_bulletin_comment, parent, false);
            }
            RemarkInfo remarkInfo = bulletnsRemarks.get(position);
            if (!TextUtils.isEmpty(remarkInfo.user.getUserImage())) {
                URLImageView headImg = (URLImageView) convertView.findViewById(R.id.head_img);
                headImg.setImageURL(remarkInfo.user.getUserImage());
            } else {
                URLImageView headImg = (URLImageView) convertView.findViewById(R.id.head_img);
                headImg.setImageURL(remarkInfo.user.getUserImage());
            }
            (convertView.findViewById(R.id.img)).setVisibility(TextUtils.isEmpty(remarkInfo.img) ? View.GONE : View.VISIBLE);
            TextView nameView = (TextView) convertView.findViewById(R.id.user_name);
            nameView.setText(remarkInfo.user.getName());

            TextView infoView = (TextView) convertView.findViewById(R.id.comment_text);

            infoView.setText(remarkInfo.info);

            TextView timeView = (TextView) convertView.findViewById(R.id.comment_time);

            timeView.setText(remarkInfo.getCreatedTime());
            return convertView;
        }

    };

    @Override
    public void onClick(View v) {
        // 说明你还没登陆呢
        if (!HttpConfig.checkLogin()) {
            showToast("您还未登陆，请先登陆！");
            startActivity(LoginAct.class);
        } else {
            GoodsRemarkParams goodsRemarkParams = new GoodsRemarkParams();

            // The remark is sent with pid "0" and gid set to the shown bulletin's id.
            goodsRemarkParams.pid = "0";
            goodsRemarkParams.gid = extBulls.id;

            showCommentDialog(goodsRemarkParams);
        }
    }

    /**
     * Remark built from the text just submitted and appended by the MSG_SEND_COMMENT_OK branch;
     * each submission replaces the previous one.
     */
    private RemarkInfo tempInfo;

    private void showCommentDialog(final GoodsRemarkParams contextReviewParams) {
        if (contextReviewParams != null) {
            // Cleared so that an image picked in an earlier dialog is not sent with this remark.
            filePath = null;
            final View commentView = LayoutInflater.from(baseContext).inflate(R.layout.bulletins_comment_new, null);


            // 先去掉标题栏
            commentView.findViewById(R.id.titleBar).setVisibility(View.GONE);
            commentView.findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this));
            LinearLayout syncLayout = (LinearLayout) commentView.findViewById(R.id.cb_sync);
            final SyncLogic.SyncBean syncBean = new SyncLogic.SyncBean();
            // SyncLogic fills syncLayout and records the user's choices in syncBean, which is read
            // as sns on commit.
            SyncLogic.addSyncViews(this, syncLayout, syncBean);

            final Dialog commentDialog = new AlertDialog.Builder(baseContext)
                    .setTitle(ThemeManager.getTextByTag("bulletin") + "点评").setView(commentView).setInverseBackgroundForced(false)
                    .create();
            final ImageView imageView = (ImageView) commentView.findViewById(R.id.input_img);
            imageCallBack = new ImageCallBack() {

                @Override
                public void onResult(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            };

            commentView.findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the image picker with request code 1; the chosen image comes back
                    // through onActivityResult.
                    ImageUtil.intentToGetImg(BulletinRemarkListAct.this, 1);
                }
            });

            commentView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView editView = (TextView) commentView.findViewById(R.id.input_text);

                    String str = editView.getText().toString();
                    // Empty text and text shorter than 10 characters set an error on the field and
                    // keep the dialog open; e.g. 9 characters are rejected, 10 are accepted.
                    if (TextUtils.isEmpty(str)) {
                        editView.setError("您还没输入内容!");
                    } else
                        if (str.length() < 10) {
                            editView.setError("至少输入10个字符!");
                        } else {
                            tempInfo = new RemarkInfo();
                            contextReviewParams.sns = syncBean == null ? "" : syncBean.getSns();
                            contextReviewParams.info = str;
                            tempInfo.user = MPApplication.user;
                            tempInfo.createdAt = "刚刚";
                            tempInfo.info = str;
                            IDataCallback<String> dataCallback = new IDataCallback<String>() {

                                @Override
                                public void onGetData(String data) {
                                    mHandler.obtainMessage(MSG_SEND_COMMENT_OK, data).sendToTarget();
                                }

                                @Override
                                public void onError(String reason) {
                                    mHandler.obtainMessage(MSG_SEND_COMMENT_ERR, reason).sendToTarget();
                                }
                            };

                            // The dialog closes as soon as the request is sent, without waiting
                            // for the reply; the outcome arrives later as a toast via mHandler.
                            new BulletionLogic().remarkBullsPL(contextReviewParams, dataCallback, filePath);
                            commentDialog.dismiss();
                        }
                }
            });
            commentDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, returned here by the image picker.
        if (resultCode == -1) {
            if (data != null) {
                filePath = ImageUtil.getImagePath(this, data.getData());
                Bitmap bm = ImageUtil.getBitmap(filePath, 60);
                // A bitmap that cannot be decoded clears filePath, so the remark goes out without
                // an image and the preview is left unchanged.
                if (bm == null) {
                    filePath = null;
                } else {
                    if (imageCallBack != null) {
                        imageCallBack.onResult(bm);
                    }
                }
            }
        }
        else
            if (resultCode == 3) {

                if (data != null) {

                    bulletnsRemarks.get(requestCode).replyNum = data.getStringExtra("totalCount");
                    // Redraws the visible rows so the changed replyNum shows without notifying the
                    // adapter.
                    mListView.invalidateViews();
                }

            }

    }

    /**
     * Carries the bitmap decoded in onActivityResult to the preview ImageView of the open comment
     * dialog.
     */
    private static interface ImageCallBack {
        public void onResult(Bitmap bitmap);
    }

}
