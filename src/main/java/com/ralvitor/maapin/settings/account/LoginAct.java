/*
 * Shows one screen that switches between a login form and a registration form, checks the entered
 * user name, password and (when registering) email, and sends the request through UsrLogic.
 * getParam builds LoginParams or RegParams according to isLoginState, which loginState and
 * regState change together with panel visibility and the title. The request callbacks store the
 * returned user in MPApplication and post a message to mHandler. The handler shows a toast, closes
 * the screen on success and dismisses the progress dialog that login or register opened before the
 * call.
 */
package com.ralvitor.maapin.settings.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.params.AbsParams;
import com.ralvitor.http.params.LoginParams;
import com.ralvitor.http.params.RegParams;
import com.ralvitor.http.parsers.AbsTaskHandler;
import com.ralvitor.http.parsers.LoginHander;
import com.ralvitor.http.parsers.UserRegisterHandler;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.settings.friends.SearchUserAct;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BgDrawable;

/**
 * 用户登录
 */
public class LoginAct extends BaseActivity
{

    /**
     * Message codes for mHandler; handleMessage switches on msg.what, so these only need to differ
     * from each other.
     */
    private static final int MSG_REGISTER_OK = 0x00d00001;      //注册成功
    private static final int MSG_REGISTER_FAULT = 0x00d00002;   //注册失败
    private static final int MSG_LOGIN_OK = 0x00d00003;         //登录成功
    private static final int MSG_LOGIN_FAULT = 0x00d00004;      //登录失败
    private static final int RESPONSE_EXCEPTION = 0x000000e1;
    private static final int RESPONSE_OK = 0x000000e0;

    /**
     * Decides both which params getParam builds and which title setTitle shows; initContext calls
     * loginState so the panels match this starting value.
     */
    private boolean isLoginState = true;
    private UsrLogic logic = new UsrLogic();
    private ProgressDialog mProgress;

    private LinearLayout layLogin;
    private LinearLayout layReg;
    private TextView btnReg;
    private TextView lnReg;
    private TextView btnLogin;
    private EditText editId;
    private EditText editPass;
    private EditText editMail;
    @SuppressWarnings("unused")
    private EditText editIntro;

    /**登陆监听器*/
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Dispatches by view id: the login button, the link that switches to the registration
            // panel, and the registration submit button.
            switch(v.getId())
            {
            case R.id.btn_login:
                login();
                break;
            case R.id.ln_regedit:
                regState();
                break;
            case R.id.btn_regedit:
                register();
                break;
            }
        }
    };
    /**
     * Receives the results posted by the request callbacks and applies them to the UI on the
     * thread that created the activity.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
            case RESPONSE_EXCEPTION:
                //如果失败,弹出失败提示
                Toast.makeText(baseContext, (String)msg.obj, Toast.LENGTH_LONG).show();
                break;
            case MSG_REGISTER_OK:
                //注册成功,弹出注册成功提示
                Toast.makeText(baseContext, (String)msg.obj, Toast.LENGTH_LONG).show();
                if ("selravia".equals("NULL"))
                {
                    addFriends();
                }
                finish();
                break;
            case MSG_LOGIN_OK:
                //登录成功弹出登录成功提示
                Toast.makeText(baseContext, (String)msg.obj, Toast.LENGTH_LONG).show();
                // Login success shows the server's description and closes the screen; control then
                // falls into default, which only breaks.
                LoginAct.this.finish();
            default:
                break;
            }
            // Runs for every message, errors included, so the dialog closes whatever the outcome;
            // mProgress is set before each request starts, and messages are posted only from those
            // requests' callbacks.
            mProgress.dismiss();
        }
    };

    @Override
    protected void initContext()
    {
        // The layout must be set before the findViewById lookups below, or they return null.
        setContentView(R.layout.login);
        findViewById(R.id.main)
        .setBackgroundDrawable(new BgDrawable(this));
        layLogin = (LinearLayout) findViewById(R.id.lay_login);
        layReg = (LinearLayout) findViewById(R.id.lay_reg);
        btnReg = (TextView) findViewById(R.id.btn_regedit);
        lnReg = (TextView) findViewById(R.id.ln_regedit);
        btnLogin = (TextView) findViewById(R.id.btn_login);
        editId = (EditText) findViewById(R.id.edit_uid);
        editPass = (EditText) findViewById(R.id.edit_pass);
        editMail = (EditText) findViewById(R.id.edit_mail);
        editIntro = (EditText) findViewById(R.id.edit_intro);
        btnReg.setOnClickListener(clickListener);
        lnReg.setOnClickListener(clickListener);
        btnLogin.setOnClickListener(clickListener);
        // Starts in login mode so that the flag, the title and the visible panel agree.
        loginState();
    }

    /**
     * Returns null after marking the first invalid field with setError, so callers just stop.
     * Example: "9abc" fails the first-letter check; "abc" with password "12345" fails the length
     * check (5 < 6).
     */
    private AbsParams getParam()
    {
        String uid = editId.getText().toString().trim();
        String pass =  editPass.getText().toString().trim();
        String mail = editMail.getText().toString().trim();
        if (uid.length() < 1)
        {
            editId.setError("请输入正确的用户名");
            return null;
        }
        // Trimmed length is at least 1 here, so charAt(0) is in range; only ASCII letters pass, so
        // "_x" or a Chinese first character is rejected.
        char firstWord = uid.charAt(0);
        if (!('a' <= firstWord && firstWord<='z'
            || 'A' <= firstWord && firstWord <= 'Z'))
        {
            editId.setError("用户名第一位必须是字母");
            return null;
        }
        if (pass.length() < 6)
        {
            editPass.setError("请输入长度不小于六位的密码");
            return null;
        }
        // The checks above apply in both modes; only registration also needs a valid email, and
        // RegParams gets an empty string as its fourth argument.
        if (isLoginState)
        {
            return new LoginParams(uid, pass);
        }
        else
        {
            if (!YeetouchUtil.isEmail(mail))
            {
                editMail.setError("请输正确的邮箱帐号");
                return null;
            }
            return new RegParams(uid, pass, mail, "");
        }
    }
    /**
     * Validates input, shows a progress dialog whose text depends on isLoginState, then hands the
     * params to UsrLogic.login.
     */
    private void login()
    {
        AbsParams params = getParam();
        if (params == null)
        {
            return;
        }
        // The last two arguments make the dialog indeterminate and cancelable.
        mProgress = ProgressDialog.show(this, null,
                isLoginState ? "正在登陆,请稍侯..." : "正在完成注册,请稍侯...", true,true);
        logic.login(params,new IDataCallback<AbsTaskHandler>()
        {
            public void onGetData(AbsTaskHandler data)
            {
                // The cast assumes the login call always delivers a LoginHander.
                LoginHander loginHander = (LoginHander)data;
                MPApplication app = (MPApplication) getApplication();
                app.login(loginHander.user, loginHander.synList);
                app.getMyInfo(); // 登录只返回用户名和头像，取完整资料
                Message msg = Message.obtain();
                msg.what = MSG_LOGIN_OK;
                msg.obj = loginHander.desc;
                mHandler.sendMessage(msg);
            }
            // The error text becomes a toast through RESPONSE_EXCEPTION; the screen stays open so
            // the user can retry.
            public void onError(String msg)
            {
                Message errorMsg = Message.obtain();
                errorMsg.what = RESPONSE_EXCEPTION;
                errorMsg.obj = msg;
                mHandler.sendMessage(errorMsg);
            }
        }, 15728641);
    }

    private void register()
    {
        AbsParams params = getParam();
        if (params == null)
        {
            return;
        }
        // Unlike login, this dialog is not cancelable (last argument false), so it stays until
        // mHandler gets the result.
        mProgress = ProgressDialog.show(this, null,
                isLoginState ? "正在注册新用户,请稍侯..." : "正在完成注册,请稍侯...", true,false);
        logic.register(params, new IDataCallback<AbsTaskHandler>()
        {
            public void onGetData(AbsTaskHandler data)
            {
                UserRegisterHandler regHandler = (UserRegisterHandler)data;
                MPApplication app = (MPApplication) getApplication();
                // Records the new user in MPApplication the same way login does.
                app.login(regHandler.user, regHandler.synList);
                Message msg = Message.obtain();
                msg.what = MSG_REGISTER_OK;
                msg.obj = regHandler.desc;
                mHandler.sendMessage(msg);
            }

            public void onError(String msg)
            {
                Message errorMsg = Message.obtain();
                errorMsg.what = RESPONSE_EXCEPTION;
                errorMsg.obj = msg;
                mHandler.sendMessage(errorMsg);
            }
        }, 15728642);
    }

    /**选择了登陆选项*/
    private void loginState()
    {
        // The flag is set before setTitle because setTitle reads it.
        isLoginState = true;
        setTitle();
        layLogin.setVisibility(LinearLayout.VISIBLE);
        layReg.setVisibility(LinearLayout.GONE);
    }

    /**选择了注册选项*/
    private void regState()
    {
        isLoginState = false;
        setTitle();
        layLogin.setVisibility(LinearLayout.GONE);
        layReg.setVisibility(LinearLayout.VISIBLE);
    }
    /**
     * Reads isLoginState, so it must be called after the flag changes.
     */
    private void setTitle()
    {
        TextView titleView = (TextView) findViewById(R.id.titleBar);
        titleView.setText(isLoginState ? R.string.title_user_login : R.string.title_user_reg);
    }

    /**注册后打开添加好友界面*/
    private void addFriends()
    {
        // The extra tells SearchUserAct it was opened right after registration; finish closes this
        // screen.
        Intent intent = new Intent(this, SearchUserAct.class);
        intent.putExtra("isFromRegister", true);
        startActivity(intent);
        finish();
    }
}
