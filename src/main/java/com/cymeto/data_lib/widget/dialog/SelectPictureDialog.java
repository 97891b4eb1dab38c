/*
 * Three-option dialog. Each option dismisses the dialog first, then calls the matching listener
 * method if one is set.
 */
package com.cymeto.data_lib.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.cymeto.data_lib.R;

/**
 * Asks how the page gets its picture: take one, choose one, or cancel.
 */
public class SelectPictureDialog extends Dialog {
    private SelectPictureDialogClicklistener clickListener;

    public SelectPictureDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_picture);
        // The lambdas read clickListener at tap time, not now, so setClickListener may be called
        // any time after construction and before a tap.
        bind(R.id.take_picture_tv, () -> clickListener.onTakePicture());
        bind(R.id.select_picture_tv, () -> clickListener.onSelectPicture());
        bind(R.id.picture_cancel_tv, () -> clickListener.onCancel());
    }

    private void bind(int id, Runnable callback) {
        findViewById(id).setOnClickListener(v -> {
            // Dismissal happens even with no listener, so a tap before setClickListener only
            // closes the dialog.
            dismiss();
            if (clickListener != null) {
                callback.run();
            }
        });
    }

    public void setClickListener(SelectPictureDialogClicklistener clickListener) {
        this.clickListener = clickListener;
    }

    public interface SelectPictureDialogClicklistener {
        void onTakePicture();

        void onSelectPicture();

        void onCancel();
    }
}
