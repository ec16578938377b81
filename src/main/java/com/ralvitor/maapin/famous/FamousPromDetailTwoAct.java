/*
 * Shows the full detail of a promotion that arrives in the launching intent under "prom".
 * initContext reads that object, shows its name, wires the share and search buttons, and then asks
 * PromLogic for the full record by id. The request's callbacks post messages to mHandler: 224
 * fills the views from promInfo and 225 shows the text it carries as a toast. Sharing asks the
 * user to log in first, then offers two targets. Dialog id 1 is a compose dialog whose image comes
 * back through onActivityResult and whose fields are cleared when it is dismissed.
 */
package com.ralvitor.maapin.famous;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.params.AddFavParams;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.promStation.PromLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.freshnews.NewFreshNewsAct;
import com.ralvitor.maapin.search.ShareAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;

/**
 * <p>
 * Description:优惠详情的第二种样式
 * </p>
 * 
 */
public class FamousPromDetailTwoAct extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * The promotion passed in by the caller, for example FamousPromotionsListAct. It keeps the
     * empty instance when the intent has no extras, so its id and name then come from a default
     * PromInfo.
     */
    private PromInfo ertraProm = new PromInfo();
    /**
     * Replaced by the fetched detail in doGetData's callback. Until that returns it is the empty
     * instance created here, and goShare and the btnSpeek branch read it as it is.
     */
    private PromInfo promInfo = new PromInfo();
    private PromLogic logic = new PromLogic();
    private ColorFilter cf;
    protected static final int MSG_ADD_FAV_OK = 3808;
    protected static final int MSG_ADD_FAV_ERR = 3809;

    @Override
    protected void initContext() {
        setContentView(R.layout.famous_prom_detail_two);
        setTitle("优惠详情");
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
            ertraProm = (PromInfo) bundle.getSerializable("prom");

        // Must run after setContentView, because initSkin looks up views in the inflated layout.
        initSkin();
        TextView promTitle = (TextView) findViewById(R.id.prom_title);
        promTitle.setText(ertraProm.name);
        // 点击分享到微博
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.imgId).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        findViewById(R.id.imgIdSearch).setOnClickListener(this);
        // Runs last so that all views exist before any reply reaches setData.
        doGetData();
    }

    private void initSkin() {
        // With an add value of 0, LightingColorFilter multiplies each RGB channel by the theme
        // colour's channel divided by 255. A white icon takes on the theme colour exactly, and a
        // black one stays black.
        cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
        LinearLayout ll = (LinearLayout) findViewById(R.id.topbar);
        ll.setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
        ((ImageButton) findViewById(R.id.imgId)).setColorFilter(cf);
        ((ImageButton) findViewById(R.id.imgIdSearch)).setColorFilter(cf);
        ((ImageButton) findViewById(R.id.imgIdSearch)).setColorFilter(cf);
    }

    private void doGetData() {
        // Paired with hidePs at the top of mHandler.handleMessage, which runs for every message,
        // so the indicator is cleared whether the request succeeds or fails.
        showPs();
        IDataCallback<PromInfo> dataCallback = new IDataCallback<PromInfo>() {
            @Override
            public void onGetData(PromInfo data) {
                promInfo = data;
                // The view update goes through mHandler, which was built on the activity's thread,
                // so setData always touches views there whatever thread runs this callback.
                mHandler.obtainMessage(224).sendToTarget();
            }

            @Override
            public void onError(String reason) {
                mHandler.obtainMessage(225, reason).sendToTarget();
            }
        };
        // The detail is looked up by the id of the promotion passed in, not by promInfo, which is
        // still empty at this point.
        logic.getPromDetailPL(ertraProm.id, dataCallback);
    }

    private void setData() {

        TextView promTitle = (TextView) findViewById(R.id.prom_title);
        // Overwrites the title set in initContext with the name from the fetched record.
        promTitle.setText(promInfo.name);

        TextView tt = (TextView) findViewById(R.id.effect_date);
        // Keeps the first ten characters of the start and end times. A null value throws
        // NullPointerException, and a string shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        String dete = String.format("有效期：%s 至 %s", promInfo.startTime.substring(0, 10), promInfo.thru_date.substring(0, 10));
        tt.setText(dete);
        TextView infoView = (TextView) findViewById(R.id.prom_info);
        infoView.setText(promInfo.info);

        URLImageView imgView = (URLImageView) findViewById(R.id.img);
        // A null or empty image address hides the image view entirely instead of leaving a blank
        // area.
        if (TextUtils.isEmpty(promInfo.img)) {
            imgView.setVisibility(View.GONE);
        } else {
            imgView.setImageURL(YeetouchUtil.getSizedImg(promInfo.img, ImageManager.ThemeThreeSizes.ALL_SIZE));
            imgView.setVisibility(View.VISIBLE);
        }
    }

    private String imagePath;
    private AlertDialog myDialog;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // The Activity caches the dialog created for each id, so for id 1 the listeners are
        // attached once. myDialog holds that single instance for the click listener,
        // onActivityResult and onDismiss.
        switch (id) {
            case 1: {
                LayoutInflater layoutInflater = LayoutInflater.from(FamousPromDetailTwoAct.this);
                View myDialogView = layoutInflater.inflate(R.layout.new_speak, null);
                myDialog =
                        new AlertDialog.Builder(FamousPromDetailTwoAct.this).setTitle("大喇叭").setIcon(R.drawable.icon_horn).setView(myDialogView).create();
                myDialog.setInverseBackgroundForced(true);
                // Routes dismissal to onDismiss, which resets the picked image and the typed text.
                myDialog.setOnDismissListener(this);
                myDialogView.findViewById(R.id.btn_upload).setOnClickListener(OnDialogCLickListener);
                myDialogView.findViewById(R.id.btn_commit).setOnClickListener(OnDialogCLickListener);
                dialog = myDialog;
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    private View.OnClickListener OnDialogCLickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_upload: {
                    // Starts an image pick with request code 1. onActivityResult does not check
                    // the code, so any RESULT_OK reply that carries data is treated as the picked
                    // image.
                    ImageUtil.intentToGetImg(FamousPromDetailTwoAct.this, 1);
                    break;
                }
                case R.id.btn_commit: {
                    TextView tv = (TextView) myDialog.findViewById(R.id.input_text);
                    String context = tv.getText().toString();
                    // Empty input shows an error on the field and leaves the dialog open. Only
                    // non-empty text is sent, and the dialog is then dismissed.
                    if (TextUtils.isEmpty(context)) {
                        tv.setError("请输入内容！");
                    } else {
                        // imagePath is still null here when the user picked no image.
                        send(imagePath, context);
                        myDialog.dismiss();
                    }
                    break;
                }
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier imagePath and preview unchanged.
        if (resultCode == RESULT_OK) {

            if (data != null) {
                Uri contentUri = data.getData();
                imagePath = ImageUtil.getImagePath(this, contentUri);
                Bitmap bm = ImageUtil.getBitmap(imagePath, 50);
                // Reads the preview view from myDialog, so this relies on onCreateDialog having
                // already built the dialog.
                ImageView im = (ImageView) myDialog.findViewById(R.id.input_img);
                im.setImageBitmap(bm);
            } else {
                Log.d("abc", "no data");
            }
        }
    }

    private void send(String imagePath, String context) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the path, preview and text means the next time the cached dialog appears it
        // starts empty.
        imagePath = null;
        ImageView im = (ImageView) myDialog.findViewById(R.id.input_img);
        im.setImageBitmap(null);
        TextView et = (TextView) myDialog.findViewById(R.id.input_text);
        et.setText("");
    }

    /**
     * The message codes are 224 for detail loaded, 225 for a text to toast, and the two favourite
     * codes. Each payload except 224's must be a CharSequence, or the cast throws
     * ClassCastException.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hidePs();
            switch (msg.what) {
                case 224: {
                    setData();
                    break;
                }
                case 225: {
                    CharSequence result = (CharSequence) msg.obj;
                    showToast(result);
                    break;
                }
                case MSG_ADD_FAV_OK:
                {
                    CharSequence strMsg = (CharSequence) msg.obj;
                    showToast(strMsg);
                    break;
                }
                case MSG_ADD_FAV_ERR:
                {
                    CharSequence strMsg = (CharSequence) msg.obj;
                    showToast(strMsg);
                    break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the btnSpeek branch uses this intent.
        Intent i = new Intent();
        switch (v.getId()) {
            // The share button and the imgId icon do the same thing, and so do the two search
            // views.
            case R.id.btnShare: // 分享
                goShare();
                break;
            case R.id.imgId:
                goShare();
                break;
            case R.id.imgIdSearch:
                goSearch();
                break;
            case R.id.btnSearch:
                goSearch();
                break;
            case R.id.btnSpeek: {
                // Without a login the user is sent to LoginAct. Otherwise NewFreshNewsAct receives
                // the fetched promInfo under "prom".
                if (!HttpConfig.checkLogin()) {
                    showToast("您还未登陆，请先登陆！");
                    startActivity(LoginAct.class);
                } else {
                    i.setClass(this, NewFreshNewsAct.class);
                    i.putExtra("prom", promInfo);
                    startActivity(i);
                }
                break;
            }

            default:
                break;
        }
    }

    private void goSearch() {
        // The search is scoped to this promotion through isFromProm and productionId, and it uses
        // the id of the promotion passed in.
        Intent i = new Intent(this, FamousClientResultAct.class);
        i.putExtra(IntentExtras.EXTRA_ISSTORE, true);
        i.putExtra("isFromProm", true);
        i.putExtra("productionId", ertraProm.id);
        startActivity(i);
    }

    private void goShare() {
        // Both share targets need a login. Without one the user gets a toast and is sent to
        // LoginAct, and no dialog is shown.
        if (!HttpConfig.checkLogin()) {
            showToast("您还未登陆，请先登陆！");
            startActivity(LoginAct.class);
        } else
            new AlertDialog.Builder(baseContext).setInverseBackgroundForced(true).setTitle("分享").setIcon(R.drawable.b8).setItems(new String[] { "微博社区", "站内信" },
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item index 1 opens ShareAct with a ShareParam naming the promotions
                            // table and promInfo.id. Index 0 goes through the sync dialog and then
                            // shares to Weibo.
                            if (which == 1) {
                                Intent it = new Intent(baseContext, ShareAct.class);
                                ShareParam sp = new ShareParam();
                                sp.tab_name = AddFavParams.TabName.biz_base_promotions.toString();
                                sp.tab_id = promInfo.id;
                                it.putExtra("share", sp);
                                startActivity(it);

                            } else {
                                // An error from the sync dialog is ignored, and an empty account
                                // string shares nothing.
                                SyncLogic.createSyncDialog(baseContext, new IDataCallback<String>() {

                                    @Override
                                    public void onError(String reason) {

                                    }

                                    @Override
                                    public void onGetData(String data) {
                                        String sns = data;
                                        if (!TextUtils.isEmpty(sns)) {
                                            // Both the success text and the error reason are
                                            // posted as message 225, so each simply appears as a
                                            // toast.
                                            logic.sharePromWithWeiBo(sns, promInfo.id, new IDataCallback<String>() {
                                                @Override
                                                public void onGetData(String data) {
                                                    mHandler.obtainMessage(225, data).sendToTarget();
                                                }

                                                @Override
                                                public void onError(String reason) {
                                                    mHandler.obtainMessage(225, reason).sendToTarget();
                                                }
                                            });
                                        }
                                    }
                                }).show();

                            }
                        }
                    }).show();
    }
}
