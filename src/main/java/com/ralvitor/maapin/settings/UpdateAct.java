/*
 * Downloads an update package from the URL passed in the intent, shows the progress, and hands the
 * saved file to the system installer. initContext checks storage, reads the extras and wires two
 * buttons; the update button starts a worker thread running DownloadRunnable. That runnable calls
 * download and then either installApp or, after a cancel, deletes the file. The worker never
 * touches views: it posts MSG_REPORT, MSG_COMPLETE and MSG_NETWORK_ERROR to handler, which updates
 * the bar, the button and the dialogs on the UI thread. The cancel flag, downloaded and fileSize
 * are shared between the two threads.
 */
package com.ralvitor.maapin.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.util.YeetouchUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class UpdateAct extends BaseActivity {
    private static final String LOG_TAG = "AppUpdate";
    private static final int MSG_REPORT = 0x00000001;
    private static final int MSG_CHECK = 0x00000002;

    private static final int MSG_NETWORK_ERROR = 0x00000003;

    private static final int MSG_COMPLETE = 0x00000004;

    ActivityManager am;
    /**
     * Holds EXTRA_FORCE_UPDATE; when it is true, leaving through Cancel or the no-SD-card dialog
     * exits the whole app.
     */
    private boolean optional;
    private Button okBtn, cancelBtn;
    private String url;
    private NotificationManager mNM;
    /**
     * Set by the Cancel button and polled by the download loop between chunks; once it is set the
     * loop stops and DownloadRunnable deletes the partial file.
     */
    private boolean cancel;
    private Activity mAct;
    private static final int NO_SD_DLG = 2008;
    private static final int NETWORK_ERROR_DLG = 2009;

    private String filePath;
    private String pkgName;
    private DefaultHttpClient mHttpClient;
    private HttpGet mHttpGet;
    private Thread downloadThread;
    /**
     * Taken from the Content-Length header and used as the divisor for percent progress.
     */
    private long fileSize;
    private long downloaded = 0;
    private ProgressBar updps;

    @Override
    protected void initContext() {
        setContentView(R.layout.app_update);
        mAct = this;
        // Without mounted external storage nothing else is set up; only the dialog and its OK
        // button remain.
        if (!checkSdard()) {
            showDialog(NO_SD_DLG);
        } else {
            Intent intent = getIntent();
            String updInfo = intent.getStringExtra("updInfo");
            // Defaults to false, so an intent without this extra is treated as an optional update.
            optional = intent.getBooleanExtra(IntentExtras.EXTRA_FORCE_UPDATE, false);
            url = intent.getStringExtra("dldUrl");
            mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // getInt returns 0 when "moodId" is missing, in which case notification id 0 is
            // cancelled.
            mNM.cancel(getIntent().getExtras().getInt("moodId"));
            okBtn = (Button) findViewById(R.id.btnUpdate);
            cancelBtn = (Button) findViewById(R.id.btnCancel);
            updps = (ProgressBar) findViewById(R.id.updps);
            updps.setVisibility(View.VISIBLE);
            updps.setMax(100);
            TextView msgView = (TextView) findViewById(R.id.msgText);
            msgView.setText(updInfo);
            // With no URL the buttons get no listeners, so neither of them reacts.
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(this, "url is empty", Toast.LENGTH_LONG).show();
            } else {

                am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                mHttpClient = new DefaultHttpClient();
                downloadThread = new Thread(new DownloadRunnable());
                // The thread is only created here; it starts when the user taps the update button.
                downloadThread.setPriority(Thread.NORM_PRIORITY - 1);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // The read loop checks the cancel flag set next, not the thread's
                        // interrupt status.
                        if (downloadThread.isAlive()) {
                            downloadThread.interrupt();
                            cancel = true;
                        }
                        if (optional) {
                            YeetouchUtil.exit(mAct);
                        }
                        finish();
                    }
                });

                okBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // Disabling the button stops a second tap from calling start again on the
                        // same Thread, which Java rejects once a thread has been started.
                        downloadThread.start();
                        okBtn.setEnabled(false);
                    }
                });
            }
        }
    }

    private class DownloadRunnable implements Runnable {
        public void run() {
            try {
                String filePath = download(url);
                if (filePath != null) {
                    // download returns its path even after a cancelled loop, so this check decides
                    // between deleting the partial file and installing it.
                    if (cancel) {
                        File file = new File(filePath);
                        file.delete();
                    } else
                        installApp();
                }
            } catch (IOException e) {
                Message msg = handler.obtainMessage(MSG_NETWORK_ERROR);
                handler.sendMessage(msg);
                Log.e(LOG_TAG, e.getMessage());
            }

        }
    }

    private String download(String url) throws IOException {
        mHttpGet = new HttpGet(url);
        HttpResponse response = mHttpClient.execute(mHttpGet);
        int statusCode = response.getStatusLine().getStatusCode();
        // Any status other than 200 posts MSG_NETWORK_ERROR and returns null, so DownloadRunnable
        // neither installs nor deletes anything.
        if (statusCode == HttpStatus.SC_OK) {
            InputStream is = response.getEntity().getContent();
            Header[] clHeaders = response.getHeaders(HTTP.CONTENT_LEN);
            if (clHeaders.length > 0) {
                fileSize = Long.parseLong(clHeaders[0].getValue());
            }
            BufferedInputStream bis = new BufferedInputStream(is);
            // Files go into a maapin folder on external storage, created on first use; mkdir
            // creates only that last folder.
            File file = new File(Environment.getExternalStorageDirectory() + "/maapin");
            if (!file.exists()) {
                file.mkdir();
            }
            // The file name is everything after the last slash of the URL, so a URL ending in
            // /files/app.apk is saved as maapin/app.apk.
            String filename = url.substring(url.lastIndexOf("/") + 1);
            filePath = file.getPath() + "/" + filename;
            Log.d(LOG_TAG, "save path.." + filePath);
            FileOutputStream fos = new FileOutputStream(filePath);
            byte bytes[] = new byte[1024];
            int len = bis.read(bytes);
            // Reads 1024 bytes at a time until read returns -1 at the end of the stream.
            while (len > 0) {
                if (cancel)
                    break;
                fos.write(bytes, 0, len);
                downloaded += len;
                len = bis.read(bytes);
                Message msg = handler.obtainMessage(MSG_REPORT);
                // Each chunk queues a progress update 200 ms later, so the bar trails the real
                // byte count a little.
                handler.sendMessageDelayed(msg, 200l);
            }

            bis.close();
            is.close();
            fos.flush();
            fos.close();
            // Sent whether the loop ended normally or by cancel, and it re-enables the update
            // button.
            Message msg = handler.obtainMessage(MSG_COMPLETE);

            handler.sendMessage(msg);
            return filePath;
        } else {
            Message msg = handler.obtainMessage(MSG_NETWORK_ERROR);
            handler.sendMessage(msg);
            return null;
        }

    }

    /**
     * Opens the saved file with the package-archive MIME type so the system installer handles it,
     * then closes this page.
     */
    private void installApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        if (am != null && pkgName != null) {
            am.restartPackage(pkgName);
        }
        finish();
    }

    private boolean checkSdard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case MSG_REPORT:
                    // The percent is downloaded * 100 / fileSize in long arithmetic, so 262144 of
                    // 1048576 bytes gives 25.
                    updps.setProgress((int) (downloaded * 100 / fileSize));
                    Log.d(LOG_TAG, "downloaded.." + downloaded + "  " + fileSize);
                    Log.d(LOG_TAG, "pecent" + (int) (downloaded * 100 / fileSize));
                    break;
                case MSG_CHECK:
                    break;
                case MSG_NETWORK_ERROR:
                    Log.d(LOG_TAG, "process msg ");
                    showDialog(NETWORK_ERROR_DLG);
                    break;
                case MSG_COMPLETE:
                    okBtn.setEnabled(true);
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Left empty, so the back key does nothing; the page can be left only through Cancel, a dialog
     * or the installer.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * showDialog keeps each dialog after it is first created, so these builders run once per id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case NO_SD_DLG:
            Dialog sddialog = new AlertDialog.Builder(mAct).setIcon(android.R.drawable.ic_dialog_info).setTitle("未找到SD卡,无法升级")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (optional) {
                                YeetouchUtil.exit(baseContext);
                            }
                            finish();
                        }
                    }).create();
            dialog = sddialog;
            break;
        case NETWORK_ERROR_DLG:
            Dialog netErrDialog = new AlertDialog.Builder(mAct).setIcon(android.R.drawable.ic_dialog_info).setTitle("网络出现异常")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            okBtn.setEnabled(true);
                            // A Thread can run only once, so a fresh one is built for the retry,
                            // and the re-enabled update button starts it.
                            downloadThread = new Thread(new DownloadRunnable());
                            downloadThread.setPriority(Thread.NORM_PRIORITY - 1);
                        }
                    }).create();
            dialog = netErrDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

}
