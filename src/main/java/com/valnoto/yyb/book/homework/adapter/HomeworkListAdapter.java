/*
 * Renders published homework rows, grouped under time headings. A heading shows on the first row
 * and wherever timeTitle differs from the previous row's. Whether a deadline has passed is judged
 * against currentTime, which is set through setCurrentTime and not read from the device clock.
 * Because currentTime starts at 0, any positive end time reads as still open until setCurrentTime
 * is called.
 */
package com.valnoto.yyb.book.homework.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeworkListAdapter extends BaseRecyclerAdapter<HomeworkListItem> {

    private long currentTime = 0L;

    public HomeworkListAdapter(Context context, List<HomeworkListItem> data) {
        super(context, data);
    }

    /**
     * The value is in milliseconds on the same time base as getEndTime(), since the two are
     * subtracted directly.
     */
    public void setCurrentTime(long time)
    {
        currentTime = time;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, HomeworkListItem item) {
        TextView timeTitle = holder.getTextView(R.id.tv_publish_time);
        Calendar calendar = Calendar.getInstance();
        long timeFinishs = item.getEndTime();
        TextView finsh = holder.getTextView(R.id.tv_time_finsh);
        // An end time of 0 means the homework has no deadline, so the row shows 永久有效.
        if (timeFinishs!=0){
            Date date = new Date(timeFinishs);
            calendar.setTime(date);
            DecimalFormat mFormat = new DecimalFormat("00");
            // Calendar.MONTH is zero-based, hence the +1, and DecimalFormat("00") pads the hour
            // and minute. For example, a deadline of March 5 at 9:07 after currentTime renders as
            // 3月5日 09:07截止, and the same deadline before currentTime ends in 已截止.
            String deadlineText = String.format("%d月%d日 %s:%s%s", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),mFormat.format(calendar.get(Calendar.HOUR_OF_DAY)), mFormat.format( calendar.get(Calendar.MINUTE)),timeFinishs-currentTime>0?"截止":"已截止");
            finsh.setText(deadlineText);
        }else {
            String deadlineText = "永久有效" ;
            finsh.setText(deadlineText);
        }

        // Grouping works only when rows with equal timeTitle are adjacent in data. The previous
        // row's title is compared with equals, so it must not be null.
        if(position>0)
        {
            if(this.data.get(position-1).getTimeTitle().equals(item.getTimeTitle())){
                timeTitle.setVisibility(View.GONE);
            }else{
                timeTitle.setVisibility(View.VISIBLE);
                timeTitle.setText(item.getTimeTitle());
            }
        }
        else
        {
            timeTitle.setVisibility(View.VISIBLE);
            timeTitle.setText(item.getTimeTitle());
        }
        holder.getTextView(R.id.tv_homework_name).setText(item.getName());
        // This renders as 已提交 followed by finished/total, for example 已提交3/20.
        holder.getTextView(R.id.tv_commit_count).setText("已提交"+item.getFinishedCount()+"/"+item.getStudentCount());
        holder.getTextView(R.id.tv_clazz_name).setText(item.getClazzName());
        // Appending "" makes this call setText(CharSequence); an int passed alone would go to
        // setText(int), which takes the value as a resource id.
        holder.getTextView(R.id.tv_subject_count).setText(item.getSubjectCount()+"");
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_publish_homework;
    }
}
