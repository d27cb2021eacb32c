/*
 * Two-button confirmation dialog. initView fills the title, body and both button labels from the
 * arguments bundle. A click on either button asks the listener whether to close.
 */
package com.valnoto.yyb.message;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseDialogFragment;

public class ConfirmDialog extends BaseDialogFragment {
    private ConfirmDialogListener listener;
    private TextView titleView, contentView;
    private Button leftButton, rightButton;


    @Override
    protected int getLayoutId() {
        return R.layout.confirm_dialog;
    }

    @Override
    protected void initView(View view) {
        // This runs in initView, so getDialog must already return the dialog; its window
        // background becomes the colorTranslucent resource.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.colorTranslucent);
        titleView = findTextView(R.id.confirm_title);
        contentView = findTextView(R.id.confirm_context);
        leftButton = findButton(R.id.confirm_left_btn);
        rightButton = findButton(R.id.confirm_right_btn);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);


        // The bundle keys are title, context, leftbtn and rightbtn, all lower case, so a caller
        // building the bundle must use exactly these names.
        titleView.setText(getArguments().getString("title"));
        contentView.setText(getArguments().getString("context"));
        leftButton.setText(getArguments().getString("leftbtn"));
        rightButton.setText(getArguments().getString("rightbtn"));
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResumeVisible() {

    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void release() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_left_btn:
                // With no listener the dialog is dismissed. Returning true dismisses the dialog;
                // returning false keeps it open.
                if (listener == null || listener.onLeftClick())
                    dismissSelf();
                break;

            case R.id.confirm_right_btn:
                if (listener == null || listener.onRightClick())
                    dismissSelf();
                break;
        }
    }

    /**
     * onLeftClick answers for confirm_left_btn and onRightClick for confirm_right_btn, whose
     * labels come from leftbtn and rightbtn.
     */
    public interface ConfirmDialogListener {
        boolean onLeftClick();

        boolean onRightClick();
    }
}
