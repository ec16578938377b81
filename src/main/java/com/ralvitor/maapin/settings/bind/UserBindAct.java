/*
 * Runs a two-step phone binding screen: the user enters a phone number to request a verification
 * code, then enters the code to bind. sendCode and bind both send UserBindParams through AbsLogic,
 * the second with the code filled in. On a success flag of "0" they move the state field from 0 to
 * 1 or 2. Results reach mHandler, which shows the server's description and calls setState to focus
 * the matching field and enable only the matching button.
 */
package com.ralvitor.maapin.settings.bind;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvitor.http.params.UserBindParams;
import com.ralvitor.http.parsers.AbsTaskHandler;
import com.ralvitor.http.parsers.UserBindHandler;
import com.ralvitor.logic.AbsLogic;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BgDrawable;

public class UserBindAct extends BaseActivity
{
    /**
     * mHandler acts only on RESPONSE_OK; the RESPONSE_EXCEPTION messages sent from onError cause
     * no toast and no state change.
     */
    private static final int RESPONSE_EXCEPTION = 0x000000e1;
    private static final int RESPONSE_OK = 0x000000e0;

    private Button btnSend;
    private Button btnBind;
    private EditText editPhone;
    private EditText editCode;
    /**
     * Phone number saved when the code is requested; bind reuses it, so later edits to the phone
     * field do not change which number is bound.
     */
    private String pno = "";
    /**
     * 0 while waiting for a phone number, 1 after a code was sent, 2 after binding; the callbacks
     * write it and setState reads it through mHandler.
     */
    private int state = 0;

    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case RESPONSE_OK:
                String desc = (String)msg.obj;
                Toast.makeText(UserBindAct.this, desc,
                        Toast.LENGTH_LONG).show();
                setState();
                break;
            }
        }
    };

    /**
     * Example: state 0 focuses the phone field and enables only Send; state 1 or 2 focuses the
     * code field and enables only Bind.
     */
    private void setState()
    {
        if (this.state == 0)
        {
            editPhone.requestFocus();
        }
        else
        {
            editCode.requestFocus();
        }
        btnSend.setEnabled(this.state == 0);
        btnBind.setEnabled(this.state != 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_bind);
        findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this));
        editPhone = (EditText) findViewById(R.id.editPhone);
        editCode = (EditText) findViewById(R.id.editCode);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnBind = (Button) findViewById(R.id.btnBind);
        // Applies state 0 before the listeners are attached, so only Send starts enabled.
        setState();
        
        btnSend.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Stored in the field before validation so that bind can use the same value.
                pno = editPhone.getText().toString().trim();
                if (!YeetouchUtil.isPhone(pno))
                {
                    editPhone.setError("请输入正确的手机号");
                    editPhone.requestFocus();
                    return;
                }
                sendCode(pno);
            }
        });
        btnBind.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String code = editCode.getText().toString().trim();
                // Also rejects when pno is not a valid phone, for example Bind pressed before any
                // code was sent; both cases show the error on the code field.
                if (code.length() <= 0 || !YeetouchUtil.isPhone(pno))
                {
                    editCode.setError("请输入您收到的验证码");
                    editCode.requestFocus();
                    return;
                }
                bind(pno, code);
            }
        });
        findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            }
        });
    }

    /**
     * Differs from bind only in sending an empty code and in the state it sets on success.
     */
    private void sendCode(final String pno)
    {
        new AbsLogic(new UserBindParams(pno, ""),new IDataCallback<AbsTaskHandler>()
        {
            public void onGetData(AbsTaskHandler data)
            {
                UserBindHandler bindHandler = (UserBindHandler) data;
                Message msg = Message.obtain();
                msg.what = RESPONSE_OK;
                msg.obj = bindHandler.desc;
                // The flag is compared after trimming; any other value leaves state unchanged, but
                // the description toast is still shown.
                if (bindHandler.flg.trim().equals("0"))
                {
                    state = 1;
                }
                mHandler.sendMessage(msg);
            }

            public void onError(String message)
            {
                // Sends no text; the handler has no case for this code.
                mHandler.sendEmptyMessage(RESPONSE_EXCEPTION);
            }
        } ,15728644);
    }

    private void bind(String pno, String code)
    {
        new AbsLogic(new UserBindParams(pno, code),new IDataCallback<AbsTaskHandler>()
        {
            public void onGetData(AbsTaskHandler data)
            {
                UserBindHandler bindHandler = (UserBindHandler) data;
                Message msg = Message.obtain();
                msg.what = RESPONSE_OK;
                msg.obj = bindHandler.desc;
                if (bindHandler.flg.trim().equals("0"))
                {
                    // Moves to state 2, which setState treats the same as state 1.
                    state = 2;
                }
                mHandler.sendMessage(msg);
            }

            public void onError(String message)
            {
                mHandler.sendEmptyMessage(RESPONSE_EXCEPTION);
            }
        } ,15728645);
    }

}
