/*
 * Shows a homework report: the homework name and completion time, a list of per-item report rows,
 * and an optional panel for the first submitter with name, photo and time. Callers build the
 * launch intent with one of two factory methods. initData reads those extras, falls back to the
 * cached user id, may broadcast a list refresh, then asks HomeworkReportModel to load the report
 * and fills the views from its callback. The callback uses recyclerView and photoImage, which
 * initViews sets.
 */
package com.valnoto.yyb.book.homework.student;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.homework.student.adapter.HomeworkReportAdapter;
import com.valnoto.yyb.book.homework.student.model.FirstCompleteHomeworkItem;
import com.valnoto.yyb.book.homework.student.model.HomeworkReportItem;
import com.valnoto.yyb.book.homework.student.model.HomeworkReportModel;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.widget.CircleImageView;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import java.util.ArrayList;

public class HomeworkReportActivity extends BaseActivity {
    private HomeworkReportModel reportModel;
    private MyRecyclerView recyclerView;
    private CircleImageView photoImage;

    /**
     * Opens the report of a given user. The course code is stored under the homeworkId key, and
     * initData reads it back under that key.
     */
    public static Intent buildIntent(Context context, String courseCode, String userId) {
        Intent intent = new Intent(context, HomeworkReportActivity.class);
        intent.putExtra("homeworkId", courseCode);
        intent.putExtra("userId", userId);
        return intent;
    }

    /**
     * No userId extra is set here, so initData falls back to the cached uid. Passing true for
     * isDoHomework makes initData send the refresh broadcast.
     */
    public static Intent buildDoHomeworkIntent(Context context, String courseCode, boolean isDoHomework) {
        Intent intent = new Intent(context, HomeworkReportActivity.class);
        intent.putExtra("homeworkId", courseCode);
        intent.putExtra("isDoHomework", isDoHomework);
        return intent;
    }

    /**
     * Sends an implicit broadcast with the REFRESH_LIST action. setAction sets the same action the
     * constructor already gave.
     */
    private void onApplySuccess() {
        Intent intent = new Intent("REFRESH_LIST");
        intent.setAction("REFRESH_LIST");
        sendBroadcast(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_homework_report;
    }

    @Override
    protected void initViews() {
        setTitle2("作业报告");
        recyclerView = getRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        photoImage = (CircleImageView) findViewById(R.id.circle_image);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String homeworkId = intent.getStringExtra("homeworkId");
        String userId = intent.getStringExtra("userId");
        boolean isDoHomework = intent.getBooleanExtra("isDoHomework", false);
        // Neither factory method puts isFromWebOrVideo, so it stays false unless the launching
        // code adds it.
        boolean isFromWebOrVideo = intent.getBooleanExtra("isFromWebOrVideo", false);

        // For example, an intent from buildDoHomeworkIntent carries no userId, so the report loads
        // for the uid held in UserCache.
        if (userId == null)
            userId = UserCache.getUid();
        if (isDoHomework && !isFromWebOrVideo)//做完作业回来时,通知作业列表页刷新
            onApplySuccess();
        reportModel = new HomeworkReportModel();
        // Each of the three callback paths hides the loading indicator shown here.
        CommonUtils.showLoading(this);
        reportModel.loadHomeworkReport(userId, homeworkId, new HomeworkReportModel.ReportCallback() {
            @Override
            public void onReportLoaded(String name, String endTime, ArrayList<HomeworkReportItem> items, FirstCompleteHomeworkItem firstItem) {
                hideLoading();
                getTextView(R.id.tv_homework_name).setText("作业名称:" + name);
                getTextView(R.id.tv_complete_time).setText("完成时间:" + endTime);
                // A null item list leaves the recycler view without an adapter.
                if (items != null) {
                    HomeworkReportAdapter adapter = new HomeworkReportAdapter(HomeworkReportActivity.this, items);
                    recyclerView.setAdapter(adapter);
                }
                // The first-submitter panel is made visible only when the model supplies that
                // item.
                if (firstItem != null) {
                    getLinearLayout(R.id.ll_first_submit).setVisibility(View.VISIBLE);
                    getTextView(R.id.tv_name).setText(firstItem.getName());
                    // The default icon is set first, so it stays when the photo path is null or
                    // empty.
                    photoImage.setImageResource(R.drawable.icon_jfb_icon);
                    if (photoImage != null && firstItem.getPhoto() != null && firstItem.getPhoto().length() != 0) {
                        // A photo value containing http is loaded as a full URL. Any other value
                        // is treated as a server-relative path and prefixed with the fixed server
                        // base.
                        if (firstItem.getPhoto().contains("http")) {
                            ImageLoader2.loadImage(photoImage, firstItem.getPhoto());
                        } else {
                            ImageLoader2.loadImage(photoImage, "http://www.app-server.example:8088" + firstItem.getPhoto());
                        }
                    }
                    getTextView(R.id.tv_first_complete_time).setText(firstItem.getUpdateDate());
                }

            }

            @Override
            public void onInfo(String info) {
                hideLoading();
            }

            @Override
            public void onError(String error) {
                // The error is shown before the loading indicator is hidden.
                showError(error);
                hideLoading();
            }
        });
    }


}
