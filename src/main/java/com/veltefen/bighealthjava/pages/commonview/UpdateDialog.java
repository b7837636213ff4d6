/*
 * Shows an update prompt that, when confirm is pressed, downloads a package over HTTP on a worker
 * thread and shows percentage progress. It then checks that the downloaded archive declares this
 * app's package name and hands the file to the system installer. The worker thread reports back
 * only by sending messages to DownloadHandler, which changes the views on the thread that built
 * the dialog. Failures are counted in nDown across attempts. The first failure lets the user retry
 * from the restored buttons, and the second closes the dialog and offers to open a download page
 * in a browser.
 */
package com.veltefen.bighealthjava.pages.commonview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.veltefen.bighealthjava.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Acts as the click listener for both of its buttons. setDownUrl must be called before confirm is
 * pressed, because the worker opens whatever URL is stored at that moment.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    /**
     * Message codes sent from the download thread to downHandler. MSG_DOWNLOAD_HIJACK marks a file
     * that downloaded completely but that checkApk rejected.
     */
    private static final int MSG_DOWNLOAD_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_OK = 2;
    private static final int MSG_DOWNLOAD_FAILED = 3;
    private static final int MSG_DOWNLOAD_HIJACK = 4;

    private TextView mTitle;
    private TextView mContent;
    private Button cancelBtn;
    private Button confirmBtn;
    private ProgressBar progressBar;
    private String downUrl;
    private View btnArea;
    /**
     * Created during construction, so it is bound to the looper of the thread that constructs the
     * dialog, normally the main thread. The worker thread sends messages here instead of touching
     * views itself.
     */
    private Handler downHandler = new DownloadHandler();
    /**
     * Counts failed attempts, both network and validation failures. It is never reset, so the
     * second failure overall switches to the manual path.
     */
    private int nDown = 0;
    /**
     * Built once in init and posted only after the dialog has been cancelled. It asks whether to
     * open a download page in a browser.
     */
    private Runnable manualDown;
    private ConfirmDialog confirmDialog;

    public UpdateDialog(Context context) {
        super(context, R.style.Dialog_Activity);
        init();
    }

    private void init() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_update, null);
        mTitle = dialogView.findViewById(R.id.dialogTitle);
        mContent = dialogView.findViewById(R.id.dialogContent);
        cancelBtn = dialogView.findViewById(R.id.btnCancel);
        confirmBtn = dialogView.findViewById(R.id.btnConfirm);
        btnArea = dialogView.findViewById(R.id.btnArea);
        progressBar = dialogView.findViewById(R.id.progress);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        setContentView(dialogView);

        manualDown = new Runnable() {
            @Override
            public void run() {
                confirmDialog = new ConfirmDialog(getContext(), new ConfirmDialog.DialogListener() {
                    @Override
                    public void ok() {
                        confirmDialog.dismiss();
                        Intent intent = new Intent();
                        // This flag lets startActivity work even when the dialog's context is not
                        // an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setData(Uri.parse("https://downloads.example/app/auto_down"));
                        // If no activity can handle the link, the error is only logged; the prompt
                        // has already been dismissed.
                        try {
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            Log.i("xxx", e.toString());
                        }
                    }
                    @Override
                    public void cancle() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setMessage("自动更新失败，是否手动更新？");
                confirmDialog.setConfirm("确认");
                confirmDialog.setCancle("取消");
                // Only the two buttons can close the prompt.
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.show();
            }
        };
    }

    public UpdateDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public UpdateDialog setContent(String content) {
        mContent.setText(content);
        return this;
    }

    public UpdateDialog setCancelText(String text) {
        cancelBtn.setText(text);
        return this;
    }

    public UpdateDialog setConfirmText(String text) {
        confirmBtn.setText(text);
        return this;
    }

    /**
     * Replaces this dialog as the confirm listener, so the download path in onClick no longer runs
     * for that button.
     */
    public UpdateDialog setOnConfirmClick(View.OnClickListener listener) {
        confirmBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * Replaces this dialog as the cancel listener, so onClick no longer cancels on that button.
     */
    public UpdateDialog setOnCancelClick(View.OnClickListener listener) {
        cancelBtn.setOnClickListener(listener);
        return this;
    }


    @Override
    public void onClick(View v) {
        if (v == cancelBtn) {
            this.cancel();
        } else if (v == confirmBtn) {
            // Locks the dialog and hides the buttons before starting, so a second tap cannot start
            // a parallel download.
            this.setCancelable(false);
            btnArea.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            startDownLoad();
        }
    }

    private void startDownLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()){
                    return;
                }
                BufferedInputStream in = null;
                FileOutputStream out = null;
                try {
                    File downLoadDir = getDownloadDir();
                    // The file name is fixed, so each attempt overwrites the previous download. If
                    // getDownloadDir returned null, the name is resolved on its own, and any
                    // exception while opening it counts as a failed attempt.
                    File apkFile = new File(downLoadDir, "nutrieasecgm.apk");
                    out = new FileOutputStream(apkFile);
                    URL url = new URL(downUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    int fileLength = connection.getContentLength();
                    // An unknown length (-1, as with chunked responses) is treated as failure,
                    // because progress is computed against it; finally still closes the output
                    // stream.
                    if (fileLength == -1) {
                        onDownloadFialed(MSG_DOWNLOAD_FAILED);
                        return;
                    }
                    in = new BufferedInputStream(connection.getInputStream());
                    byte[] tmp = new byte[8 * 1024];
                    int currentSize = 0;
                    int len = 0;
                    while ((len = in.read(tmp)) != -1) {
                        currentSize += len;
                        // Float math keeps currentSize * 100 from overflowing an int. For example,
                        // 4096 of 16384 bytes gives 25. One message is sent for each chunk read,
                        // up to 8 KB each.
                        onProgressChanged((int) ((currentSize * 100f) / fileLength));
                        out.write(tmp, 0, len);
                    }
                    out.flush();
                    // A complete download that checkApk rejects is reported under its own code, so
                    // the user sees a different message.
                    if(!checkApk(apkFile)){
                        onDownloadFialed(MSG_DOWNLOAD_HIJACK);
                    }else{
                        onDownloadFinish(apkFile);
                    }

                } catch (Exception e) {
                    // Any exception, such as a malformed URL or an I/O error mid-stream, counts as
                    // one failed attempt.
                    onDownloadFialed(MSG_DOWNLOAD_FAILED);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // ignored
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // ignored
                        }
                    }
                }
            }
        }).start();
    }

    // Rejects a downloaded package that cannot be read or whose package name is not this app's
    private boolean checkApk(File apkFile){
        try {
            // getPackageArchiveInfo parses the archive without installing it and returns null for
            // a file it cannot read as a package.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo == null || packageInfo.applicationInfo == null) {
                return false;
            }
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if(!TextUtils.isEmpty(appInfo.packageName)){
                if(appInfo.packageName.equals("com.veltefen.bighealthjava")){
                    return true;
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    private void onProgressChanged(int progress) {
        Message msg = new Message();
        msg.what = MSG_DOWNLOAD_PROGRESS;
        // arg1 carries the percentage, 0 to 100, for the handler to apply.
        msg.arg1 = progress;
        downHandler.sendMessage(msg);
    }

    private void onDownloadFinish(File apkFile) {
        // Runs on the download thread. The dialog is closed first, then the installer is launched
        // with the archive MIME type.
        cancel();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(getContext(), "com.veltefen.bighealthjava.provider", apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        getContext().startActivity(intent);
    }

    private void onDownloadFialed(int msg) {
        // Incremented before the message is sent, so the handler already sees the new count.
        nDown++;
        Message message = new Message();
        message.what = msg;
        downHandler.sendMessage(message);
    }

    // Returns the first writable directory among several download locations, or null
    private File getDownloadDir() {
        // Locations are tried in order: public Downloads, the app's external Downloads, the
        // external storage root, several subfolders, then the download cache directory. canWrite
        // is false for a path that does not exist.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (dir.canWrite()) {
            return dir;
        } else {
            File dir2 = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir2.canWrite()) {
                return dir2;
            } else {
                File exDir = Environment.getExternalStorageDirectory();
                if (exDir.canWrite()) {
                    return exDir;
                } else {
                    File sub = new File(exDir, "Downloads");
                    if (sub.canWrite()) {
                        return sub;
                    } else {
                        sub = new File(sub, "cache");
                        if (sub.canWrite()) {
                            return sub;
                        } else {
                            sub = new File(exDir, "downloads");
                            if (sub.canWrite()) {
                                return sub;
                            } else {
                                sub = Environment.getDownloadCacheDirectory();
                                if (sub.canWrite()) {
                                    return sub;
                                } else {
                                    sub = new File(exDir, "Download");
                                    if (sub.canWrite()) {
                                        return sub;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs on the looper thread of downHandler, the only place where views change during a
     * download.
     */
    private class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_FAILED: {
                    // After a first failure nDown is 1, so the buttons return and the user can
                    // retry. At 2 the dialog closes and manualDown is posted, so it runs after
                    // this message has been handled.
                    if (nDown >= 2) {
                        cancel();
                        Handler handler = new Handler();
                        handler.post(manualDown);
                    } else {
                        // Stays non-cancelable, so only the buttons can close the dialog.
                        setCancelable(false);
                        progressBar.setVisibility(View.GONE);
                        btnArea.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), "更新失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case MSG_DOWNLOAD_PROGRESS: {
                    progressBar.setProgress(msg.arg1);
                }
                break;
                case MSG_DOWNLOAD_HIJACK: {
                    // Shares both the counter and the threshold with network failures; only the
                    // toast differs.
                    if (nDown >= 2) {
                        cancel();
                        Handler handler = new Handler();
                        handler.post(manualDown);
                    } else {
                        setCancelable(false);
                        progressBar.setVisibility(View.GONE);
                        btnArea.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), "安装包下载错误，请重试", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }

}
