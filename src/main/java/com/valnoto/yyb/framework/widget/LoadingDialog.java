package com.valnoto.yyb.framework.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.valnoto.yyb.R;

/**
 * The app's loading dialog: a spinner with a message.
 */
public class LoadingDialog extends Dialog {

    public interface CancelListener {
        void onCancel();
    }

    private LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }

    /**
     * Shows a new dialog with msg. When cancelable, back or a touch outside closes it and the
     * listener, if any, is told.
     */
    public static LoadingDialog showLoading(Activity activity, String msg, final CancelListener listener, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(activity);
        ((TextView) dialog.findViewById(R.id.loading_message)).setText(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if (listener != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    listener.onCancel();
                }
            });
        }
        dialog.show();
        return dialog;
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
