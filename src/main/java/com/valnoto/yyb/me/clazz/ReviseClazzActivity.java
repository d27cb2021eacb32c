/*
 * Lets a user view or edit one class's name or notice text, chosen by the type extra passed
 * through createIntent. initData fills both fields from the intent and shows only one layout;
 * users whose cached type is not 2 see the fields without focus and without the complete button.
 * Tapping complete validates the name, hides the cursors and sends both texts with the class id
 * and current uid through modifyClazzInfo. The callback reports the outcome and closes the screen
 * on success. Clicking or focusing either field shows the cursors again.
 */
package com.valnoto.yyb.me.clazz;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviseClazzActivity extends BaseActivity implements View.OnFocusChangeListener {

    private EditText clazzNameEdit;
    private EditText clazzInfoEdit;
    private int clazzType;
    private Button completeButton;
    private LinearLayout clazzNameLayout;
    private LinearLayout clazzNoticeLayout;


    /**
     * The extra keys written here are the ones initData and onClick read back; the class id stays
     * in the intent and is only read when complete is tapped.
     */
    public static Intent createIntent(Context context, String clazzName, String clazzInfo, String clazzId, int type) {

        Intent intent = new Intent(context, ReviseClazzActivity.class);
        intent.putExtra("clazzName", clazzName);
        intent.putExtra("clazzInfo", clazzInfo);
        intent.putExtra("clazzId", clazzId);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Shows the text cursor in both fields; called whenever either field is clicked or gains
     * focus.
     */
    private void onApplySuccess() {
        clazzNameEdit.setCursorVisible(true);
        clazzInfoEdit.setCursorVisible(true);
    }

    /**
     * Hides the cursor in both fields; onClick calls it just before sending the change.
     */
    private void onNoticeRemoved() {
        clazzNameEdit.setCursorVisible(false);
        clazzInfoEdit.setCursorVisible(false);
    }

    public void reviseClazz(String clazzId, String teacherId, final String clazzName, String notice) {

        // The success text also goes through showError, the activity's message display. finish
        // runs only on success, so after either failure path the user stays on the screen and can
        // send again.
        RetrofitManager.getInstance().getApiService().modifyClazzInfo(clazzId, teacherId, clazzName, notice).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel model) throws JSONException {

                ReviseClazzActivity.this.showError("修改成功");
                ReviseClazzActivity.this.finish();
            }

            @Override
            public void showError(String errorMsg) {
                ReviseClazzActivity.this.showError("修改失败");
            }

            @Override
            public void onBusinessError(BaseCallModel model) {
                ReviseClazzActivity.this.showError("修改失败");
            }

        });
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_revise_clazz;
    }

    @Override
    protected void initViews() {
        clazzNameEdit = getEditText(R.id.et_clazz_name);
        clazzInfoEdit = getEditText(R.id.et_clazz_info);
        completeButton = getButton(R.id.bt_complete);
        clazzNameLayout = getLinearLayout(R.id.ll_clazz_name);
        clazzNoticeLayout = getLinearLayout(R.id.ll_clazz_notice);
        // The activity handles this button click in onClick below, as it does for the two fields
        // registered in initData.
        completeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String clazzName = getIntent().getStringExtra("clazzName");
        String clazzInfo = getIntent().getStringExtra("clazzInfo");
        // A missing type extra gives -1, which falls into the else branch and shows the name
        // layout.
        clazzType = getIntent().getIntExtra("type", -1);
        clazzNameEdit.setText(clazzName);
        clazzInfoEdit.setText(clazzInfo);
        // Both fields share the same focus and click handlers, which onClick tells apart only by
        // view id.
        clazzNameEdit.setOnFocusChangeListener(this);
        clazzInfoEdit.setOnFocusChangeListener(this);
        clazzInfoEdit.setOnClickListener(this);
        clazzNameEdit.setOnClickListener(this);
        // Type 0 edits the notice, so its layout is shown and the name layout hidden; any other
        // value edits the name.
        if (clazzType == 0) {
            clazzNoticeLayout.setVisibility(View.VISIBLE);
            clazzNameLayout.setVisibility(View.GONE);
            setTitle2("班级简介");
        } else {
            clazzNameLayout.setVisibility(View.VISIBLE);
            clazzNoticeLayout.setVisibility(View.GONE);
            setTitle2("班级名称");
        }

        // Only teachers (type 2) may edit the class; others get a read-only view
        if (UserCache.getUser().getType() != 2) {
            completeButton.setVisibility(View.GONE);
            clazzNameEdit.setFocusable(false);
            clazzNameEdit.setFocusableInTouchMode(false);
            clazzInfoEdit.setFocusable(false);
            clazzInfoEdit.setFocusableInTouchMode(false);
            // Clearing the hint keeps an empty read-only notice field from showing the edit
            // prompt.
            clazzInfoEdit.setHint("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_complete:
                // Both fields are sent whichever layout is visible, so the name is validated even
                // on the notice screen. After trim, an input of " A " becomes "A", length 1, and
                // is rejected by the second check.
                String clazzName = clazzNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(clazzName)) {
                    showError("班级名称不能为空！");
                    return;
                }
                if (clazzName.length() < 2) {
                    showError("班级名称至少2个字！");
                    return;
                }
                String clazzInfo = clazzInfoEdit.getText().toString().trim();
                // The uid comes from UserCache at send time, not from the intent.
                String clazzId = getIntent().getStringExtra("clazzId");
                onNoticeRemoved();
                reviseClazz(clazzId, UserCache.getUid(), clazzName, clazzInfo);
                break;
            case R.id.et_clazz_name:

                onApplySuccess();
                break;

            case R.id.et_clazz_info:

                onApplySuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing; the cursors are hidden only just before a send.
        if (hasFocus) {
            onApplySuccess();
        }
    }
}
