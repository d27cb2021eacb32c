/*
 * Shows a class notice and, for user type 2, lets it be edited and published. newIntent passes the
 * class id and the current text as extras, and initData puts the text into the field. For other
 * user types the field is read-only and the publish button is hidden. Publishing sends the trimmed
 * text through the API's publishClazzNotice and closes the screen on success.
 */
package com.valnoto.yyb.me.clazz;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级公告
 */

public class ClazzNoticeActivity extends BaseActivity {

    private EditText contentEdit;
    private String clazzId;
    private Button completeButton;

    public static Intent newIntent(Context context, String clazzId, String notice) {
        Intent intent = new Intent(context, ClazzNoticeActivity.class);
        intent.putExtra("clazzId", clazzId);
        intent.putExtra("content", notice);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_clazz_notice;
    }

    @Override
    protected void initViews() {
        getTextView(R.id.tv_toolbar_title).setText("班级公告");
        completeButton = getButton(R.id.bt_complete);
        completeButton.setOnClickListener(this);

        contentEdit = getEditText(R.id.et_clazz_notice);
        // Clearing both focus flags stops non-type-2 users from editing the field.
        if (UserCache.getUser().getType() != 2) {
            completeButton.setVisibility(View.GONE);
            contentEdit.setFocusable(false);
            contentEdit.setFocusableInTouchMode(false);
        }
    }

    @Override
    protected void initData() {
        clazzId = getIntent().getStringExtra("clazzId");
        String content = getIntent().getStringExtra("content");
        contentEdit.setText(content);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_complete:
                // Trimmed, so whitespace-only text counts as empty and is rejected before any
                // request.
                final String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showError("内容不能为空！");
                } else {
                    RetrofitManager.getInstance()
                            .getApiService()
                            .publishClazzNotice(UserCache.getUid(), content, clazzId)
                            .enqueue(new HttpCallback<JSONObject>() {
                                @Override
                                public void onSuccess(BaseCallModel model) throws JSONException {
                                    // If model.success is false, nothing is shown and the screen
                                    // stays open.
                                    if (model.success) {
                                        ClazzNoticeActivity.this.showError("发布成功");
                                        ClazzNoticeActivity.this.finish();
                                    }
                                }

                                @Override
                                public void showError(String message) {
                                    // Transport-level errors from the callback are shown on this
                                    // activity.
                                    ClazzNoticeActivity.this.showError(message);
                                }

                                @Override
                                public void onBusinessError(BaseCallModel model) {
                                    // Business errors show the server's message.
                                    ClazzNoticeActivity.this.showError(model.msg);
                                }
                            });
                }
                break;
        }
    }
}
