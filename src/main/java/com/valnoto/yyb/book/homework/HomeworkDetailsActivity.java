/*
 * Shows a published homework's details: name, class, question count, how many students finished,
 * and publish and end times. The toolbar's more button toggles a popup with a delete option and a
 * re-publish option, and the re-publish option is hidden for history items. Delete asks for
 * confirmation, calls the server, then sets result 2 and finishes. Two rows open the status screen
 * and the completion screen for the same homework.
 */
package com.valnoto.yyb.book.homework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.book.homework.widget.BaseCommonFragmentDialog;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 布置作业详情
 */

public class HomeworkDetailsActivity extends BaseActivity {
    private HomeworkListItem homeworkItem;
    private ImageButton moreButton;
    private PopupWindow popupWindow;
    private BookInfoItem bookInfo;
    /**
     * When true, hides the re-publish option in the popup.
     */
    private boolean isHistory;

    /**
     * The homework goes in as a Parcelable, the book as a Serializable, and isHistory as a plain
     * boolean extra; initData reads all three back.
     */
    public static Intent newIntent(Context context, HomeworkListItem item, BookInfoItem bookInfo,boolean isHistory){
        Intent intent = new Intent(context, HomeworkDetailsActivity.class);
        Bundle budle = new Bundle();
        budle.putParcelable("homeworkListItem",item);
        budle.putSerializable("bookItem",bookInfo);
        intent.putExtras(budle);
        intent.putExtra("isHistory",isHistory);
        return intent;
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_homework_details;
    }

    @Override
    protected void initViews() {
        moreButton = getImageButton(R.id.ib_more);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(this);
    }

    /**
     * Builds the popup once. It must run after isHistory is read, because the re-publish row's
     * visibility is fixed here. A focusable, outside-touchable popup with a background drawable is
     * dismissed by touches outside it.
     */
    private void onApplySuccess(){
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_homework,null);
        LinearLayout llPublishHomework = (LinearLayout) contentView.findViewById(R.id.ll_publish_homework);
        View llDelete = contentView.findViewById(R.id.ll_delete);
        llPublishHomework.setVisibility(isHistory? View.GONE:View.VISIBLE);
        llPublishHomework.setOnClickListener(this);
        llDelete.setOnClickListener(this);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.update();
    }

    @Override
    protected void initData() {
        homeworkItem = getIntent().getParcelableExtra("homeworkListItem");
        isHistory = getIntent().getBooleanExtra("isHistory",false);
        onApplySuccess();
        if(homeworkItem != null){
            setTitle2(homeworkItem.getClazzName());
        }
        bookInfo = (BookInfoItem) getIntent().getSerializableExtra("bookItem");
        getTextView(R.id.tv_title).setText(homeworkItem.getName());
        getTextView(R.id.tv_clazz_name).setText(homeworkItem.getClazzName());
        getTextView(R.id.tv_subject_number).setText(homeworkItem.getSubjectCount()+"题");
        // Shows finished over total students, for example "12/30".
        getTextView(R.id.tv_people_num).setText(homeworkItem.getFinishedCount()+"/"+homeworkItem.getStudentCount());
        getRelativeLayout(R.id.rl_complete_status).setOnClickListener(this);
        getRelativeLayout(R.id.rl_homework_status).setOnClickListener(this);
        //setting publishTime
        Calendar startCalendar = Calendar.getInstance();
        // The publish time is epoch milliseconds shown in the device time zone. Calendar months
        // start at 0, hence the +1, and the "00" format pads hours and minutes, so 9:05 shows as
        // "09:05".
        long startlong = homeworkItem.getPublishTime();
        startCalendar.setTime(new Date(startlong));
        DecimalFormat twoDigitFormat = new DecimalFormat("00");
        TextView tv_publish_time = getTextView(R.id.tv_publish_time);
        tv_publish_time.setText(String.format("发布时间：%d年%d月%d日 %s:%s",startCalendar.get(Calendar.YEAR),startCalendar.get(Calendar.MONTH)+1,startCalendar.get(Calendar.DAY_OF_MONTH),twoDigitFormat.format(startCalendar.get(Calendar.HOUR_OF_DAY)),twoDigitFormat.format(startCalendar.get(Calendar.MINUTE))));
        //setting endTime
        TextView tv_end_time = getTextView(R.id.tv_end_time);
        long endlong = homeworkItem.getEndTime();
        // An end time of 0 means no deadline, shown as permanently valid in place of a date.
        if(endlong != 0){
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(new Date(endlong));
            tv_end_time.setText(String.format("截止时间：%d年%d月%d日 %s:%s",endCalendar.get(Calendar.YEAR),endCalendar.get(Calendar.MONTH)+1,endCalendar.get(Calendar.DAY_OF_MONTH),twoDigitFormat.format(endCalendar.get(Calendar.HOUR_OF_DAY)),twoDigitFormat.format(endCalendar.get(Calendar.MINUTE))));
        }else {
            tv_end_time.setText("截止时间：永久有效");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_homework_status:
                Intent intent = HomeworkStatusActivity.newIntent(this,homeworkItem);
                startActivity(intent);
                break;
            case R.id.rl_complete_status:
                Intent completeStatusIntent = HomeworkCompleteStatusActivity.newIntent(this,homeworkItem);
                startActivity(completeStatusIntent);
                break;
            case R.id.ll_delete:
                popupWindow.dismiss();
                BaseCommonFragmentDialog.show(this, "删除作业", "确认删除当前作业吗？", new BaseCommonFragmentDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        onNoticeRemoved();
                    }
                });
                break;
            case R.id.ll_publish_homework:
                // Re-publishing opens HomeworkActivity with isAgainPublishHomework set. That flag
                // is only read in onNewIntent, which runs only when an existing instance receives
                // the intent.
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                startActivity(HomeworkActivity.newIntent(HomeworkDetailsActivity.this,bookInfo,true));
                break;
            case R.id.ib_more:
                // The same button opens and closes the popup.
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else {
                    showPopupWindow();
                }
                break;
        }
    }
    public void showPopupWindow(){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point  = new Point();
        wm.getDefaultDisplay().getSize(point);
        // The x offset is the display width minus the popup's width value, which pushes the popup
        // toward the right edge. The y offset is 10dp in pixels, passed as a negative value so the
        // popup sits 10dp higher, overlapping the toolbar.
        int xoff = point.x - popupWindow.getWidth();
        int yoff = com.valnoto.yyb.CommonUtils.dipToPx(this,10);
        popupWindow.showAsDropDown(toolbar,xoff,-yoff);
    }

    /**
     * Deletes with the cached user id, the homework id and the class id. On success, result code 2
     * tells the caller the homework is gone and the screen closes. On failure, only a toast is
     * shown and the screen stays open.
     */
    private void onNoticeRemoved() {
        RetrofitManager.getInstance().getApiService().deleteHomework(UserCache.getUid(),homeworkItem.getId(),homeworkItem.getClazzId()).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) throws JSONException {
                showToast("删除成功");
                setResult(2);
                finish();
            }

            @Override
            public void showError(String s) {
                showToast(s);
            }

            @Override
            public void onBusinessError(BaseCallModel baseCallModel) {
                showToast(baseCallModel.msg);
            }
        });
    }
}
