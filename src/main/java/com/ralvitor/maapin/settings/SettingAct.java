/*
 * Shows the settings list and turns each tapped row into an action: opening another page,
 * confirming login or logout, or checking for a new version. The update check runs from
 * checkUpdate through a factory-built CheckUpdateTask and two callback layers into mHandler.
 * mHandler runs on the UI thread, hides the progress dialog and, when the server reports one,
 * starts UpdateAct as a forced or optional update.
 */
package com.ralvitor.maapin.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.tasks.CheckUpdateTask;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.About;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.SetMyLocAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.maapin.settings.adapter.AdapterSettings;
import com.ralvitor.maapin.settings.friends.InviteFriendsMainAct;

/**
 * 基本设置页面
 * 
 */
public class SettingAct extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * onItemClick compares these values with the tapped row's position, so the row order
     * AdapterSettings produces must match these numbers.
     */
    protected static final int PAGE_LOGIN = 0;
    protected static final int PAGE_FRIENDS = 1;
    protected static final int PAGE_HELP = 2;
    protected static final int PAGE_LOGOUT = 3;
    protected static final int PAGE_DEED_BACK = 4;
    protected static final int PAGE_ABOUT = 5;
    protected static final int PAGE_UPDATE = 6;
    protected static final int SET_MY_LOC = 7;

    /**
     * These are the codes mHandler receives from the update-check callbacks, kept apart from the
     * PAGE_ values.
     */
    protected static final int MSG_NEW_UPD = 225;
    protected static final int MSG_ERR = 226;

    @Override
    protected void initContext() {
        setContentView(R.layout.settings);
        ListView l = (ListView) findViewById(R.id.list);
        l.setAdapter(new AdapterSettings(this));
        l.setOnItemClickListener(this);
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // The dialog stays up until mHandler handles either result, because handleMessage hides it
        // before dispatching.
        showPsDialog("检查更新……");

        final IDataCallback<CheckUpdateTask.CheckUpdateHandler> callback = new IDataCallback<CheckUpdateTask.CheckUpdateHandler>() {

            @Override
            public void onGetData(CheckUpdateTask.CheckUpdateHandler data) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_NEW_UPD, data));
            }

            @Override
            public void onError(String reason) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_ERR, reason));
            }

        };
        // The task is created first and then passed to sendRequest together with the callback that
        // adapts the raw result array.
        CheckUpdateTask task = (CheckUpdateTask) HttpTaskFactory.getFactory().createTask(15728681);
        HttpTaskFactory.getFactory().sendRequest(new IHttpCallback() {

            @Override
            public void onGetData(Object[] Result) {
                // A null or empty array, or a null first item, is treated as a failure, so the
                // handler never receives a null CheckUpdateHandler.
                if (Result != null && Result.length > 0 && Result[0] != null) {
                    callback.onGetData((CheckUpdateTask.CheckUpdateHandler) Result[0]);
                } else {
                    // Goes through this callback's own onError, so an empty result reaches the
                    // user as the same MSG_ERR toast as a network error.
                    this.onError("获取数据失败，请检查网络状态。");
                }
            }

            @Override
            public void onError(String reason) {
                callback.onError(reason);
            }

        }, task);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hidePsDialog();
            switch (msg.what) {
            case MSG_ERR:
                showToast((CharSequence) msg.obj);
                break;
            case MSG_NEW_UPD:
                CheckUpdateTask.CheckUpdateHandler data = (CheckUpdateTask.CheckUpdateHandler) msg.obj;
                // code is read as bit flags: bit 2 means a forced update and bit 4 an optional
                // one. Bit 2 is tested first, so code 6 gives a forced update and code 4 an
                // optional one. A code of 0, or one with neither bit such as 1, shows nothing.
                if (data.code != 0) {
                    if ((data.code & 2) != 0) {

                        // 提示要更新
                        Intent intent = new Intent(MPApplication.appContext, UpdateAct.class);
                        // The activity is started from the application context rather than from
                        // this activity, and Android allows that only with FLAG_ACTIVITY_NEW_TASK.
                        // SINGLE_TOP reuses an UpdateAct that is already on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // UpdateAct stores this flag as optional, and when it is true it exits the
                        // whole app if the user cancels or has no SD card.
                        intent.putExtra(IntentExtras.EXTRA_FORCE_UPDATE, true);
                        intent.putExtra("dldUrl", data.dldUrl);
                        intent.putExtra("updInfo", data.desc);
                        MPApplication.appContext.startActivity(intent);
                    } else if ((data.code & 4) != 0) {
                        // 提示可更新
                        Intent intent = new Intent(MPApplication.appContext, UpdateAct.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // No EXTRA_FORCE_UPDATE is set here, so UpdateAct reads false and Cancel
                        // only closes the update page.
                        intent.putExtra("dldUrl", data.dldUrl);
                        intent.putExtra("updInfo", data.desc);

                        MPApplication.appContext.startActivity(intent);
                    }

                }
                break;
            }
        }
    };

    /**
     * 显示登录确认框
     */
    private void loginDialog() {
        // The user counts as signed in only when the user id is non-empty and the user object
        // exists. In that case the user must confirm logging out before the login page opens.
        if (!TextUtils.isEmpty(appContext.userId) && MPApplication.user != null) {
            Dialog dialog = new AlertDialog.Builder(SettingAct.this).setTitle("提示").setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("您已作为" + MPApplication.user.getName() + " 登陆,确定要注销当前用户吗？")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((MPApplication) getApplication()).logout();
                            // Logout runs before LoginAct opens, so the next login starts from a
                            // signed-out state.
                            login();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
            dialog.show();
        } else {
            login();
        }
    }

    private void logoutDialog() {
        // Unlike loginDialog, this checks only the user id and not MPApplication.user.
        if (TextUtils.isEmpty(appContext.userId)) {
            Toast.makeText(this, "您没有登陆", Toast.LENGTH_LONG).show();
        } else {
            Dialog dialog = new AlertDialog.Builder(this).setTitle("用户注销").setIcon(android.R.drawable.ic_dialog_alert).setMessage("确定要注销当前用户吗？")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((MPApplication) getApplication()).logout();
                            login();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
            dialog.show();
        }

    }

    /**
     * 登录或注册
     */
    private void login() {
        startActivity(new Intent(SettingAct.this, LoginAct.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One Intent is shared by the cases that set its class; the login, logout, update and
        // location cases ignore it.
        Intent i = new Intent();
        switch (position) {
        case PAGE_LOGIN:
            loginDialog();
            break;
        case PAGE_LOGOUT:
            logoutDialog();
            break;
        case PAGE_FRIENDS:
            i.setClass(baseContext, InviteFriendsMainAct.class);
            baseContext.startActivity(i);
            break;
        case PAGE_DEED_BACK:
            // When checkAndToLogin returns true the feedback page is not opened, because
            // FeedBackAct needs a signed-in user for its request.
            if (HttpConfig.checkAndToLogin(this)) {
                return;
            }
            i.setClass(baseContext, FeedBackAct.class);
            baseContext.startActivity(i);
            break;
        case PAGE_HELP:
            i.setClass(baseContext, HelpAct.class);
            baseContext.startActivity(i);
            break;
        case PAGE_ABOUT:
            i.setClass(baseContext, About.class);
            baseContext.startActivity(i);
            break;
        case PAGE_UPDATE:
            checkUpdate();
            break;
        case SET_MY_LOC:
            startActivity(new Intent(this, SetMyLocAct.class));
            break;
        }
    }

}
