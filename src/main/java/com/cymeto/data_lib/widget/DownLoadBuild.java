/*
 * Update dialog that turns into a download progress view. createDialog must run first, and it
 * keeps the Activity that startDownLoad later uses for the download directory and the failure
 * toast. startDownLoad streams the file on a new thread. Progress, success and failure are posted
 * back through BaseApplication's Handler, so the views are touched on that handler's thread.
 */
package com.cymeto.data_lib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymeto.data_lib.R;
import com.cymeto.data_lib.event.InstallApkEvent;
import com.turam.base.BaseApplication;
import com.turam.base.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The update dialog. Confirm does not close it: startDownLoad shows the download's progress in it,
 * then closes it and posts InstallApkEvent with the saved file.
 */
public class DownLoadBuild {
    private Activity activity;
    private Dialog dialog;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView confirmTv;
    private View buttonsLl;
    private ProgressBar progressBar;

    public DownLoadBuild createDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download);
        // Back presses cannot close it, so during a download it stays open until the worker posts
        // success or failure.
        dialog.setCancelable(false);
        contentTv = dialog.findViewById(R.id.download_content_tv);
        cancelTv = dialog.findViewById(R.id.download_cancel_tv);
        confirmTv = dialog.findViewById(R.id.download_confirm_tv);
        buttonsLl = dialog.findViewById(R.id.download_buttons_ll);
        progressBar = dialog.findViewById(R.id.download_progress);
        cancelTv.setOnClickListener(v -> dialog.dismiss());
        return this;
    }

    public DownLoadBuild showDialog() {
        dialog.show();
        return this;
    }

    public DownLoadBuild setCancelText(String text) {
        cancelTv.setText(text);
        return this;
    }

    public DownLoadBuild setConfirmText(String text) {
        confirmTv.setText(text);
        return this;
    }

    public DownLoadBuild setContent(String content) {
        contentTv.setText(content);
        return this;
    }

    public DownLoadBuild setConfirmlOnClick(View.OnClickListener listener) {
        confirmTv.setOnClickListener(listener);
        return this;
    }

    public DownLoadBuild isShowCancel(boolean show) {
        cancelTv.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Downloads url into the app's external downloads dir as apkName on a worker thread.
     */
    public void startDownLoad(String url, String apkName) {
        // Hiding the button row removes cancel and confirm, so the user cannot start a second
        // download or close the dialog mid-transfer.
        buttonsLl.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        Handler handler = BaseApplication.getHandler();
        // If getExternalFilesDir returns null because shared storage is unavailable, new File
        // treats apkName as a relative path.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                int code = conn.getResponseCode();
                // Any status outside 200–299 becomes an IOException and takes the failure path;
                // for example, 404 gives 404/100 = 4.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                // This is -1 when the server sends no length; then percent stays 0, no progress is
                // posted, and the download still completes.
                long total = conn.getContentLengthLong();
                // Both streams close before the success post, so the file is complete when it is
                // announced; an existing file of that name is overwritten.
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    int shown = 0;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // Multiplying first keeps precision: 1,500,000 of 3,000,000 bytes gives
                        // 150,000,000 / 3,000,000 = 50.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posting only when the whole percent changes caps a normal download at
                        // 100 posts, instead of one post per 8 KB read.
                        if (percent != shown) {
                            shown = percent;
                            handler.post(() -> progressBar.setProgress(percent));
                        }
                    }
                }
                handler.post(() -> {
                    dialog.dismiss();
                    EventBus.getDefault().post(new InstallApkEvent(file.getAbsolutePath()));
                });
            } catch (Exception e) {
                e.printStackTrace();
                String msg = "下载失败: " + e.getMessage();
                handler.post(() -> {
                    ToastUtils.showShort(activity.getApplicationContext(), msg);
                    dialog.dismiss();
                });
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }
}
