/*
 * Screen for adding a rated comment to a picture-dubbing item. initViews reads a position, the
 * list item and the user item from the launching Intent and finds the rating bar and text box. The
 * submit menu item runs onNoticeRemoved, which rejects empty text with a toast. Otherwise it posts
 * the current user's id, the target user's id, the item id, the whole-star score and the text
 * through the API service. On success it returns the launching Intent with extra type "0" as
 * result code 0 and finishes. On either error path it hides the loading indicator and shows the
 * message.
 */
package com.valnoto.yyb.book.peiyin;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;

import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinEvaluateModel;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinUserItem;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

public class KanTuPeiYinEvaluateAddActivity extends BaseActivity {

    private int position;
    private Menu menu;

    private RatingBar ratingBar;
    private EditText contentEdit;
    private KanTuPeiYinListItem listItem;
    private KanTuPeiYinUserItem userItem;
    private KanTuPeiYinEvaluateModel evaluateDialog;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_kan_tu_pei_yin_evaluate_add;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        // listItem (Parcelable) and userItem (Serializable) come in as extras and are needed when
        // the comment is submitted.
        Intent intent = super.getIntent();
        position = intent.getIntExtra("position", 0);
        listItem = (KanTuPeiYinListItem) intent.getParcelableExtra("listItem");
        userItem = (KanTuPeiYinUserItem) intent.getSerializableExtra("userItem");
        setTitle2("添加评论");
        // This only looks up the rating bar and text box; it must run before submit, which reads
        // both.
        onApplySuccess();
    }

    @Override
    protected void initData() {

    }

    private void onApplySuccess() {
        ratingBar = (RatingBar) findViewById(R.id.ktpy_evaluate_add_ratingbar);
        contentEdit = (EditText) findViewById(R.id.ktpy_evaluate_add_content);
    }

    private void onNoticeRemoved() {
        if(evaluateDialog == null)
            evaluateDialog = new KanTuPeiYinEvaluateModel(this);
        String content = contentEdit.getText().toString();
        // getRating returns a float and the cast drops the fraction, so 3.5 stars is sent as 3.
        // The score is passed as a string.
        int score = (int) ratingBar.getRating();
        // Only an empty string is rejected; text made only of spaces is still sent.
        if(content.length() == 0) {
            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(this, "请输入您的评论~");
        } else {
            // Each of the three callbacks dismisses the loading indicator, so no shown outcome
            // leaves it on screen.
            CommonUtils.showLoading(this);
            RetrofitManager.getInstance().getApiService()
                    .addComment(UserCache.getUid(), userItem.getUserId(),
                            listItem.getId(), score+"", content).enqueue(new HttpCallback<JSONObject>() {
                @Override
                public void onSuccess(BaseCallModel content) throws JSONException {
                    CommonUtils.dismissLoading();
                    // The launching Intent is reused as the result, so the caller gets its
                    // original extras plus type "0". Result code 0 equals RESULT_CANCELED.
                    setResult(0, getIntent().putExtra("type", "0"));
                    finish();
                }

                @Override
                public void showError(String err) {
                    CommonUtils.dismissLoading();
                    com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(KanTuPeiYinEvaluateAddActivity.this, err);
                }

                @Override
                public void onBusinessError(BaseCallModel error) {
                    CommonUtils.dismissLoading();
                    // Shows the server's business message from error.msg rather than a fixed text.
                    com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(KanTuPeiYinEvaluateAddActivity.this, error.msg);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pinglun_add, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_item_submit) {
            this.onNoticeRemoved();
        }
        // Every item, including submit, is still passed to the superclass, and its return value is
        // used.
        return super.onOptionsItemSelected(item);
    }
}
