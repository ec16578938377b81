/*
 * Collects a feedback message from the user and submits it with the signed-in user's eamil,
 * showing a progress dialog while the request runs. The button listener checks the input, feedBack
 * builds the request and its callback, and the callback hands each outcome to mHandler. Message
 * 224 means success and closes the page; 225 means an error and leaves the page open.
 */
package com.ralvitor.maapin.settings;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.parsers.AbsTaskHandler;
import com.ralvitor.http.parsers.UserFeedbackHandler;
import com.ralvitor.logic.AbsLogic;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.widget.BgDrawable;

/**
 * 反馈信息
 * 
 */
public class FeedBackAct extends BaseActivity {
	
	@Override
	protected void initContext() {
		setContentView(R.layout.feedback);
		findViewById(R.id.container).setBackgroundDrawable(new BgDrawable(baseContext));
		final EditText editMsg = (EditText) findViewById(R.id.editMsg);
		findViewById(R.id.btnSub).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String msg = editMsg.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces counts as empty and
				// shows the field error instead of being sent.
				if(TextUtils.isEmpty(msg) || msg.length() <= 0){
					editMsg.setError("请输入反馈信息");
					editMsg.requestFocus();
				}else{
					feedBack(msg);
				}
			}
			
		});
	}
	/**
	 * Runs on the UI thread, and each outcome first dismisses the progress dialog opened in
	 * feedBack.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	hidePsDialog();
            switch (msg.what) {
            case 224:
            {
            	Toast.makeText(baseContext, (String) msg.obj, Toast.LENGTH_LONG).show();
            	// Only success closes the page, so after an error (225) the typed text stays and
            	// the user can retry.
            	finish();
            	break;
            }
            case 225:
            {
                Toast.makeText(baseContext, (String) msg.obj, Toast.LENGTH_LONG).show();
                break;
            }
            }
        }
	}; 
	/**
	 * 反馈信息
	 */
	private void feedBack(String msg){
		showPsDialog("正在反馈信息，请稍侯……");
		// Reads eamil from MPApplication.user, so a user object must exist; SettingAct opens this
		// page only after HttpConfig.checkAndToLogin returns false.
		String[] params = new String[]{msg,MPApplication.user.eamil};
		 IDataCallback callback = new IDataCallback<AbsTaskHandler>() {
	            @Override
	            public void onGetData(AbsTaskHandler data) {
	            	UserFeedbackHandler feedBackHandler = (UserFeedbackHandler) data;
	                Message msg = Message.obtain();
	                msg.what = 224;
	                msg.obj = feedBackHandler.desc;
	                mHandler.sendMessage(msg);
	            }

	            @Override
	            public void onError(String reason) {
	                Message msg = Message.obtain();
	                msg.what = 225;
	                msg.obj = reason;
	                mHandler.sendMessage(msg);
	            }
	        };
	        // Constructing AbsLogic with the params, callback and request id is the only call made
	        // here; no method is invoked on the object afterwards.
	        new AbsLogic(params, callback, 15728648);
	}
	
}
