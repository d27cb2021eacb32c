/*
 * Shows the status of one assigned homework as a list with one row per detail item. initData
 * stores the HomeworkListItem passed in the intent, shows a loader, titles the screen with its
 * class name and then calls onApplySuccess. onApplySuccess requests that homework's details for
 * the current user. Its callback hides the loader on every outcome, and on success parses the
 * response into homeworkDetails and attaches a HomeworkDetailAdapter. The adapter's convert picks
 * each row's text from the item's module ID.
 */
package com.valnoto.yyb.book.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.homework.model.item.HomeworkDetailItem;
import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 作业状态Activity
 */

public class HomeworkStatusActivity extends BaseActivity {
    /**
     * Gets its layout manager in initViews but an adapter only after a successful response, so the
     * list stays empty until then or after any error.
     */
    private MyRecyclerView recyclerView;
    /**
     * 布置的作业详情信息
     */
    private HomeworkListItem homeworkItem;
    /**
     * Filled only by a successful response; the adapter built in the same callback binds rows from
     * this list.
     */
    private ArrayList<HomeworkDetailItem> homeworkDetails;

    /**
     * The item is stored under "homeworkListItem", the key initData reads back, so the two must
     * change together.
     */
    public static Intent newIntent(final Context context, final HomeworkListItem item) {
        Intent intent = new Intent(context, HomeworkStatusActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("homeworkListItem", item);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Requests the detail items for the current user and the homework ID, so homeworkItem must
     * already be set, which initData does before calling here. The call is asynchronous and its
     * outcome arrives in one of the three callbacks below.
     */
    private void onApplySuccess() {
        String uid = UserCache.getUid();
        RetrofitManager.getInstance().getApiService()
                .getHomeworkDetail(uid, homeworkItem.getId())
                .enqueue(new HttpCallback<JSONObject>() {

                    @Override
                    public void onSuccess(BaseCallModel model) throws JSONException {
                        // The loader is hidden before the null check so it goes away whether or
                        // not the response carried data.
                        HomeworkStatusActivity.this.hideLoading();
                        if (model.obj != null) {
                            // The payload is turned back into text and parsed as an array of
                            // HomeworkDetailItem, and a fresh adapter is built for each response
                            // rather than refreshing an existing one.
                            homeworkDetails = (ArrayList<HomeworkDetailItem>) JSON.parseArray(model.obj
                                    .toString(), HomeworkDetailItem.class);
                            HomeworkDetailAdapter adapter = new HomeworkDetailAdapter(HomeworkStatusActivity
                                    .this, homeworkDetails);
                            recyclerView.setAdapter(adapter);
                        } else {
                            // A success response with no payload is shown as an error, just like a
                            // failed request.
                            HomeworkStatusActivity.this.showError("作业获取失败");
                        }
                    }

                    @Override
                    public void showError(String errorEvent) {
                        HomeworkStatusActivity.this.hideLoading();
                        // Transport failures show the reason handed in; business errors below show
                        // the server's message from model.msg instead.
                        HomeworkStatusActivity.this.showError(errorEvent);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel model) {
                        HomeworkStatusActivity.this.hideLoading();
                        HomeworkStatusActivity.this.showError(model.msg);
                    }
                });
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_homework_status;
    }

    @Override
    protected void initViews() {
        recyclerView = getRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        // The loader is shown before the request starts and is hidden only in the request
        // callbacks.
        showLoading();
        // The intent must carry this extra, as newIntent puts it, because both following lines
        // dereference it.
        homeworkItem = getIntent().getParcelableExtra("homeworkListItem");
        setTitle2(homeworkItem.getClazzName());
        onApplySuccess();
    }


    /**
     * Binds every detail item into the same row layout and varies only which text lines are filled
     * and shown.
     */
    private class HomeworkDetailAdapter extends BaseRecyclerAdapter<HomeworkDetailItem> {

        public HomeworkDetailAdapter(Context context, List<HomeworkDetailItem> dataList) {
            super(context, dataList);
        }

        @Override
        public void convert(BaseViewHolder holder, int position, HomeworkDetailItem item) {
            // All four views are looked up for every row, and each module case decides which of
            // the two detail lines is visible.
            TextView tvClickReadTitle = holder.getTextView(R.id.tv_click_read_title);
            TextView selectedUnit = holder.getTextView(R.id.tv_title);
            TextView tvSelected = holder.getTextView(R.id.tv_selected);
            TextView tvSelected2 = holder.getTextView(R.id.tv_selected2);
            // The module name is set before the switch, so even rows whose module ID matches no
            // case show it.
            selectedUnit.setText(item.getModuleName());
            // getModuleId must not be null, because a switch on a String throws on null; IDs that
            // match no case fall to default and leave the detail views unchanged.
            switch (item.getModuleId()) {
                /*口语评测*/
                case "20":
                    tvClickReadTitle.setText(item.getBookName() + " " + item.getUnitName() + " " + item
                            .getUnitSubName());
                    int challengeTimes = item.getChallengeTimes();
                    int voicetestTimes = item.getVoicetestTimes();
                    // Each count controls its own line. For example, challengeTimes 0 and
                    // voicetestTimes 3 hide tvSelected2 and fill tvSelected with the format
                    // applied to the second label and 3.
                    if (challengeTimes > 0) {
                        String string = context.getResources().getString(R.string.homework_speech);
                        Spanned spanned;
                        // Html.fromHtml with a flags argument exists from API 24 (N), so older
                        // devices take the single-argument form; the same split recurs in every
                        // case below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // One format resource serves both lines: the arguments are an empty
                            // first value, the label twice and the count.
                            spanned = Html.fromHtml((String.format(string, "", "挑战", "挑战", challengeTimes)), Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            spanned = Html.fromHtml((String.format(string, "", "挑战", "挑战", challengeTimes)));
                        }
                        tvSelected2.setVisibility(View.VISIBLE);
                        tvSelected2.setText(spanned);
                    } else {
                        tvSelected2.setVisibility(View.GONE);
                    }

                    if (voicetestTimes > 0) {
                        String string = context.getResources().getString(R.string.homework_speech);
                        Spanned spanned;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            spanned = Html.fromHtml(String.format(string, "", "评测", "评测", voicetestTimes), Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            spanned = Html.fromHtml(String.format(string, "", "评测", "评测", voicetestTimes));
                        }

                        tvSelected.setVisibility(View.VISIBLE);
                        tvSelected.setText(spanned);
                    } else {
                        tvSelected.setVisibility(View.GONE);
                    }
                    break;
                /*此刻听写*/
                case "23":
                    tvClickReadTitle.setText(item.getBookName() + " " + item.getUnitName());
                    tvSelected2.setVisibility(View.GONE);
                    tvSelected.setVisibility(View.VISIBLE);
                    int listenTimes = item.getListenTimes();
                    // The format takes the item's quantity and its listen times, in that order.
                    String string = HomeworkStatusActivity.this.getResources().getString(R.string
                        .homework_word_dictation2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tvSelected.setText(Html.fromHtml(String.format(string, item.getQuantity(), listenTimes), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        tvSelected.setText(Html.fromHtml(String.format(string, item.getQuantity(), listenTimes)));
                    }
                    break;
                /*此刻听说*/
                case "25":
                case "13":
                    tvSelected2.setVisibility(View.GONE);
                    tvSelected.setVisibility(View.VISIBLE);
                    tvClickReadTitle.setText(item.getBookName() + " " + item.getUnitName());
                    // The first resource's name is preferred; when the list is null or empty the
                    // chapter page text is shown instead.
                    if (item.getResourceList() != null && item.getResourceList().size() > 0) {
                        tvSelected.setText(item.getResourceList().get(0).getName());
                    } else {
                        tvSelected.setText(item.getChapterPage());
                    }
                    break;
                /*小游戏*/
                case "32":
                    tvSelected2.setVisibility(View.GONE);
                    tvSelected.setVisibility(View.VISIBLE);
                    tvClickReadTitle.setText(item.getBookName() + " " + item.getUnitName());
                    // str is declared in this case but lives in the scope of the whole switch,
                    // which is why the 26 case below assigns it without declaring it.
                    String str = getResources().getString(R.string.homework_game);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tvSelected.setText(Html.fromHtml((String.format(str, "", item.getSubjectCount()))
                                , Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        tvSelected.setText(Html.fromHtml((String.format(str, "", item.getSubjectCount()))));
                    }
                    break;
                /*点读*/
                case "8":
                    tvSelected2.setVisibility(View.GONE);
                    tvSelected.setVisibility(View.VISIBLE);
                    tvClickReadTitle.setText(item.getBookName() + " " + item.getUnitName());
                    String chapterPage = item.getChapterPage();
                    int quantity = 0;
                    if (chapterPage != null) {
                        // Counts comma-separated entries, so a chapter page of "3,4,5" gives a
                        // quantity of 3, and a null chapter page keeps 0.
                        quantity = chapterPage.split(",").length;
                    }
                    // The listen times become the second format argument, after the page count.
                    int readTime = item.getListenTimes();
                    String clickReadHtmlStr = HomeworkStatusActivity.this.getResources().getString(R.string
                            .homework_clickread2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tvSelected.setText(Html.fromHtml((String.format(clickReadHtmlStr, quantity, readTime)), Html
                                .FROM_HTML_MODE_LEGACY));
                    } else {
                        tvSelected.setText(Html.fromHtml((String.format(clickReadHtmlStr, quantity, readTime))));
                    }
                    break;
                /*听力训练*/
                case "26":
                    tvSelected2.setVisibility(View.GONE);
                    tvSelected.setVisibility(View.VISIBLE);
                    tvClickReadTitle.setText(item.getBookName() + " " + item.getUnitName());
                    // Reuses str from the 32 case with a different resource.
                    str = getResources().getString(R.string.homework_word_listen);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // getQuestionList must be non-null for this module, since its size is the
                        // third format argument after the subject count.
                        tvSelected.setText(Html.fromHtml((String.format(str, "", item.getSubjectCount(), item
                                        .getQuestionList().size()))
                                , Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        tvSelected.setText(Html.fromHtml((String.format(str, "", item.getSubjectCount(), item
                                .getQuestionList().size()))));
                    }
                    break;
                default:
                    break;
            }
            Button btnUnComplete = holder.getButton(R.id.btn_un_complete);
            // The button is hidden on every row, whatever the module ID, including the default
            // case.
            btnUnComplete.setVisibility(View.GONE);
        }

        @Override
        public int getItemLayout(int viewType) {
            // Every view type uses this one layout, so all module cases must fit the views it
            // contains.
            return R.layout.item_homework_student_clickread;
        }

    }
}
