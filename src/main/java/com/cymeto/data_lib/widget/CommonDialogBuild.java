/*
 * Fluent wrapper around a title-less Dialog. createDialog must run first, because it builds the
 * dialog and finds the four views that every other method dereferences; calling the others earlier
 * throws a NullPointerException.
 */
package com.cymeto.data_lib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cymeto.data_lib.R;

/**
 * A confirm dialog: title, content, "取消" (closes) and "确定" (closes, then runs the listener).
 */
public class CommonDialogBuild {
    private Dialog dialog;
    private TextView titleTv;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView confirmTv;

    public CommonDialogBuild createDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_common);
        // Back presses and outside touches do not close it, so a button or code must dismiss it.
        dialog.setCancelable(false);
        titleTv = dialog.findViewById(R.id.dialog_title_tv);
        contentTv = dialog.findViewById(R.id.dialog_content_tv);
        cancelTv = dialog.findViewById(R.id.dialog_cancel_tv);
        confirmTv = dialog.findViewById(R.id.dialog_confirm_tv);
        cancelTv.setOnClickListener(v -> dialog.dismiss());
        // The default confirm only closes the dialog; setConfirmlOnClick replaces this listener
        // rather than adding to it.
        confirmTv.setOnClickListener(v -> dialog.dismiss());
        return this;
    }

    public CommonDialogBuild showDialog() {
        dialog.show();
        return this;
    }

    public CommonDialogBuild setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    public CommonDialogBuild setContent(String content) {
        contentTv.setText(content);
        return this;
    }

    public CommonDialogBuild setConfirmlOnClick(View.OnClickListener listener) {
        confirmTv.setOnClickListener(v -> {
            // Dismiss is requested before the callback runs. A null listener is accepted here and
            // throws only when confirm is tapped.
            dialog.dismiss();
            listener.onClick(v);
        });
        return this;
    }

    public CommonDialogBuild isShowCanle(boolean show) {
        cancelTv.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }
}
