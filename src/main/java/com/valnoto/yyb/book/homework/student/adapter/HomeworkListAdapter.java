/*
 * Binds rows of the student homework list: a deadline label, a date group header, a status badge,
 * question and submission counts, and the name. Deadline labels and the badge compare end times
 * against the server time passed to setServerTime. A header is shown only when a row's time title
 * differs from the previous row's, so items with equal titles in a row form one group. This
 * grouping depends on the list being ordered by that title.
 */
package com.valnoto.yyb.book.homework.student.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeworkListAdapter extends BaseRecyclerAdapter<HomeworkListItem> {
    /**
     * Stays 0 until setServerTime is called; with 0, every nonzero end time counts as still open.
     */
    private long serverTime = 0;

    public HomeworkListAdapter(Context context, List<HomeworkListItem> datas) {
        super(context, datas);
    }

    public void setServerTime(long serverTime){
        this.serverTime = serverTime;
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_student_homework;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, HomeworkListItem item) {
        List<HomeworkListItem> datas = this.data;

        TextView tv_publish_time = holder.getTextView(R.id.tv_publish_time);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();

        long endTime = item.getEndTime();

        TextView tv_time_finsh = holder.getTextView(R.id.tv_time_finsh);
        if (endTime != 0) {
            // End times are epoch milliseconds, read in the device's default time zone.
            calendar.setTime(new Date(endTime));
            DecimalFormat df = new DecimalFormat("00");
            String text = "%d月%d日 %s:%s%s";
            long leftTime = endTime - serverTime;
            // Calendar months start at 0, hence +1, and DecimalFormat "00" pads the hour and
            // minute. Example: an end time of 5 March 09:07 that is still ahead of server time
            // renders as "3月5日 09:07截止".
            tv_time_finsh.setText(String.format(text, calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), df.format(calendar.get(Calendar.HOUR_OF_DAY)), df.format(calendar.get(Calendar.MINUTE)), (leftTime > 0) ? "截止" : "已截止"));
        }else{
            // An end time of 0 means the homework has no deadline.
            tv_time_finsh.setText("永久有效");
        }

        // A header appears on the first row and wherever the time title changes from the row
        // above.
        if (position > 0) {
            if (this.data.get(position - 1).getTimeTitle().equals(item.getTimeTitle())) {
                tv_publish_time.setVisibility(View.GONE);
            } else {
                tv_publish_time.setVisibility(View.VISIBLE);
                tv_publish_time.setText(item.getTimeTitle());
            }
        } else {
            tv_publish_time.setVisibility(View.VISIBLE);
            tv_publish_time.setText(item.getTimeTitle());
        }

        TextView tv_unfinished = holder.getTextView(R.id.tv_unfinished);
        // Status "0" with a passed deadline shows a red "已截止", and status "0" with an open
        // deadline shows an orange "未完成". Any other status, including null, shows a green "已提交".
        if (item.getStatus() != null && item.getStatus().equals("0")) {
            if (endTime != 0 && endTime < serverTime) {
                tv_unfinished.setBackgroundResource(R.drawable.border_circle_red_shape2);
                tv_unfinished.setText("已截止");
            } else {
                tv_unfinished.setBackgroundResource(R.drawable.border_circle_orange_shape);
                tv_unfinished.setText("未完成");
            }
        } else {
            tv_unfinished.setBackgroundResource(R.drawable.border_circle_green_shape);
            tv_unfinished.setText("已提交");
        }

        TextView tv_subject_count = holder.getTextView(R.id.tv_subject_count);
        // Example: 10 questions, with 12 of 30 students submitted, renders as "10题    已提交12/30".
        tv_subject_count.setText(String.format("%d题    已提交%d/%d", item.getSubjectCount(), item.getFinishedCount(), item.getStudentCount()));

        TextView tv_homework_name = holder.getTextView(R.id.tv_homework_name);
        tv_homework_name.setText(item.getName());
    }
}
