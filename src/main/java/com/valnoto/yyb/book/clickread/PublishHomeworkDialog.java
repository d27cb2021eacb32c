/*
 * Wraps a separate AlertDialog built around one reused content view: show, dismiss and isShowing
 * act on that inner dialog, not on the AlertDialog this class extends. Each show builds a new
 * dialog from the builder, so the content view must first be detached from the old one, as a view
 * can have only one parent. The confirm button only forwards to the listener and leaves dismissing
 * to it, while cancel dismisses and detaches.
 */
package com.valnoto.yyb.book.clickread;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.ThrottledClickListener;

public class PublishHomeworkDialog extends AlertDialog {

    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private OnConfirmListener confirmListener;

    public interface OnConfirmListener {
        void onConfirm(View v);
    }


    private View contentView;
    private final TextView contentText;
    private final TextView titleText;

    public PublishHomeworkDialog(Context context) {
        super(context);
        builder = new AlertDialog.Builder(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_publish_homework, null);
        View include = contentView.findViewById(R.id.btn_sure);
        include.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick(View v) { //确定
                if (confirmListener != null) {
                    confirmListener.onConfirm(v);
                }
            }
        });
        include = contentView.findViewById(R.id.btn_cancel);
        include.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick(View v) { //取消
                dialog.dismiss();
                removeContentView(); //移除
            }
        });
        contentText = (TextView) contentView.findViewById(R.id.text);
        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        titleText.setText("提交作业"); //默认标题

        // Back and outside touches don't close the dialog, which leaves the two buttons to close
        // it.
        builder.setCancelable(false); //表示不可取消
        builder.setView(contentView);
        builder.create();
    }

    public TextView getContentText() {
        return contentText;
    }

    public TextView getTitleView() {
        return titleText;
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Requires the view to be attached; show checks the parent first, while the cancel button
     * calls this right after dismiss.
     */
    public void removeContentView() {
        ViewGroup parent = (ViewGroup) contentView.getParent();
        parent.removeView(contentView);  //从父容器中移除
    }

    @Override
    public void show() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Without detaching, builder.show would try to add a view that still has a parent and
        // fail.
        if (contentView.getParent() != null) {
            removeContentView();
        }
        dialog = builder.show();
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

}
