/*
 * Dialog fragment that shows a speech tip with a checkable box, plus a static check callers use
 * before showing it. The state is a stored string under the key speech_tip_dialog: shouldShowTip
 * is true while it reads empty, and confirming with the box checked stores a non-empty value so
 * the tip stops appearing. resizeDialog sets the width to 90% of the screen, capped at 500 dp.
 */
package com.valnoto.yyb.book.speechevaluation;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseDialogFragment;
import com.valnoto.yyb.framework.utils.CommonUtils;

public class SpeechTipDialog extends BaseDialogFragment {

    public static boolean shouldShowTip(Context ctx) {
        // A missing key reads as the empty default, so the tip shows until something is stored.
        return CommonUtils.getString2(ctx, "speech_tip_dialog", "").length() == 0;
    }

    // Remembers that the tip should not be shown again
    private void lazyLoad() {
        CommonUtils.saveString(getActivity(), "speech_tip_dialog", "true");
    }

    @Override
    protected void loadData() {

    }

    private Button confirmButton;
    private CheckedTextView hintCheckBox;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_speech;
    }

    @Override
    protected void initView(View view) {

        this.confirmButton = findButton(R.id.speech_dialog_btn);
        this.hintCheckBox = (CheckedTextView) findView(R.id.speech_dialog_checkbox);

        this.hintCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A standalone CheckedTextView does not toggle itself on click, so the listener
                // flips it.
                hintCheckBox.setChecked(!hintCheckBox.isChecked());
            }
        });

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming unchecked stores nothing, so the tip shows again next time.
                if (hintCheckBox.isChecked()) {
                    lazyLoad();
                }
                dismissSelf();
            }
        });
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
    public void resizeDialog() {
        Dialog dialog = getDialog();
        // Before the dialog exists there is nothing to size.
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Example: a 1080 px wide screen gives 972 px; on a 2560 px screen where 500 dp is
            // 1000 px, 2304 is capped to 1000. The height wraps the content.
            int width = (int) (dm.widthPixels * 0.9);
            if (width > com.valnoto.yyb.CommonUtils.dipToPx(getActivity(), 500)) {
                width = com.valnoto.yyb.CommonUtils.dipToPx(getActivity(), 500);
            }
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
